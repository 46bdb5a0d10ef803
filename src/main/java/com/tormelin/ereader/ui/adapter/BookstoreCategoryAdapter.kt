/*
 * Binds each bookstore category row: its cover with the default book cover as fallback, its name
 * and its book count.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.BookstoreCategory

class BookstoreCategoryAdapter() :
    BaseQuickAdapter<BookstoreCategory, BaseViewHolder>(R.layout.bookstore_category_item) {
    override fun convert(helper: BaseViewHolder, item: BookstoreCategory) {
        helper.getView<ImageView>(R.id.bookCoverView)
            .loadImage(item.coverUrl, R.drawable.default_book_cover_icon)
        helper.setText(R.id.categoryNameView, item.name)
        // The template turns the count into text, so setText does not receive an Int, which would
        // be taken as a string resource id.
        helper.setText(R.id.bookCountView, "${item.count}")
    }
}
