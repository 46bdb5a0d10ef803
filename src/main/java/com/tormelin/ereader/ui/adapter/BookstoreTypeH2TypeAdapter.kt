/*
 * Binds one bookstore list row with a book's cover, name, author, all of its tags and an optional
 * corner badge, with colors for night and day theme. Theme colors and the tag background come from
 * values in the base adapter. The badge picks the night or day variant of each cornerMark color.
 * It passes the two gradient color strings to the base adapter's createGradientDrawable.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.google.android.flexbox.FlexboxLayout

/**
 * 封面类型+书名+作者+标签+图标角标
 */
class BookstoreTypeH2TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_h2_list_item
    ) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            val cover = helper.getView<RoundCornerImageView>(R.id.bookCoverView)
            // A fixed foreground color tints the cover in night mode. Day mode sets it back to
            // transparent, so a recycled view does not keep the tint.
            cover.foregroundColor = if (isNightThemeMode) Color.parseColor("#80000000") else Color.TRANSPARENT
            cover.loadImage(
                model = item.coverUrl,
                placeholder = R.drawable.default_book_cover_icon
            )

            val titleView = helper.getView<TextView>(R.id.bookNameView)
            titleView.text = item.bookName
            // The title, author and tag colors come from base adapter values, so text follows the
            // theme mode.
            titleView.setTextColor(bodyTextColorValue)

            val authorView = helper.getView<TextView>(R.id.authorView)
            authorView.text = item.author
            authorView.setTextColor(secondaryColorValue)

            val tagViewContainer: FlexboxLayout = helper.getView(R.id.tagListView)
            // The container is emptied before tags are added, because the holder may be reused and
            // would otherwise keep the last row's tags. Each tag is inflated without being
            // attached, then added once, in list order. With no tags the container is emptied and
            // hidden.
            if (item.tagList != null && item.tagList.isNotEmpty()) {
                tagViewContainer.removeAllViews()
                for (tag in item.tagList) {
                    val tagItemView: View = LayoutInflater.from(mContext)
                        .inflate(R.layout.bookstore_item_type_tag_item, tagViewContainer, false)
                    val tagView = tagItemView.findViewById<TextView>(R.id.tagView)
                    tagView.text = tag.tagName
                    tagView.setTextColor(titleColorValue)
                    tagView.setBackgroundResource(tagBackgroundValue)
                    tagViewContainer.addView(tagItemView)
                }
                tagViewContainer.visibility = View.VISIBLE
            } else {
                tagViewContainer.removeAllViews()
                tagViewContainer.visibility = View.GONE
            }

            val stateView = helper.getView<TextView>(R.id.bookStateView)
            // Night mode reads the night variants of the start, end and text colors, and day mode
            // reads the plain ones. The same text decides whether the badge is shown.
            val colorString = if (isNightThemeMode) {
                item.cornerMark.bgNightColor
            } else {
                item.cornerMark.bgColor
            }

            val colorString2 = if (isNightThemeMode) {
                item.cornerMark.endBgNightColor
            } else {
                item.cornerMark.endBgColor
            }

            val textColorString = if (isNightThemeMode) {
                item.cornerMark.textNightColor
            } else {
                item.cornerMark.textColor
            }
            if (item.cornerMark.text.isNullOrEmpty()) {
                stateView.visibility = View.GONE
            } else {
                stateView.visibility = View.VISIBLE
                stateView.text = item.cornerMark.text
                // A background is set only when the chosen start color is non-empty. The end color
                // string goes to the helper as it is, even when it is null or empty.
                if (!colorString.isNullOrEmpty()) {
                    stateView.background = createGradientDrawable(
                        colorString,
                        colorString2,
                        stateView.isConfigurationRtl()
                    )
                }

                // The text color is parsed only when present, and Color.parseColor throws on a
                // malformed string, which the catch block below reports.
                if (!textColorString.isNullOrEmpty()) {
                    stateView.setTextColor(Color.parseColor(textColorString))
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
