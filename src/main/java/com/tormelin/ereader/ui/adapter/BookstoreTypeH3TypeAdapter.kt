/*
 * Binds one bookstore list row with a book's cover, name, an optional read count, all of its tags
 * and an optional corner badge. The inherited adapter calls convert for each row with a recycled
 * view holder, so the read count, the tag container and the badge each set visibility in both
 * branches. Here the badge checks use isNullOrBlank, so whitespace-only strings count as absent.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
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
import com.google.android.flexbox.FlexboxLayout

/**
 * 封面类型+书名+阅读数+标签+图标角标
 */
class BookstoreTypeH3TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_h3_list_item
    ) {

    /**
     * Binding runs from cover to badge. An exception at any step, such as an unparsable badge
     * color, is printed and leaves the rest of the row unbound.
     */
    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            val cover = helper.getView<ImageView>(R.id.bookCoverView)
            cover.loadImage(
                model = item.coverUrl,
                placeholder = R.drawable.default_book_cover_icon
            )

            helper.setText(R.id.bookNameView, item.bookName)
            // A null or whitespace-only readNumStr hides the read count. Otherwise setGone with
            // true shows it and then sets the text.
            if (!item.readNumStr.isNullOrBlank()) {
                helper.setGone(R.id.readingCountView, true)
                helper.setText(R.id.readingCountView, item.readNumStr)
            } else {
                helper.setGone(R.id.readingCountView, false)
            }

            val tagViewContainer: FlexboxLayout = helper.getView(R.id.tagListView)
            // Tags are rebuilt from scratch on each bind, because the holder may be reused. Each
            // tag layout is inflated with attachToRoot false and then added, so the order follows
            // tagList. A null or empty list leaves the container empty and hidden.
            if (item.tagList != null && item.tagList.isNotEmpty()) {
                tagViewContainer.removeAllViews()
                for (tag in item.tagList) {
                    val tagItemView: View = LayoutInflater.from(mContext)
                        .inflate(R.layout.bookstore_item_type_tag_item, tagViewContainer, false)
                    val tagView = tagItemView.findViewById<TextView>(R.id.tagView)
                    tagView.text = tag.tagName
                    tagViewContainer.addView(tagItemView)
                }
                tagViewContainer.visibility = View.VISIBLE
            } else {
                tagViewContainer.removeAllViews()
                tagViewContainer.visibility = View.GONE
            }

            val stateView = helper.getView<TextView>(R.id.bookStateView)
            // Badge text that is only spaces hides the badge, just as null or empty text does.
            if (item.cornerMark.text.isNullOrBlank()) {
                stateView.visibility = View.GONE
            } else {
                stateView.visibility = View.VISIBLE
                stateView.text = item.cornerMark.text
                if (!item.cornerMark.bgColor.isNullOrBlank()) {
                    val radius = 4.getDp().toFloat()
                    // A blank end color gives a gradient from bgColor to white; otherwise it goes
                    // from bgColor to endBgColor. Both use a 4 dp corner radius and the view's RTL
                    // state. An invalid color string throws before the background is replaced.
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
