/*
 * Binds book detail banner pages, each showing a cover image and an optional state badge built
 * from the item's corner mark. bindData runs for each page, and getLayoutId gives every page the
 * same layout. Any exception while binding is caught and dropped without logging, and the page
 * stays as far as binding got.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.zhpan.bannerview.BaseBannerAdapter

class BookDetailBannerAdapter :
    BaseBannerAdapter<com.tormelin.ereader.model.BookDetailBannerItem>() {
    override fun bindData(
        holder: com.zhpan.bannerview.BaseViewHolder<com.tormelin.ereader.model.BookDetailBannerItem>,
        data: com.tormelin.ereader.model.BookDetailBannerItem,
        position: Int,
        pageSize: Int,
    ) {
        try {
            holder.itemView.findViewById<ImageView>(R.id.bookCoverView).loadImage(data.bookCoverUrl, R.drawable.default_book_cover_icon)
            val bookStateView = holder.itemView.findViewById<TextView>(R.id.bookStateView)
            // A null or blank corner mark text hides the badge. Otherwise its text is shown and
            // colours are applied from the optional colour strings.
            if (data.cornerMark.text.isNullOrBlank()) {
                bookStateView.visibility = View.GONE
            } else {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = data.cornerMark.text
                data.cornerMark.bgColor?.apply {
                    if (isNotBlank()) {
                        // The badge gets a gradient from bgColor to endBgColor when both are
                        // nonblank, and otherwise bgColor with -1 as the second colour. The
                        // corners and RTL handling match the author book list badge.
                        bookStateView.background = if (data.cornerMark.endBgColor.isNullOrBlank().not()) {
                            ImageUtil.createGradientDrawableCorners(
                                Color.parseColor(this),
                                Color.parseColor(data.cornerMark.endBgColor!!),
                                0f,
                                6.dp,
                                0f,
                                6.dp,
                                bookStateView.isConfigurationRtl()
                            )
                        } else {
                            ImageUtil.createGradientDrawableCorners(
                                Color.parseColor(this),
                                -1,
                                0f,
                                6.dp,
                                0f,
                                6.dp,
                                bookStateView.isConfigurationRtl()
                            )
                        }
                    }
                }
                // Text colour is set only for a nonblank value. A string that Color.parseColor
                // cannot read throws into the silent catch.
                data.cornerMark.textColor?.apply {
                    if (isNotBlank()) {
                        bookStateView.setTextColor(Color.parseColor(this))
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun getLayoutId(viewType: Int) = R.layout.book_detail_banner_item
}
