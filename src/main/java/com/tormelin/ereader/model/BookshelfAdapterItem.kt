/*
 * Pairs any payload with a view-type tag for a multi-type list adapter, and uses the book type
 * when no type is given.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

class BookshelfAdapterItem(
    override val itemType: Int = TYPE_BOOK,
    val data: Any
) : MultiItemEntity, Serializable {

    companion object {
        const val TYPE_BOOK = 1
        const val TYPE_ADD_PLACEHOLDER = 2
        const val TYPE_AD = 3
    }

}
