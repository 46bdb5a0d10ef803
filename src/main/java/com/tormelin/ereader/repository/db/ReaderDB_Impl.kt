/*
 * Implements ReaderDB through an open delegate that creates, drops and validates the read_records
 * table at version 3. An invalidation tracker watches that table, and the DAO is created lazily
 * once per database instance. A new file goes through createAllTables, while older versions run
 * the registered migrations. onValidateSchema then compares the live table with the expected
 * columns and rejects the open on any mismatch.
 */
package com.tormelin.ereader.repository.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import com.tormelin.ereader.repository.db.dao.ReadRecordDao
import com.tormelin.ereader.repository.db.dao.ReadRecordDao_Impl
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress("ClassName", "UNCHECKED_CAST")
public class ReaderDB_Impl : ReaderDB() {
  /**
   * Builds the DAO on the first getReadRecordDao call and reuses it, bound to this database.
   */
  private val readRecordDaoLazy: Lazy<ReadRecordDao> = lazy {
    ReadRecordDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version 3 matches ReaderDB's declaration; the first string is the same value written
    // into room_master_table by createAllTables.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "a2db5af98e1b2b1865628a600e975a35", "68f6dab44ecf622f4d35e966eb60e4f1") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // bookId is the primary key, so the table keeps at most one record per book; the column
        // list matches what onValidateSchema expects.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `read_records` (`bookId` TEXT NOT NULL, `bookName` TEXT NOT NULL, `chapterIndex` INTEGER NOT NULL, `chapterPageIndex` INTEGER NOT NULL, `chapterId` TEXT NOT NULL, `chapterName` TEXT NOT NULL, `lastReadingTime` INTEGER NOT NULL, PRIMARY KEY(`bookId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single metadata row instead of adding duplicates when creation
        // runs again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a2db5af98e1b2b1865628a600e975a35')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops only the entity table; room_master_table is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `read_records`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Registers table-change tracking on every open, so observers of read_records learn about
        // writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Clears full-text-search sync triggers before migrations alter tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsReadRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The true argument marks each column NOT NULL, and primary key position 1 makes bookId
        // the only key column; 0 on the others means not part of the key.
        _columnsReadRecords.put("bookId", TableInfo.Column("bookId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReadRecords.put("bookName", TableInfo.Column("bookName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReadRecords.put("chapterIndex", TableInfo.Column("chapterIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReadRecords.put("chapterPageIndex", TableInfo.Column("chapterPageIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReadRecords.put("chapterId", TableInfo.Column("chapterId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReadRecords.put("chapterName", TableInfo.Column("chapterName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReadRecords.put("lastReadingTime", TableInfo.Column("lastReadingTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReadRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReadRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReadRecords: TableInfo = TableInfo("read_records", _columnsReadRecords, _foreignKeysReadRecords, _indicesReadRecords)
        val _existingReadRecords: TableInfo = TableInfo.read(connection, "read_records")
        // Equality covers columns, foreign keys and indices. For example, a version 2 file that
        // skipped migration2To3 lacks bookName, so this branch returns false with the expected and
        // found tables in the message.
        if (!_infoReadRecords.equals(_existingReadRecords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |read_records(com.tormelin.ereader.repository.db.entity.ReadRecordEntity).
              | Expected:
              |""".trimMargin() + _infoReadRecords + """
              |
              | Found:
              |""".trimMargin() + _existingReadRecords)
        }
        // Reaching here means the stored table matches the entity, so opening proceeds.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // No shadow or view tables exist, so only read_records is tracked.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "read_records")
  }

  public override fun clearAllTables() {
    // Passes false for foreign keys, consistent with the empty foreign key set used in validation.
    super.performClear(false, "read_records")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Maps the DAO to the converter classes its implementation reports needing.
    _typeConvertersMap.put(ReadRecordDao::class, ReadRecordDao_Impl.getRequiredTypeConverters())
    return _typeConvertersMap
  }

  /**
   * Empty because no auto migrations exist; upgrades rely on the manual migrations passed in
   * ReaderDBHelper.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same DAO instance on every call.
   */
  public override fun getReadRecordDao(): ReadRecordDao = readRecordDaoLazy.value
}
