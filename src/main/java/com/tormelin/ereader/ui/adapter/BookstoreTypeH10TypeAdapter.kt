/*
 * Binds one bookstore list row with a book's cover, its name, an optional corner badge and a
 * crossed-out price with an icon. The inherited adapter calls convert for each row it shows,
 * passing a recycled view holder, so the badge and price set their visibility in every branch. The
 * badge is styled from the item's cornerMark strings, and priceType chooses the price icon.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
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
 * 封面类型+书名+图标角标+价格组件
 */
class BookstoreTypeH10TypeAdapter(isNightThemeMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        isNightThemeMode,
        R.layout.bookstore_item_type_h10_list_item
    ) {

    /**
     * Binds the cover, name, badge and price in that order. An exception, such as Color.parseColor
     * rejecting a badge color string, ends binding at that step and is discarded, so the rest of
     * that row keeps whatever the recycled view last showed.
     */
    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            val bookCoverView = helper.getView<ImageView>(R.id.bookCoverView)
            bookCoverView.loadImage(
                model = item.coverUrl,
                placeholder = R.drawable.default_book_cover_icon
            )

            helper.setText(R.id.bookNameView, item.bookName)

            val stateView = helper.getView<TextView>(R.id.bookStateView)
            // Null or empty badge text hides the badge whatever colors it has.
            if (item.cornerMark.text.isNullOrEmpty()) {
                stateView.visibility = View.GONE
            } else {
                stateView.visibility = View.VISIBLE
                stateView.text = item.cornerMark.text
                if (!item.cornerMark.bgColor.isNullOrEmpty()) {
                    val radius = 4.getDp().toFloat()
                    // A blank end color makes the gradient run from bgColor to white; otherwise it
                    // runs from bgColor to endBgColor. It uses a 4 dp corner radius and the view's
                    // RTL state.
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

            val coinView = helper.getView<TextView>(R.id.originCoinView)
            // Assigning paintFlags replaces any flags already set, leaving only strike-through and
            // anti-aliasing.
            coinView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            coinView.text = item.price.toString()
            // priceType 1 shows the gift icon and 2 the coin icon, each at the start edge; 0 and
            // any other value hide the price. For example, priceType 2 with price 30 shows a coin
            // icon followed by a struck-through 30 in left-to-right layouts.
            when (item.priceType) {
                0 -> {
                    coinView.visibility = View.GONE
                }

                1 -> {
                    coinView.visibility = View.VISIBLE
                    coinView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_gift_icon),
                        null,
                        null,
                        null
                    )
                }

                2 -> {
                    coinView.visibility = View.VISIBLE
                    coinView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_coin_icon),
                        null,
                        null,
                        null
                    )
                }

                else -> {
                    coinView.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
        }
    }
}
