/*
 * Binds one bookstore list row with a book's cover, name, an optional read count and an optional
 * corner badge. The inherited adapter calls convert for each row with a recycled view holder, so
 * the read count and the badge set their visibility in both branches. Whitespace-only strings
 * count as missing for the read count and every badge field.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook

/**
 * 封面类型+书名+阅读数+图标角标
 */
class BookstoreTypeH4TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_h4_list_item
    ) {

    /**
     * Binding runs from cover to badge. An exception at any step, such as Color.parseColor
     * rejecting a string, is printed and the remaining steps are skipped.
     */
    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            val cover = helper.getView<ImageView>(R.id.bookCoverView)
            cover.loadImage(
                model = item.coverUrl,
                placeholder = R.drawable.default_book_cover_icon
            )

            helper.setText(R.id.bookNameView, item.bookName)
            // setGone's true flag shows the read count, and a null or blank readNumStr hides it.
            if (!item.readNumStr.isNullOrBlank()) {
                helper.setGone(R.id.readingCountView, true)
                helper.setText(R.id.readingCountView, item.readNumStr)
            } else {
                helper.setGone(R.id.readingCountView, false)
            }

            val stateView = helper.getView<TextView>(R.id.bookStateView)
            // Blank text hides the badge. When it is shown, a blank endBgColor gives a gradient
            // from bgColor to white with a 4 dp radius, and a blank textColor keeps the view's
            // current text color.
            if (item.cornerMark.text.isNullOrBlank()) {
                stateView.visibility = View.GONE
            } else {
                stateView.visibility = View.VISIBLE
                stateView.text = item.cornerMark.text
                if (!item.cornerMark.bgColor.isNullOrBlank()) {
                    val radius = 4.getDp().toFloat()
                    stateView.background = if (item.cornerMark.endBgColor.isNullOrBlank()) {
                        ImageUtil.createGradientDrawable(
                            Color.parseColor(item.cornerMark.bgColor),
                            Color.WHITE,
                            radius,
                            stateView.isConfigurationRtl()
                        )
                    } else {
                        ImageUtil.createGradientDrawable(
                            Color.parseColor(item.cornerMark.bgColor),
                            Color.parseColor(item.cornerMark.endBgColor),
                            radius,
                            stateView.isConfigurationRtl()
                        )
                    }
                }
                if (!item.cornerMark.textColor.isNullOrBlank()) {
                    stateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
