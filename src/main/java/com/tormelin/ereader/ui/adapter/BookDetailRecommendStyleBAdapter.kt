/*
 * Binds one recommended-book row on the book detail screen: the cover, the name, an optional read
 * count and an optional corner-mark label. The label's text colour and gradient background come
 * from colour strings on the item. BaseQuickAdapter calls convert for each row it binds, so every
 * view is set again on recycled holders.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookDetailRecommend

class BookDetailRecommendStyleBAdapter :
    BaseQuickAdapter<BookDetailRecommend, BaseViewHolder>(R.layout.book_detail_recommend_b_list_sub_item) {

    /**
     * All of the binding sits in one try. Any exception, such as Color.parseColor rejecting a
     * colour string, silently ends binding of the row and leaves the later views as the holder
     * last had them.
     */
    override fun convert(helper: BaseViewHolder, item: BookDetailRecommend) {
        try {
            val bookCoverView = helper.getView<ImageView>(R.id.bookCoverView)
            bookCoverView.loadImage(item.imgUrl, R.drawable.default_book_cover_icon)
            helper.getView<TextView>(R.id.bookNameView).setText(item.bookName)

            val readingCountView = helper.getView<TextView>(R.id.readingCountView)
            val readCount = item.readNum
            if (readCount.isNullOrBlank()) {
                // INVISIBLE rather than GONE keeps the count's space in the layout, so the row
                // keeps its shape whether or not a count is present.
                readingCountView.visibility = View.INVISIBLE
            } else {
                readingCountView.text = item.readNum
                readingCountView.visibility = View.VISIBLE
            }

            val bookStateView = helper.getView<TextView>(R.id.bookStateView)
            val txt = item.cornerMark.text
            if (txt.isNullOrEmpty()) {
                bookStateView.visibility = View.GONE
            } else {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = item.cornerMark.text
                val txtColor = item.cornerMark.textColor
                // The text colour is applied before the background, so an unparseable text colour
                // throws before any background is set.
                if (!txtColor.isNullOrBlank()) {
                    bookStateView.setTextColor(Color.parseColor(txtColor))
                }
                var startBgColor = item.cornerMark.bgColor
                if (!startBgColor.isNullOrBlank()) {
                    val radius = getDp(6)
                    val endBgColor = item.cornerMark.endBgColor
                    // With a blank endBgColor the gradient runs from bgColor to white. In both
                    // cases only lt and lb get 6 dp, while rt and the overall radius stay 0.
                    val background = if (endBgColor.isNullOrBlank()) {
                        ImageUtil.createGradientDrawableCorners(
                            Color.parseColor(startBgColor),
                            Color.WHITE,
                            radius = 0f,
                            lt = radius.toFloat(),
                            rt = 0f,
                            lb = radius.toFloat(),
                            isRtl = bookStateView.isConfigurationRtl()
                        )
                    } else {
                        ImageUtil.createGradientDrawableCorners(
                            Color.parseColor(startBgColor),
                            Color.parseColor(endBgColor),
                            radius = 0f,
                            lt = radius.toFloat(),
                            rt = 0f,
                            lb = radius.toFloat(),
                            isRtl = bookStateView.isConfigurationRtl()
                        )
                    }
                    bookStateView.background = background
                }
            }
        } catch (_: Exception) {
        }
    }
}
