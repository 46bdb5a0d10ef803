/*
 * Provides generic suspend insert, update and delete for any BaseEntity subtype.
 */
package com.tormelin.ereader.repository.db.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update
import com.tormelin.ereader.repository.db.entity.BaseEntity

/**
 * BaseDao 泛型基类
 *
 * 业务 Dao 统一继承此接口，以具体的 Entity 作为泛型约束
 * 提供通用的增删改方法，避免重复编写
 */
interface BaseDao<T : BaseEntity> {
    /**
     * Inserting an entity whose primary key already exists replaces that row, so insert also works
     * as a save.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: T)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(entity: T)

    @Delete
    suspend fun delete(entity: T)
}
