/*
 * Binds one regular cell of a bookstore section through BRVAH's convert callback: the cover image,
 * book name, an optional read count and an optional corner badge. It follows the header adapter
 * but checks strings with isNullOrBlank, so values made only of whitespace count as missing. All
 * steps share one try, so an exception such as a bad color string skips the rest and is only
 * printed.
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

class BookstoreTypeH6TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_h6_list_item
    ) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            (helper.getView(R.id.bookCoverView) as ImageView).loadImage(item.coverUrl,R.drawable.default_book_cover_icon)

            helper.setText(R.id.bookNameView, item.bookName)
            // The boolean passed to setGone is true exactly when readNumStr has non-blank text, so
            // the count view is toggled by the data.
            if (!item.readNumStr.isNullOrBlank()) {
                helper.setGone(R.id.readingCountView, true)
                helper.setText(R.id.readingCountView, item.readNumStr)
            } else {
                helper.setGone(R.id.readingCountView, false)
            }

            // Only the day-mode colors of cornerMark are used, and isNightThemeMode is not checked
            // here.
            val bookStateView = helper.getView(R.id.bookStateView) as TextView

            val cornerMark = item.cornerMark
            if (cornerMark.text.isNullOrBlank()) {
                bookStateView.visibility = View.GONE
            } else {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = cornerMark.text

                if (!cornerMark.bgColor.isNullOrBlank()) {
                    val rt = getDpFloat(4)
                    // For example, a set bgColor with a blank endBgColor fades to white, while
                    // setting both gives a gradient from bgColor to endBgColor, in each case with
                    // a 4 dp radius.
                    val bg = if (cornerMark.endBgColor.isNullOrBlank()) {
                        ImageUtil.createGradientDrawable(Color.parseColor(cornerMark.bgColor), Color.WHITE, rt, bookStateView.isConfigurationRtl())
                    } else {
                        ImageUtil.createGradientDrawable(Color.parseColor(cornerMark.bgColor), Color.parseColor(cornerMark.endBgColor), rt, bookStateView.isConfigurationRtl()
                        )
                    }
                    bookStateView.background = bg
                }
                if (!cornerMark.textColor.isNullOrBlank()) {
                    bookStateView.setTextColor(Color.parseColor(cornerMark.textColor))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
