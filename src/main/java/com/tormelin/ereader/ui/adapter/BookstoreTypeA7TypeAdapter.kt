/*
 * Binds a book row with cover, an optional reading-count label, title and a corner badge, with the
 * same binding steps as BookstoreTypeA6TypeAdapter but a different layout. Only day-theme badge
 * fields are read. The reading count and the badge are each hidden when their text is blank. When
 * the start color is present, the badge gets a gradient background with rounded corners that falls
 * back to white as its end.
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

class BookstoreTypeA7TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_a7_list_item
    ) {
    public override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            helper.getView<ImageView>(R.id.bookCoverView).loadImage(item.coverUrl, R.drawable.default_book_cover_icon)

            // Null, empty and whitespace-only readNumStr all turn into null through takeIf and go
            // to the run branch, which hides the label. A value such as "12k" is shown as is.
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

                // Whitespace-only badge text counts as missing. The return leaves convert itself
                // because apply is inline.
                if (text.isNullOrBlank()) {
                    isVisible = false
                    return
                }
                isVisible = true
                this.text = item.cornerMark.text

                // Color strings are checked with isNullOrBlank, so blank values are skipped rather
                // than handed to toColorInt.
                if (!bgColor.isNullOrBlank()) {
                    val radius = 4.getDp().toFloat()
                    // With no usable end color the gradient ends in white.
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

                if (!textColor.isNullOrBlank()) {
                    setTextColor(textColor.toColorInt())
                }
            }
        } catch (e: Exception) {
            // Parsing failures and other exceptions are printed and otherwise ignored, leaving the
            // row partly bound.
            e.printStackTrace()
        }
    }
}
