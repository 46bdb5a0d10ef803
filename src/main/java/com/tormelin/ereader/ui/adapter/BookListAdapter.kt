/*
 * Binds a book-list row: the cover, name, author and description, then either a discounted price
 * block or a flow of tag chips, and finally an optional corner-mark label. The item's price fields
 * decide whether the price block or the tag flow is shown, and both are reset on every bind
 * because BaseQuickAdapter recycles holders. Corner-mark colours are parsed from strings, and a
 * parse failure is caught so the rest of the row still binds.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.getDpFloat
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookListBook
import com.google.android.flexbox.FlexboxLayout

class BookListAdapter :
    BaseQuickAdapter<BookListBook, BaseViewHolder>(R.layout.book_list_item) {

    override fun convert(helper: BaseViewHolder, item: BookListBook) {
        helper.getView<ImageView>(R.id.bookCoverView).loadImage(item.coverUrl, R.drawable.default_book_cover_icon)
        helper.setText(R.id.bookNameView, item.name)
        helper.setText(R.id.authorNameView, item.author)
        helper.setText(R.id.bookDescView, item.description)

        val tagListView = helper.getView<FlexboxLayout>(R.id.tagListView)
        val fixedPriceContentView = helper.getView<ViewGroup>(R.id.fixedPriceContentView)
        // 处理付费类型标签
        if (item.priceType > 0 && item.price > 0 && item.fixedPrice > 0) {
            fixedPriceContentView.visibility = View.VISIBLE
            tagListView.visibility = View.GONE

            val fixedPriceOriCoinView = helper.getView<TextView>(R.id.fixedPriceOriCoinView)
            val fixedPriceCoinView = helper.getView<TextView>(R.id.fixedPriceCoinView)
            // Assigning with = replaces every other paint flag on the view with just
            // strike-through and anti-aliasing.
            fixedPriceOriCoinView.paintFlags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            fixedPriceOriCoinView.text = item.price.toString()
            fixedPriceCoinView.text = item.fixedPrice.toString()

            // setGone(id, true) makes the view visible and false makes it GONE. A priceType other
            // than 1 or 2 hides the price block after the tag list was already hidden above, so
            // such a row shows neither.
            when (item.priceType) {
                1 -> {
                    helper.setGone(R.id.fixedPriceContentView, true)
                    // The relative variant puts the icon on the start side, so it moves to the
                    // right in right-to-left layouts.
                    fixedPriceCoinView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_gift_icon),
                        null,
                        null,
                        null
                    )
                }
                2 -> {
                    helper.setGone(R.id.fixedPriceContentView, true)
                    fixedPriceCoinView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_coin_icon),
                        null,
                        null,
                        null
                    )
                }
                else -> {
                    helper.setGone(R.id.fixedPriceContentView, false)
                }
            }
        } else {
            fixedPriceContentView.visibility = View.GONE
            tagListView.visibility = View.VISIBLE

            val tagList = item.tagList
            if (!tagList.isNullOrEmpty()) {
                // Old chips are removed first, since a recycled holder may still carry the tags of
                // an earlier item.
                tagListView.removeAllViews()
                // Each chip is inflated with the FlexboxLayout as parent but not attached, so it
                // gets that layout's params, and is then added explicitly.
                tagList.forEach { tagName ->
                    val tagItemView = LayoutInflater.from(mContext)
                        .inflate(R.layout.book_list_item_tag_item, tagListView, false)
                    val textView = tagItemView.findViewById<TextView>(R.id.tagView)
                    textView.text = tagName
                    tagListView.addView(tagItemView)
                }
                tagListView.visibility = View.VISIBLE
            } else {
                tagListView.removeAllViews()
                tagListView.visibility = View.GONE
            }
        }

        val bookStateView = helper.getView<TextView>(R.id.bookStateView)
        val txt = item.cornerMark.text
        if (txt.isNullOrEmpty()) {
            bookStateView.visibility = View.GONE
        } else {
            bookStateView.visibility = View.VISIBLE
            bookStateView.text = item.cornerMark.text

            try {
                var startBgColor = item.cornerMark.bgColor
                if (!startBgColor.isNullOrEmpty()) {
                    // Only the start colour is required; with a blank endBgColor the gradient ends
                    // in white. The 4 dp radius is passed as a float.
                    val radius = getDpFloat(4)
                    val endBgColor = item.cornerMark.endBgColor
                    val background = if (endBgColor.isNullOrBlank()) {
                        ImageUtil.createGradientDrawable(
                            Color.parseColor(startBgColor),
                            Color.WHITE,
                            radius = radius,
                            isRtl = bookStateView.isConfigurationRtl()
                        )
                    } else {
                        ImageUtil.createGradientDrawable(
                            Color.parseColor(startBgColor),
                            Color.parseColor(endBgColor),
                            radius = radius,
                            isRtl = bookStateView.isConfigurationRtl()
                        )
                    }
                    bookStateView.background = background
                }

                val color = item.cornerMark.textColor
                // An unparseable colour throws here; the catch below keeps the earlier colours.
                if (!color.isNullOrEmpty()) {
                    bookStateView.setTextColor(Color.parseColor(color))
                }
            } catch (e: IllegalArgumentException) {
            }
        }
    }
}
