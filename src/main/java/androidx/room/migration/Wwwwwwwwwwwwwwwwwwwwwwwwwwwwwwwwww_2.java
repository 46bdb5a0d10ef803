/*
 * Runs an AutoMigrationSpec's post-migration callback, with two overloads that differ in how the
 * database arrives. The SupportSQLiteDatabase overload has an empty body, while the
 * SQLiteConnection overload unwraps the database only from a SupportSQLiteConnection.
 */
package androidx.room.migration;

import androidx.sqlite.driver.SupportSQLiteConnection;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.jetbrains.annotations.NotNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(AutoMigrationSpec autoMigrationSpec,
            @NotNull SupportSQLiteDatabase database) {
    }

    // Only connections backed by a SupportSQLiteDatabase get the post-migration callback.
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(AutoMigrationSpec autoMigrationSpec,
            @NotNull SQLiteConnection connection) {
        // Any other SQLiteConnection passes through with neither a callback nor an exception.
        if (connection instanceof SupportSQLiteConnection) {
            autoMigrationSpec.onPostMigrate(((SupportSQLiteConnection) connection).getDb());
        }
    }
}
