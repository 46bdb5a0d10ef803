/*
 * Binds a book row with its cover, title and an optional corner badge, using the base adapter's
 * night-mode flag, body text color and string-based gradient builder. All binding sits in a try
 * whose catch block is empty, so an exception such as a malformed color string ends the row's
 * binding silently and leaves later views as they were.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook

class BookstoreTypeA13TypeAdapter(isNightThemeMode: Boolean) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(isNightThemeMode, R.layout.bookstore_item_type_a13_list_item) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            val bookCoverView = helper.getView<RoundCornerImageView>(R.id.bookCoverView)

            // Night mode sets a fixed foreground color over the cover, and day mode assigns 0 so a
            // recycled row loses the night tint.
            bookCoverView.foregroundColor = if(isNightThemeMode) Color.parseColor("#80000000") else 0

            bookCoverView.loadImage(item.coverUrl, error = R.drawable.default_book_cover_icon,)



            val bookNameView = helper.getView<TextView>(R.id.bookNameView)
            bookNameView.text = item.bookName
            bookNameView.setTextColor(bodyTextColorValue)

            //角标
            val bookStateView = helper.getView<TextView>(R.id.bookStateView)

            // Each color is picked from the night or day field by isNightThemeMode. endBgColor
            // goes to the builder unchecked.
            val bgColor = if(isNightThemeMode) item.cornerMark.bgNightColor else item.cornerMark.bgColor
            val endBgColor = if(isNightThemeMode) item.cornerMark.endBgNightColor else item.cornerMark.endBgColor
            val textColor = if(isNightThemeMode) item.cornerMark.textNightColor else item.cornerMark.textColor

            // The badge needs non-empty text to show. When the background or text color is empty,
            // that property is not reset, so it keeps its previous value.
            if (!item.cornerMark.text.isNullOrEmpty()) {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = item.cornerMark.text

                if(!bgColor.isNullOrEmpty()){
                    bookStateView.background = createGradientDrawable(
                        startColor = bgColor,
                        endColor = endBgColor,
                        isRtl = bookStateView.isConfigurationRtl()
                    )
                }
                if(!textColor.isNullOrEmpty()){
                    bookStateView.setTextColor(Color.parseColor(textColor))
                }
            } else {
                bookStateView.visibility = View.GONE
            }

        } catch (e: Exception) {

        }
    }
}
