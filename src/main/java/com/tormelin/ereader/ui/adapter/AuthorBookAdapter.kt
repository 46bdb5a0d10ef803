/*
 * Binds author book entries into list rows: cover, name, introduction, an optional star rating, a
 * joined tag line and an optional coloured state badge. convert runs once for each bound row and
 * fills its views from the item. Any exception while binding, such as a malformed colour string,
 * is printed, and the row stays as far as binding got.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.widget.StarRatingView

class AuthorBookAdapter :
    BaseQuickAdapter<com.tormelin.ereader.model.AuthorBookItem, com.chad.library.adapter.base.BaseViewHolder>(
        R.layout.author_book_list_item
    ) {
    companion object {
        /**
         * Used as the transform in the tag joinToString below.
         */
        fun getTagName(tag: com.tormelin.ereader.model.AuthorBookItemTag): CharSequence =
            tag.tagName
    }

    override fun convert(
        holder: com.chad.library.adapter.base.BaseViewHolder,
        item: com.tormelin.ereader.model.AuthorBookItem,
    ) {
        try {
            holder.getView<ImageView>(R.id.bookCoverView)
                .loadImage(item.coverUrl, R.drawable.default_book_cover_icon)
            holder.setText(R.id.bookNameView, item.bookName)
            holder.setText(R.id.bookDescView, item.introduction)

            val ratingView = holder.getView<StarRatingView>(R.id.ratingView)
            val scoreView = holder.getView<TextView>(R.id.scoreView)
            // A star value of exactly 0.0 hides both the rating bar and the numeric score. Any
            // other value shows both; for example, 4.5 sets a 4.5 rating and the text "4.5".
            if (item.star == 0.0) {
                ratingView.gone()
                scoreView.gone()
            } else {
                ratingView.visible()
                scoreView.visible()
                ratingView.setRating(item.star.toFloat())
                scoreView.text = item.star.toString()
            }

            // 标签列表
            val bookCategoryView = holder.getView<TextView>(R.id.bookCategoryView)
            // Tag names are joined with a bullet separator, so tags A and B give "A • B". An empty
            // tag list gives an empty line.
            bookCategoryView.text = item.tags.joinToString(" • ") { getTagName(it) }

            // 状态
            val bookStateView = holder.getView<TextView>(R.id.bookStateView)
            // A null or blank badge text hides the badge, and its colours are then left unchanged.
            if (item.cornerMark.text.isNullOrBlank()) {
                bookStateView.visibility = View.GONE
            } else {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = item.cornerMark.text
                item.cornerMark.bgColor?.apply {
                    if (isNotBlank()) {
                        // When both the start and end colours are nonblank, the badge gets a
                        // gradient between them. With only the start colour, -1 is passed as the
                        // second colour. Both cases use the same corner radii and the view's RTL
                        // direction.
                        bookStateView.background = if (item.cornerMark.endBgColor.isNullOrBlank().not()) {
                            ImageUtil.createGradientDrawableCorners(
                                Color.parseColor(this),
                                Color.parseColor(item.cornerMark.endBgColor!!),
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
                // Text colour is applied only for a nonblank value. Color.parseColor throws on an
                // unparseable string, and the catch below absorbs it.
                item.cornerMark.textColor?.apply {
                    if (isNotBlank()) {
                        bookStateView.setTextColor(Color.parseColor(this))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
