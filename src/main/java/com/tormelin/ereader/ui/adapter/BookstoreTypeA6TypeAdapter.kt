/*
 * Binds a book row with cover, an optional reading-count label, title and a corner badge, using
 * only the day-theme badge colors. The reading count shows only when readNumStr holds non-blank
 * text and is hidden otherwise. Blank badge text hides the badge. A non-blank start color gives a
 * gradient background with rounded corners whose end defaults to white. A non-blank text color is
 * applied.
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

class BookstoreTypeA6TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_a6_list_item
    ) {
    public override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            helper.getView<ImageView>(R.id.bookCoverView).loadImage(item.coverUrl, R.drawable.default_book_cover_icon)

            // takeIf turns a blank string into null, so null, empty and whitespace-only values all
            // reach the run branch and hide the label. Here setGone's flag means visible.
            item.readNumStr?.takeIf { it.isNotBlank() }?.let {
                helper.setGone(R.id.readingCountView, true)
                helper.setText(R.id.readingCountView, item.readNumStr)
            } ?: kotlin.run {
                helper.setGone(R.id.readingCountView, false)
            }

            helper.setText(R.id.bookNameView, item.bookName)
            helper.getView<TextView>(R.id.bookStateView).apply {
                // 角标 开始背景色
                val bgColor: String? = item.cornerMark.bgColor
                // 角标 结束背景色
                val endBgColor: String? = item.cornerMark.endBgColor
                // 文字色
                val textColor: String? = item.cornerMark.textColor
                // 文字
                val text = item.cornerMark.text

                // Blank text, not just empty text, hides the badge. Because apply is inline, the
                // return leaves convert.
                if (text.isNullOrBlank()) {
                    this.isVisible = false
                    return
                }
                this.isVisible = true
                this.text = item.cornerMark.text

                // Unlike BookstoreTypeA5TypeAdapter, whitespace-only color strings count as absent
                // here and are never passed to toColorInt.
                if (!bgColor.isNullOrBlank()) {
                    val radius = 4.getDp().toFloat()
                    // When endBgColor is null or blank, the gradient runs from bgColor to white.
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

                // A blank text color leaves the badge text in whatever color it already has.
                if (!textColor.isNullOrBlank()) {
                    this.setTextColor(textColor.toColorInt())
                }
            }
        } catch (e: Exception) {
            // A bad color string makes toColorInt throw. The exception is printed, and anything
            // the failed step had not yet set keeps its old value.
            e.printStackTrace()
        }
    }
}
