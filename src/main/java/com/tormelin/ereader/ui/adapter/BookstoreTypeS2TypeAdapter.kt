/*
 * Binds books into rows of the base bookstore adapter using the S2 row layout. convert loads the
 * cover with the horizontal placeholder drawable, then fills in the name and the introduction.
 * Binding runs inside one try block, so an exception from one step skips the steps after it and is
 * only printed.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.BookstoreChannelItemBook

class BookstoreTypeS2TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_s2_list_item
    ) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            helper.getView<ImageView>(R.id.bookCoverView).loadImage(
                item.coverUrl,
                R.drawable.default_horizontal_book_cover_icon
            )
            helper.setText(R.id.bookNameView, item.bookName)
            helper.setText(R.id.bookDescView, item.introduction)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
