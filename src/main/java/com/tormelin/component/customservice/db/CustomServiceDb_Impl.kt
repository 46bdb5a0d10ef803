/*
 * Gives Room the concrete schema for the single message table at version 2. The open delegate
 * creates the table from CustomServiceMsgDaoImpl.COLUMNS and records the identity hash in
 * room_master_table. On open, it checks that the table on disk matches that same column list.
 * Changing COLUMNS without raising the version and adding a migration therefore makes validation
 * fail on existing databases. getDao hands out one lazily built CustomServiceMsgDaoImpl.
 */
package com.tormelin.component.customservice.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("ClassName")
class CustomServiceDb_Impl : CustomServiceDb() {

    /**
     * One DAO per database instance, built on the first getDao call.
     */
    private val dao by lazy { CustomServiceMsgDaoImpl(this) }

    /**
     * Version 2 must equal the target of the last registered migration. The same hash is passed as
     * both identity hash and legacy hash.
     */
    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(2, IDENTITY_HASH, IDENTITY_HASH) {
        override fun createAllTables(connection: SQLiteConnection) {
            // localMsgId becomes the auto-increment key. Every other column is declared NOT NULL
            // with its COLUMNS type, e.g. `uid` TEXT NOT NULL.
            val columns = CustomServiceMsgDaoImpl.COLUMNS.entries.joinToString(", ") { (name, type) ->
                if (name == "localMsgId") "`$name` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" else "`$name` $type NOT NULL"
            }
            connection.execSQL("CREATE TABLE IF NOT EXISTS `message` ($columns)")
            connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // Row 42 holds the hash that Room compares on later opens to notice a schema change
            // made without a version change.
            connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
        }

        override fun dropAllTables(connection: SQLiteConnection) {
            connection.execSQL("DROP TABLE IF EXISTS `message`")
        }

        override fun onCreate(connection: SQLiteConnection) {
        }

        override fun onOpen(connection: SQLiteConnection) {
            internalInitInvalidationTracker(connection)
        }

        override fun onPreMigrate(connection: SQLiteConnection) {
            dropFtsSyncTriggers(connection)
        }

        override fun onPostMigrate(connection: SQLiteConnection) {
        }

        override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
            // Each expected column is not-null, and only localMsgId has primary-key position 1. A
            // mismatch in any name, type or flag makes the open fail with the Expected/Found text.
            val columns = CustomServiceMsgDaoImpl.COLUMNS.entries.associate { (name, type) ->
                name to TableInfo.Column(name, type, true, if (name == "localMsgId") 1 else 0, null, TableInfo.CREATED_FROM_ENTITY)
            }
            val expected = TableInfo("message", columns, emptySet(), emptySet())
            val found = TableInfo.read(connection, "message")
            return if (expected == found) {
                RoomOpenDelegate.ValidationResult(true, null)
            } else {
                RoomOpenDelegate.ValidationResult(false, "message.\n Expected:\n$expected\n Found:\n$found")
            }
        }
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, mutableMapOf(), mutableMapOf(), "message")

    override fun clearAllTables() {
        super.performClear(false, "message")
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = emptyMap()

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

    override fun createAutoMigrations(
        autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>
    ): List<Migration> = emptyList()

    override fun getDao(): CustomServiceMsgDao = dao

    private companion object {
        const val IDENTITY_HASH = "5d1c0a3e9b7f4c21a8e6d2b4f0c9a713"
    }
}
