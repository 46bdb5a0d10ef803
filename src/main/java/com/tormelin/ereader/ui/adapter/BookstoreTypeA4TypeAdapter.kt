/*
 * Binds one book row of a ranked list: cover, title, author, a rank icon for the first five
 * positions, a wrapping row of tag chips and an optional corner badge. The night-mode flag given
 * to the constructor picks the cover tint, rank icons and badge colors. Text, tag colors and the
 * tag background come from values held by BookstoreBaseTypeAdapter. The list calls convert for
 * every row it shows, including reused rows. Any exception during binding is caught and printed.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.google.android.flexbox.FlexboxLayout

/**
 * isNightThemeMode goes to the base class together with the row layout, and convert reads it back
 * to choose day or night colors and icons.
 */
class BookstoreTypeA4TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_a4_list_item
    ) {
    public override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            helper.getView<RoundCornerImageView>(R.id.bookCoverView).apply {
                // In night mode a half-transparent black foreground dims the cover. Otherwise the
                // overlay is transparent, so the cover shows unchanged.
                foregroundColor = if (isNightThemeMode) "#80000000".toColorInt() else Color.TRANSPARENT
                loadImage(item.coverUrl, R.drawable.default_book_cover_icon)
            }
            helper.getView<TextView>(R.id.bookNameView).apply {
                text = item.bookName
                setTextColor(bodyTextColorValue)
            }

            helper.getView<TextView>(R.id.authorView).apply {
                text = item.author
                setTextColor(secondaryColorValue)
            }

            // The rank comes from the row's position in the list, not from the item. Position 0
            // gets the rank1 icon, position 2 gets rank3, and position 5 or later hides the icon.
            // In this helper setGone takes a visible flag: true shows the view and false sets it
            // to GONE.
            when (helper.layoutPosition) {
                0 -> {
                    helper.setGone(R.id.bookRankImageView, true)
                    helper.setImageResource(
                        R.id.bookRankImageView, if (isNightThemeMode)
                            R.drawable.bookstore_item_type_a4_list_item_rank1_icon_night
                        else R.drawable.bookstore_item_type_a4_list_item_rank1_icon
                    )
                }
                1 -> {
                    helper.setGone(R.id.bookRankImageView, true)
                    helper.setImageResource(
                        R.id.bookRankImageView, if (isNightThemeMode)
                            R.drawable.bookstore_item_type_a4_list_item_rank2_icon_night
                        else R.drawable.bookstore_item_type_a4_list_item_rank2_icon
                    )
                }
                2 -> {
                    helper.setGone(R.id.bookRankImageView, true)
                    helper.setImageResource(
                        R.id.bookRankImageView, if (isNightThemeMode)
                            R.drawable.bookstore_item_type_a4_list_item_rank3_icon_night
                        else R.drawable.bookstore_item_type_a4_list_item_rank3_icon
                    )
                }
                3 -> {
                    helper.setGone(R.id.bookRankImageView, true)
                    helper.setImageResource(
                        R.id.bookRankImageView, if (isNightThemeMode)
                            R.drawable.bookstore_item_type_a4_list_item_rank4_icon_night
                        else R.drawable.bookstore_item_type_a4_list_item_rank4_icon
                    )
                }
                4 -> {
                    helper.setGone(R.id.bookRankImageView, true)
                    helper.setImageResource(
                        R.id.bookRankImageView, if (isNightThemeMode)
                            R.drawable.bookstore_item_type_a4_list_item_rank5_icon_night
                        else R.drawable.bookstore_item_type_a4_list_item_rank5_icon
                    )
                }
                else -> helper.setGone(R.id.bookRankImageView, false)
            }

            helper.getView<FlexboxLayout>(R.id.tagListView).apply {
                // Old chips are removed in both branches because the holder may be reused for
                // another book, and without this, tags from earlier rows would pile up. A null or
                // empty tag list hides the whole chip row.
                if (item.tagList.isNullOrEmpty()) {
                    this.removeAllViews()
                    this.isVisible = false
                } else {
                    this.removeAllViews()
                    // Each tag inflates its own chip with attachToRoot false, so the chip gets
                    // layout params from the Flexbox and is then added explicitly.
                    item.tagList!!.forEach { tag ->
                        val tagItemView = LayoutInflater.from(mContext)
                            .inflate(R.layout.bookstore_item_type_tag_item, this, false)
                        tagItemView.findViewById<TextView>(R.id.tagView).apply {
                            text = tag.tagName
                            setTextColor(titleColorValue)
                            setBackgroundResource(tagBackgroundValue)
                        }
                        this.addView(tagItemView)
                    }
                    this.isVisible = true
                }
            }

            // Each badge color uses the night field when isNightThemeMode is set and the day field
            // otherwise. Only the start color decides whether a background is drawn. The end color
            // is passed on as it is, even if null.
            helper.getView<TextView>(R.id.bookStateView).apply {
                // 角标 开始背景色
                var bgColor = if (isNightThemeMode) item.cornerMark.bgNightColor else item.cornerMark.bgColor
                // 角标 结束背景色
                val endBgColor = if (isNightThemeMode) item.cornerMark.endBgNightColor else item.cornerMark.endBgColor
                // 文字色
                val textColor = if (isNightThemeMode) item.cornerMark.textNightColor else item.cornerMark.textColor
                // 文字
                val text = item.cornerMark.text

                // Missing or empty badge text hides the badge. The return sits inside an inline
                // apply, so it leaves convert itself, and any code placed after this block would
                // be skipped for such rows.
                if (null == text || text.isEmpty()) {
                    isVisible = false
                    return
                }
                isVisible = true
                this.text = item.cornerMark.text

                // The background is built by createGradientDrawable from the base class, with the
                // current layout direction passed as isRtl.
                if (!bgColor.isNullOrEmpty()) {
                    background = createGradientDrawable(bgColor, endBgColor, isRtl = isConfigurationRtl())
                }

                if (!textColor.isNullOrEmpty()) {
                    setTextColor(textColor.toColorInt())
                }
            }
        } catch (e: Exception) {
            // Failures are only printed, for example a color string that toColorInt cannot parse.
            // Views set before the failure keep their new values, and the rest keep what they had.
            e.printStackTrace()
        }
    }
}
