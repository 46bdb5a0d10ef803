/*
 * Binds a book row with cover, title, author, introduction and an optional corner badge. The badge
 * uses only the day-theme color fields, whatever the night flag is. The badge shows only when its
 * text is non-empty. Its background is a gradient with rounded corners that runs from the start
 * color to the end color, or to white when no end color is given.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook

class BookstoreTypeA5TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_a5_list_item
    ) {
    public override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            helper.getView<ImageView>(R.id.bookCoverView).loadImage(item.coverUrl, R.drawable.default_book_cover_icon)
            helper.setText(R.id.bookNameView, item.bookName)
            helper.setText(R.id.authorView, item.author)
            helper.setText(R.id.bookDescView, item.introduction)
            helper.getView<TextView>(R.id.bookStateView).apply {
                // 角标 开始背景色
                val bgColor: String? = item.cornerMark.bgColor
                // 角标 结束背景色
                val endBgColor: String? = item.cornerMark.endBgColor
                // 文字色
                val textColor: String? = item.cornerMark.textColor
                // 文字
                val text = item.cornerMark.text

                // Only null or empty text hides the badge; whitespace-only text still shows it.
                // Because apply is inline, the return exits convert.
                if (text.isNullOrEmpty()) {
                    isVisible = false
                    return
                }
                isVisible = true
                this.text = item.cornerMark.text

                if (!bgColor.isNullOrEmpty()) {
                    // The corner radius is 4 passed through getDp, the same value the other badge
                    // adapters here use.
                    val radius = 4.getDp().toFloat()
                    // A blank end color falls back to white, so a badge with bgColor set and no
                    // endBgColor fades from bgColor to white.
                    val drawable = if (!endBgColor.isNullOrBlank()) {
                        ImageUtil.getGradientDrawable(bgColor.toColorInt(), endBgColor.toColorInt(), radius, isConfigurationRtl())
                    } else {
                        ImageUtil.getGradientDrawable(
                            bgColor.toColorInt(),
                            Color.WHITE,
                            radius,
                            isConfigurationRtl()
                        )
                    }
                    background = drawable
                }

                // The text color is applied only when given. Otherwise the TextView keeps whatever
                // color it already has.
                if (!textColor.isNullOrEmpty()) {
                    setTextColor(textColor.toColorInt())
                }
            }
        } catch (e: Exception) {
            // Any exception, such as from a color string toColorInt cannot parse, is only printed.
            e.printStackTrace()
        }
    }
}
