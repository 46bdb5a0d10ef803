/*
 * Builds one shared ReaderDB named reader.db from the application context, created on the first
 * getDatabase call. Older files are upgraded by running the two migrations in sequence. Each
 * migration adds NOT NULL columns with defaults, so existing rows stay valid.
 */
package com.tormelin.ereader.repository.db

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tormelin.ereader.core.business.CDApplication

object ReaderDBHelper {

    /**
     * Deferring the build matters: migration1To2 and migration2To3 are initialized after this
     * line, so building eagerly here would read them before they are set.
     */
    private val databaseLazy = lazy {
        buildDatabase()
    }

    private fun buildDatabase(): ReaderDB {
        return Room.databaseBuilder(
            CDApplication.appContext,
            ReaderDB::class.java,
            "reader.db"
        )
            .addMigrations(migration1To2) // 添加升级策略
            .addMigrations(migration2To3)
            .build()
    }

    fun getDatabase() = databaseLazy.value

    private val migration1To2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Rows from version 1 receive '0' in both new chapter columns.
            database.execSQL("ALTER TABLE read_records ADD COLUMN chapterId TEXT NOT NULL DEFAULT '0'")
            database.execSQL("ALTER TABLE read_records ADD COLUMN chapterName TEXT NOT NULL DEFAULT '0'")
        }
    }

    private val migration2To3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE read_records ADD COLUMN bookName TEXT NOT NULL DEFAULT ''")

        }
    }
}
