/*
 * Binds each BookDetailInfoTag to one book_detail_tag_list_item row, showing only its tagName in
 * nameView.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.BookDetailInfoTag

class BookDetailTagListAdapter :
    BaseQuickAdapter<BookDetailInfoTag, BaseViewHolder>(R.layout.book_detail_tag_list_item) {

    override fun convert(helper: BaseViewHolder, item: BookDetailInfoTag) {
        helper.setText(R.id.nameView, item.tagName)
    }
}
