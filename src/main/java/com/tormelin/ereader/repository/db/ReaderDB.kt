/*
 * Declares the Room database that holds only the read_records entity at schema version 3, and
 * exposes its DAO through an abstract getter.
 */
package com.tormelin.ereader.repository.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.tormelin.ereader.repository.db.dao.ReadRecordDao
import com.tormelin.ereader.repository.db.entity.ReadRecordEntity

@Database(
    entities = [ReadRecordEntity::class],
    version = 3
)
@TypeConverters(ReaderDBTypeConverters::class)
abstract class ReaderDB : RoomDatabase() {
    abstract fun getReadRecordDao(): ReadRecordDao
}
