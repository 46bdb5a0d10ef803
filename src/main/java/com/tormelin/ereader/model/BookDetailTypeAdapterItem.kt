/*
 * Wraps one list cell so a multi-type list adapter can use it.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

/**
 * 小说详情页适配器数据
 */
data class BookDetailTypeAdapterItem(
    val data: BookDetailListCell,
) : MultiItemEntity, Serializable {
    /**
     * The type is read from the cell's header on each access, so it always follows the wrapped
     * cell.
     */
    override val itemType: Int get() {
        return data.header.itemType
    }
}
