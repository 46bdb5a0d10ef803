/*
 * Reads reading records, either all rows or one book's row by primary key, and returns null when
 * that book has none; writes are inherited from BaseDao.
 */
package com.tormelin.ereader.repository.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.tormelin.ereader.repository.db.entity.ReadRecordEntity

@Dao
interface ReadRecordDao : BaseDao<ReadRecordEntity>{

    @Query("SELECT * FROM read_records ")
    suspend fun getAllRecords(): List<ReadRecordEntity>

    @Query("SELECT * FROM read_records where bookId = :bookId")
    suspend fun getRecordByBookId(bookId: String): ReadRecordEntity?

}
