/*
 * Wraps a channel item for a multi-type list adapter, which uses itemType to pick the view.
 */
package com.tormelin.ereader.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class BookstoreTypeAdapterItem(val data: BookstoreChannelItem) : MultiItemEntity, Serializable {
    override val itemType: Int get() {
        // Invalid data reports type 0 instead of the header's type.
        if (data.isInvalidData()) return 0
        return data.header.bookstoreItemType
    }
}
