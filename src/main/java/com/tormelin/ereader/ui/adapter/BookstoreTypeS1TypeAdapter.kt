/*
 * Binds tag items into the base bookstore adapter: the night-mode flag and the S1 row layout go to
 * BookstoreBaseTypeAdapter, and convert writes each tag's name into its text view.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.BookstoreChannelItemTag

class BookstoreTypeS1TypeAdapter(isNightThemeMode: Boolean) :
        BookstoreBaseTypeAdapter<BookstoreChannelItemTag>(
                isNightThemeMode,
                R.layout.bookstore_item_type_s1_list_item
        ) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemTag) {
        // Any exception while setting the text is printed and swallowed, so the row keeps whatever
        // it showed before.
        try {
            helper.setText(R.id.tagView, item.tagName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
