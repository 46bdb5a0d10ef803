/*
 * Moves a version-1 database to version 2 by adding the cdTrackPosition text column, filling
 * existing rows with an empty default so NOT NULL holds.
 */
package com.tormelin.component.customservice.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 版本 1 -> 2：消息表加 cdTrackPosition 列
 */
class AddCdTrackPositionMigration : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE message ADD COLUMN cdTrackPosition TEXT NOT NULL DEFAULT ''")
    }
}
