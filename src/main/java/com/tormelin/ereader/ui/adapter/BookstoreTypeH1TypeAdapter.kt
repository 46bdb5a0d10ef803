/*
 * Binds one bookstore list row with a book's cover, name, description, one tag and an optional
 * corner badge. The inherited adapter calls convert for each row with a recycled view holder, so
 * the tag and the badge set their visibility in both branches. The badge is styled from the item's
 * cornerMark strings.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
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

/**
 * 封面类型+书名+描述+标签+图标角标
 */
class BookstoreTypeH1TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_h1_list_item
    ) {

    /**
     * Binding runs from cover to badge. If any step throws, for example Color.parseColor on an
     * unparsable color string, the stack trace is printed and the later steps are skipped for this
     * row.
     */
    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            val cover = helper.getView<ImageView>(R.id.bookCoverView)
            cover.loadImage(
                model = item.coverUrl,
                placeholder = R.drawable.default_book_cover_icon
            )

            helper.setText(R.id.bookNameView, item.bookName)
            helper.setText(R.id.bookDescView, item.introduction)

            // Only the first tag is shown, however many tagList holds. BaseViewHolder.setGone
            // shows the view when its flag is true, so a null or empty list hides the tag view.
            if (item.tagList != null && item.tagList.isNotEmpty()) {
                helper.setGone(R.id.tagView, true)
                helper.setText(R.id.tagView, item.tagList[0].tagName)
            } else {
                helper.setGone(R.id.tagView, false)
            }

            val stateView = helper.getView<TextView>(R.id.bookStateView)
            // Empty text hides the badge. When a badge is shown, a blank endBgColor makes the
            // gradient fade from bgColor to white. Each gradient has a 4 dp corner radius.
            if (item.cornerMark.text.isNullOrEmpty()) {
                stateView.visibility = View.GONE
            } else {
                stateView.visibility = View.VISIBLE
                stateView.text = item.cornerMark.text
                if (!item.cornerMark.bgColor.isNullOrEmpty()) {
                    val radius = 4.getDp().toFloat()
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
                if (!item.cornerMark.textColor.isNullOrEmpty()) {
                    stateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
