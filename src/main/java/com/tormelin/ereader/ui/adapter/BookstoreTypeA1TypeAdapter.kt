/*
 * Binds a book row with its cover, title, introduction, a wrapping list of tag chips and an
 * optional corner badge. Colors here are not night-aware: the badge parses its day color strings
 * directly and builds a gradient with ImageUtil. The whole bind is wrapped in one try that prints
 * any exception, so a bad color string leaves later views unset.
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
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.getDpFloat
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.google.android.flexbox.FlexboxLayout

class BookstoreTypeA1TypeAdapter(isNightThemeMode: Boolean) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(isNightThemeMode, R.layout.bookstore_item_type_a1_list_item) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            // Falls back to the default cover drawable when loading fails.
            helper.getView<ImageView>(R.id.bookCoverView).loadImage(item.coverUrl, error = R.drawable.default_book_cover_icon)

            helper.setText(R.id.bookNameView, item.bookName)
            helper.setText(R.id.bookDescView, item.introduction)


            val tagListView: FlexboxLayout = helper.getView(R.id.tagListView)
            //Tag标签列表 目前使用接口tagList
            if (item.tagList.isNullOrEmpty()) {
                tagListView.removeAllViews()
                tagListView.visibility = View.GONE
            } else {
                tagListView.removeAllViews()
                item.tagList.forEach {
                    // Inflating with the flexbox as parent but not attaching gives the chip
                    // flexbox layout params before addView. Three tags give three child chips.
                    val tagView = LayoutInflater.from(mContext).inflate(R.layout.bookstore_item_type_tag_item, tagListView, false)
                    val tagBgView = tagView.findViewById<TextView>(R.id.tagView)
                    tagBgView.text = it.tagName
                    tagListView.addView(tagView)
                }
                tagListView.visibility = View.VISIBLE
            }


            //角标
            val bookStateView = helper.getView<TextView>(R.id.bookStateView)
            // The badge shows only for non-empty text. Colors left empty are not reset, so the
            // view keeps its earlier background or text color.
            if (!item.cornerMark.text.isNullOrEmpty()) {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = item.cornerMark.text
                if(!item.cornerMark.bgColor.isNullOrEmpty()){
                    // endBgColor is checked with isNullOrBlank, so a value of only spaces counts
                    // as missing and the gradient ends in white. Both branches use a corner radius
                    // of getDp(4) and follow the view's RTL direction.
                    bookStateView.background = if (item.cornerMark.endBgColor.isNullOrBlank()) {
                        ImageUtil.createGradientDrawable(
                            startColor = Color.parseColor(item.cornerMark.bgColor),
                            endColor = Color.WHITE,
                            radius = getDp(4),
                            isRtl = bookStateView.isConfigurationRtl()
                        )
                    } else {
                        ImageUtil.createGradientDrawable(
                            startColor = Color.parseColor(item.cornerMark.bgColor),
                            endColor = Color.parseColor(item.cornerMark.endBgColor),
                            radius = getDp(4),
                            isRtl = bookStateView.isConfigurationRtl()
                        )
                    }
                }
                if(!item.cornerMark.textColor.isNullOrEmpty()){
                    bookStateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
                }
            } else {
                bookStateView.visibility = View.GONE
            }

        } catch (e: Exception) {
            // Only printed; the row keeps whatever views were already bound.
            e.printStackTrace()
        }
    }
}
