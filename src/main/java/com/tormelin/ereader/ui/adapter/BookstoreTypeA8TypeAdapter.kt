/*
 * Binds a compact book row: a cover dimmed in night mode, the title in the base class body color,
 * and an optional corner badge. The badge colors come from the night fields when isNightThemeMode
 * is set. Empty badge text hides the badge. A non-empty start color builds the background through
 * createGradientDrawable in the base class, and a non-empty text color is applied.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook

class BookstoreTypeA8TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_a8_list_item
    ) {
    public override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            helper.getView<RoundCornerImageView>(R.id.bookCoverView).apply {
                // Night mode lays a half-transparent black foreground over the cover. Day mode
                // uses a transparent one.
                foregroundColor = if (isNightThemeMode) "#80000000".toColorInt() else Color.TRANSPARENT
                loadImage(item.coverUrl, R.drawable.default_book_cover_icon)
            }
            helper.getView<TextView>(R.id.bookNameView).apply {
                text = item.bookName
                setTextColor(bodyTextColorValue)
            }
            helper.getView<TextView>(R.id.bookStateView).apply {
                // 角标 开始背景色
                var bgColor = if (isNightThemeMode) item.cornerMark.bgNightColor else item.cornerMark.bgColor
                // 角标 结束背景色
                val endBgColor = if (isNightThemeMode) item.cornerMark.endBgNightColor else item.cornerMark.endBgColor
                // 文字色
                val textColor = if (isNightThemeMode) item.cornerMark.textNightColor else item.cornerMark.textColor
                // 文字
                val text = item.cornerMark.text

                // Null or empty text hides the badge, and because apply is inline the return ends
                // convert.
                if (null == text || text.isEmpty()) {
                    isVisible = false
                    return
                }
                isVisible = true
                this.text = item.cornerMark.text

                if (!bgColor.isNullOrEmpty()) {
                    background = createGradientDrawable(bgColor, endBgColor, isRtl = isConfigurationRtl())
                }

                if (!textColor.isNullOrEmpty()) {
                    setTextColor(textColor.toColorInt())
                }
            }
        } catch (e: Exception) {
            // Exceptions such as a color string that cannot be parsed are only printed.
            e.printStackTrace()
        }
    }
}
