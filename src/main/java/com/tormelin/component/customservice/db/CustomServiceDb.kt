/*
 * Room database at schema version 2 storing CustomServiceDbMsg rows through SyncLock type
 * converters, accessed via getDao.
 */
package com.tormelin.component.customservice.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * 客服消息存储
 */
@Database(entities = [CustomServiceDbMsg::class], version = 2, exportSchema = true)
@TypeConverters(value = [SyncLock::class])
abstract class CustomServiceDb : RoomDatabase() {

    abstract fun getDao(): CustomServiceMsgDao

    companion object {
        @JvmField
        val MIGRATION = AddCdTrackPositionMigration()
    }
}
