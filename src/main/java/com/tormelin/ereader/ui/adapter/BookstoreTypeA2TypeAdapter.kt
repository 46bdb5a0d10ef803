/*
 * Binds a book row with its cover, title, introduction, styled tag chips and an optional corner
 * badge. Every color follows the base adapter's night-mode flag and theme values, including the
 * chip background resource. One try covers the bind and prints any exception, such as a malformed
 * badge color, after which the remaining views keep their old content.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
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

class BookstoreTypeA2TypeAdapter(isNightThemeMode: Boolean) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(isNightThemeMode, R.layout.bookstore_item_type_a2_list_item) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            val bookCoverView = helper.getView<RoundCornerImageView>(R.id.bookCoverView)

            // Night mode lays a fixed foreground color over the cover, and 0 clears it for day
            // rows reused from night rows.
            bookCoverView.foregroundColor = if(isNightThemeMode) Color.parseColor("#80000000") else 0

            bookCoverView.loadImage(item.coverUrl, error = R.drawable.default_book_cover_icon,)

            val bookNameView = helper.getView<TextView>(R.id.bookNameView)
            bookNameView.text = item.bookName
            bookNameView.setTextColor(bodyTextColorValue)


            val bookDescView = helper.getView<TextView>(R.id.bookDescView)
            bookDescView.text = item.introduction
            // The introduction uses the hint color so it reads as secondary to the title.
            bookDescView.setTextColor(hintColorValue)


            val tagListView: FlexboxLayout = helper.getView(R.id.tagListView)
            //Tag标签列表 目前使用接口tagList
            if (!item.tagList.isNullOrEmpty()) {
                tagListView.removeAllViews()
                item.tagList.forEach {
                    val tagView = LayoutInflater.from(mContext).inflate(R.layout.bookstore_item_type_tag_item, tagListView, false)
                    val tagBgView = tagView.findViewById<TextView>(R.id.tagView)
                    tagBgView.text = it.tagName
                    // Text color and background are set on every chip so that chips follow the
                    // current theme.
                    tagBgView.setTextColor(titleColorValue)
                    tagBgView.setBackgroundResource(tagBackgroundValue)
                    tagListView.addView(tagView)
                }
                tagListView.visibility = View.VISIBLE
            } else {
                tagListView.removeAllViews()
                tagListView.visibility = View.GONE
            }


            //角标
            val bookStateView = helper.getView<TextView>(R.id.bookStateView)

            // The night or day variant of each badge color is chosen by isNightThemeMode, and
            // endBgColor is passed on even when empty.
            val bgColor = if(isNightThemeMode) item.cornerMark.bgNightColor else item.cornerMark.bgColor
            val endBgColor = if(isNightThemeMode) item.cornerMark.endBgNightColor else item.cornerMark.endBgColor
            val textColor = if(isNightThemeMode) item.cornerMark.textNightColor else item.cornerMark.textColor

            // The badge requires non-empty text. An empty background or text color is skipped, so
            // the value from an earlier bind stays in place.
            if (!item.cornerMark.text.isNullOrEmpty()) {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = item.cornerMark.text

                if(!bgColor.isNullOrEmpty()){
                    bookStateView.background = createGradientDrawable(
                        startColor = bgColor,
                        endColor = endBgColor,
                        isRtl = bookStateView.isConfigurationRtl()
                    )
                }
                if(!textColor.isNullOrEmpty()){
                    bookStateView.setTextColor(Color.parseColor(textColor))
                }
            } else {
                bookStateView.visibility = View.GONE
            }

        } catch (e: Exception) {
            // Binding stops at the failing step and the row is left partly updated.
            e.printStackTrace()
        }
    }
}
