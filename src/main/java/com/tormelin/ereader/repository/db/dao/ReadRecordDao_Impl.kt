/*
 * Stores and reads one reading-position record per book in the read_records table through Room.
 * Three adapters, built once in init, turn a ReadRecordEntity into bound SQL for insert, delete
 * and update, and the suspend write methods pass them a connection from performSuspending. The two
 * query methods read rows back by column name and rebuild entities field by field, closing their
 * statements in finally. Writes run in a transaction on a writable connection, while reads use a
 * read-only connection without one.
 */
package com.tormelin.ereader.repository.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.tormelin.ereader.repository.db.entity.ReadRecordEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ReadRecordDao_Impl(
  __db: RoomDatabase,
) : ReadRecordDao {
  /**
   * The one database shared by all adapters and calls; every method reaches SQL only through a
   * connection handed out by performSuspending.
   */
  private val __db: RoomDatabase

  /**
   * Used by insert; with INSERT OR REPLACE, a row that breaks a uniqueness constraint replaces the
   * row it clashes with instead of raising an error.
   */
  private val __insertAdapterOfReadRecordEntity: EntityInsertAdapter<ReadRecordEntity>

  /**
   * Used by delete; only the entity's bookId is bound, so its other fields play no part in which
   * row is removed.
   */
  private val __deleteAdapterOfReadRecordEntity: EntityDeleteOrUpdateAdapter<ReadRecordEntity>

  /**
   * Used by update; finds the row by bookId and rewrites all seven columns, bookId included, with
   * the entity's values.
   */
  private val __updateAdapterOfReadRecordEntity: EntityDeleteOrUpdateAdapter<ReadRecordEntity>
  /**
   * The adapters are created once here and reused by every call.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfReadRecordEntity = object : EntityInsertAdapter<ReadRecordEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `read_records` (`bookId`,`bookName`,`chapterIndex`,`chapterPageIndex`,`chapterId`,`chapterName`,`lastReadingTime`) VALUES (?,?,?,?,?,?,?)"

      // Placeholders are 1-based and follow the column list in createQuery, from bookId at 1 to
      // lastReadingTime at 7; reordering one side without the other stores values in the wrong
      // columns.
      protected override fun bind(statement: SQLiteStatement, entity: ReadRecordEntity) {
        statement.bindText(1, entity.bookId)
        statement.bindText(2, entity.bookName)
        // Int fields are widened because SQLiteStatement binds integers only as Long.
        statement.bindLong(3, entity.chapterIndex.toLong())
        statement.bindLong(4, entity.chapterPageIndex.toLong())
        statement.bindText(5, entity.chapterId)
        statement.bindText(6, entity.chapterName)
        statement.bindLong(7, entity.lastReadingTime)
      }
    }
    this.__deleteAdapterOfReadRecordEntity = object : EntityDeleteOrUpdateAdapter<ReadRecordEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `read_records` WHERE `bookId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReadRecordEntity) {
        statement.bindText(1, entity.bookId)
      }
    }
    this.__updateAdapterOfReadRecordEntity = object : EntityDeleteOrUpdateAdapter<ReadRecordEntity>() {
      // With OR REPLACE, if the new values clash with a unique constraint on another row, that row
      // is deleted rather than the update failing.
      protected override fun createQuery(): String = "UPDATE OR REPLACE `read_records` SET `bookId` = ?,`bookName` = ?,`chapterIndex` = ?,`chapterPageIndex` = ?,`chapterId` = ?,`chapterName` = ?,`lastReadingTime` = ? WHERE `bookId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReadRecordEntity) {
        statement.bindText(1, entity.bookId)
        statement.bindText(2, entity.bookName)
        statement.bindLong(3, entity.chapterIndex.toLong())
        statement.bindLong(4, entity.chapterPageIndex.toLong())
        statement.bindText(5, entity.chapterId)
        statement.bindText(6, entity.chapterName)
        statement.bindLong(7, entity.lastReadingTime)
        // Index 8 fills the WHERE clause, so the matched row is the one with the entity's bookId;
        // since index 1 binds the same value, bookId itself stays unchanged.
        statement.bindText(8, entity.bookId)
      }
    }
  }

  /**
   * The flags mean not read-only and in a transaction, so the write gets a writable connection
   * inside a transaction.
   */
  public override suspend fun insert(entity: ReadRecordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReadRecordEntity.insert(_connection, entity)
  }

  public override suspend fun delete(entity: ReadRecordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfReadRecordEntity.handle(_connection, entity)
  }

  public override suspend fun update(entity: ReadRecordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfReadRecordEntity.handle(_connection, entity)
  }

  /**
   * Returns every row as an entity; with no ORDER BY the order is whatever SQLite yields, and an
   * empty table gives an empty list.
   */
  public override suspend fun getAllRecords(): List<ReadRecordEntity> {
    val _sql: String = "SELECT * FROM read_records "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, not position, so SELECT * works whatever the table's
        // column order; a missing column throws here before any row is read.
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "bookId")
        val _columnIndexOfBookName: Int = getColumnIndexOrThrow(_stmt, "bookName")
        val _columnIndexOfChapterIndex: Int = getColumnIndexOrThrow(_stmt, "chapterIndex")
        val _columnIndexOfChapterPageIndex: Int = getColumnIndexOrThrow(_stmt, "chapterPageIndex")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfChapterName: Int = getColumnIndexOrThrow(_stmt, "chapterName")
        val _columnIndexOfLastReadingTime: Int = getColumnIndexOrThrow(_stmt, "lastReadingTime")
        val _result: MutableList<ReadRecordEntity> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: ReadRecordEntity
          val _tmpBookId: String
          _tmpBookId = _stmt.getText(_columnIndexOfBookId)
          val _tmpBookName: String
          _tmpBookName = _stmt.getText(_columnIndexOfBookName)
          val _tmpChapterIndex: Int
          // The stored integer comes back as Long and is narrowed with toInt(), which keeps only
          // the low 32 bits, so a value beyond Int range would come back changed.
          _tmpChapterIndex = _stmt.getLong(_columnIndexOfChapterIndex).toInt()
          val _tmpChapterPageIndex: Int
          _tmpChapterPageIndex = _stmt.getLong(_columnIndexOfChapterPageIndex).toInt()
          val _tmpChapterId: String
          _tmpChapterId = _stmt.getText(_columnIndexOfChapterId)
          val _tmpChapterName: String
          _tmpChapterName = _stmt.getText(_columnIndexOfChapterName)
          val _tmpLastReadingTime: Long
          _tmpLastReadingTime = _stmt.getLong(_columnIndexOfLastReadingTime)
          _item =
              ReadRecordEntity(_tmpBookId,_tmpBookName,_tmpChapterIndex,_tmpChapterPageIndex,_tmpChapterId,_tmpChapterName,_tmpLastReadingTime)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement both on success and when a lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the record for one book, or null when no row has that bookId.
   */
  public override suspend fun getRecordByBookId(bookId: String): ReadRecordEntity? {
    val _sql: String = "SELECT * FROM read_records where bookId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The parameter is bound before the first step(), because SQLite needs its values before
        // the query runs.
        _stmt.bindText(_argIndex, bookId)
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "bookId")
        val _columnIndexOfBookName: Int = getColumnIndexOrThrow(_stmt, "bookName")
        val _columnIndexOfChapterIndex: Int = getColumnIndexOrThrow(_stmt, "chapterIndex")
        val _columnIndexOfChapterPageIndex: Int = getColumnIndexOrThrow(_stmt, "chapterPageIndex")
        val _columnIndexOfChapterId: Int = getColumnIndexOrThrow(_stmt, "chapterId")
        val _columnIndexOfChapterName: Int = getColumnIndexOrThrow(_stmt, "chapterName")
        val _columnIndexOfLastReadingTime: Int = getColumnIndexOrThrow(_stmt, "lastReadingTime")
        // Only one step() is made, so if several rows matched, only the first one returned would
        // be used.
        val _result: ReadRecordEntity?
        if (_stmt.step()) {
          val _tmpBookId: String
          _tmpBookId = _stmt.getText(_columnIndexOfBookId)
          val _tmpBookName: String
          _tmpBookName = _stmt.getText(_columnIndexOfBookName)
          val _tmpChapterIndex: Int
          _tmpChapterIndex = _stmt.getLong(_columnIndexOfChapterIndex).toInt()
          val _tmpChapterPageIndex: Int
          _tmpChapterPageIndex = _stmt.getLong(_columnIndexOfChapterPageIndex).toInt()
          val _tmpChapterId: String
          _tmpChapterId = _stmt.getText(_columnIndexOfChapterId)
          val _tmpChapterName: String
          _tmpChapterName = _stmt.getText(_columnIndexOfChapterName)
          val _tmpLastReadingTime: Long
          _tmpLastReadingTime = _stmt.getLong(_columnIndexOfLastReadingTime)
          _result =
              ReadRecordEntity(_tmpBookId,_tmpBookName,_tmpChapterIndex,_tmpChapterPageIndex,_tmpChapterId,_tmpChapterName,_tmpLastReadingTime)
        } else {
          // No matching row, so the caller gets null for a book with no saved record.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every entity field maps straight to TEXT or INTEGER, so no converter classes
     * are needed.
     */
    public fun getRequiredTypeConverters(): List<KClass<*>> = emptyList()
  }
}
