/*
 * Binds one header cell of a bookstore section: convert, called by the BRVAH base for each item,
 * fills in the cover, book name, read count and an optional corner badge in the header layout.
 * Everything runs inside one try, so any failure, such as an unparseable color, stops the
 * remaining steps and is only printed.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.getDpFloat
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook

class BookstoreTypeH6HeaderTypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_h6_list_header_item
    )  {
    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            (helper.getView(R.id.bookCoverView) as ImageView).loadImage(item.coverUrl,R.drawable.default_book_cover_icon)
            helper.setText(R.id.bookNameView, item.bookName)
            helper.setText(R.id.readingCountView, item.readNumStr)

            val bookStateView = helper.getView(R.id.bookStateView) as TextView

            val cornerMark = item.cornerMark
            // A null or empty badge text hides the badge, but text made only of whitespace still
            // shows it.
            if (cornerMark.text.isNullOrEmpty()) {
                bookStateView.visibility = View.GONE
            } else {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = cornerMark.text

                // Only the day-mode colors of cornerMark are used here, whatever isNightThemeMode
                // was passed in.
                if (!cornerMark.bgColor.isNullOrEmpty()) {
                    val rt = getDpFloat(4)
                    // The gradient runs from bgColor to endBgColor with a 4 dp radius, or to white
                    // when endBgColor is blank.
                    val bg = if (cornerMark.endBgColor.isNullOrBlank()) {
                        ImageUtil.createGradientDrawable(Color.parseColor(cornerMark.bgColor), Color.WHITE, rt, bookStateView.isConfigurationRtl())
                    } else {
                        ImageUtil.createGradientDrawable(Color.parseColor(cornerMark.bgColor), Color.parseColor(cornerMark.endBgColor), rt, bookStateView.isConfigurationRtl()
                        )
                    }
                    bookStateView.background = bg
                }
                if (!cornerMark.textColor.isNullOrEmpty()) {
                    bookStateView.setTextColor(Color.parseColor(cornerMark.textColor))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
