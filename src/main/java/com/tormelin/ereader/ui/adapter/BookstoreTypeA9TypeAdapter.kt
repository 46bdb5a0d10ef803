/*
 * Binds a book row with cover, title, a corner badge in day-theme colors, and a struck-through
 * price whose icon depends on the price type. The badge check uses if/else instead of an early
 * return, so the price view is still bound when the badge is hidden. The badge background is a
 * gradient with rounded corners that falls back to white at its end. The price is hidden for any
 * type other than 1 or 2.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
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

class BookstoreTypeA9TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_a9_list_item
    ) {
    public override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            helper.getView<ImageView>(R.id.bookCoverView).loadImage(item.coverUrl, R.drawable.default_book_cover_icon)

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

                // Only null or empty text hides the badge, so whitespace-only text still shows it.
                // No return is used here because the price view below must still be bound.
                if (null == text || text.isEmpty()) {
                    isVisible = false
                } else {
                    isVisible = true
                    this.text = item.cornerMark.text

                    if (!bgColor.isNullOrEmpty()) {
                        val radius = 4.getDp().toFloat()
                        // A null or blank end color makes the gradient fade from bgColor to white.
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

                    // The text color changes only when a non-empty value is given.
                    if (!textColor.isNullOrEmpty()) {
                        setTextColor(textColor.toColorInt())
                    }
                }
            }
            helper.getView<TextView>(R.id.originCoinView).apply {
                // Assigning paintFlags replaces the whole set, leaving exactly strike-through and
                // anti-aliasing on, so the price is drawn crossed out.
                paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                // The price text is set before the type check, so it is written even when the view
                // is then hidden.
                text = item.price.toString()
                // priceType 1 shows a gift icon and 2 a coin icon. Any other value, such as 0,
                // hides the price. The relative variant puts the icon on the start side, which
                // becomes the right side in RTL layouts.
                when(item.priceType) {
                    1 -> {
                        isVisible = true
                        setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_gift_icon),null,null,null)
                    }
                    2 -> {
                        isVisible = true
                        setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_coin_icon),null,null,null)
                    }
                    else -> {
                        isVisible = false
                    }
                }
            }
        } catch (e: Exception) {
            // A failure anywhere, including an unparsable color, is printed and leaves the rest of
            // this row unbound.
            e.printStackTrace()
        }
    }
}
