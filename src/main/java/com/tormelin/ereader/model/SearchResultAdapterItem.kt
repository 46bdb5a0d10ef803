/*
 * An entry for a multi-type list: itemType, which defaults to TYPE_BOOK, selects the row kind, and
 * callers cast the untyped data to match it.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

class SearchResultAdapterItem(
    override val itemType: Int = TYPE_BOOK,
    val data: Any,
    val title: String,
    val iconUrl: String,
): MultiItemEntity, Serializable {
    companion object {
        const val TYPE_BOOK = 1
        const val TYPE_TITLE = 2
        const val TYPE_RECOMMEND = 3
    }
}
