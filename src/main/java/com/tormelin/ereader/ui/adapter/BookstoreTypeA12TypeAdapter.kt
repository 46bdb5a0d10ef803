/*
 * Binds one bookstore book row with its cover, title, an optional corner badge and a price block
 * showing the original price struck through beside the current price. The night-mode flag, theme
 * color values, icon ids and a gradient builder that takes color strings all come from the base
 * adapter. All binding runs inside one try, so an exception such as a malformed color string stops
 * the rest of that row's binding and is only printed.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook

class BookstoreTypeA12TypeAdapter(isNightThemeMode: Boolean) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(isNightThemeMode, R.layout.bookstore_item_type_a12_list_item) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            val bookCoverView = helper.getView<RoundCornerImageView>(R.id.bookCoverView)

            // Night mode sets a fixed foreground color over the cover, and 0 in day mode clears a
            // color left behind by a recycled night row.
            bookCoverView.foregroundColor = if(isNightThemeMode) Color.parseColor("#80000000") else 0

            // If the cover URL fails to load, the default cover drawable is shown.
            bookCoverView.loadImage(item.coverUrl, error = R.drawable.default_book_cover_icon,)



            val bookNameView = helper.getView<TextView>(R.id.bookNameView)
            bookNameView.text = item.bookName
            bookNameView.setTextColor(bodyTextColorValue)

            //角标
            val bookStateView = helper.getView<TextView>(R.id.bookStateView)

            // Each badge color comes from the night field when isNightThemeMode is true and from
            // the day field otherwise. endBgColor is passed on even when it is empty.
            val bgColor = if(isNightThemeMode) item.cornerMark.bgNightColor else item.cornerMark.bgColor
            val endBgColor = if(isNightThemeMode) item.cornerMark.endBgNightColor else item.cornerMark.endBgColor
            val textColor = if(isNightThemeMode) item.cornerMark.textNightColor else item.cornerMark.textColor

            // The badge shows only when its text is non-empty. An empty background or text color
            // leaves the view with whatever it last had, because neither is reset here.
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


            // Assigning paintFlags replaces every flag with just strike-through and anti-alias.
            // Both prices are shown through toString with no formatting.
            val fixedPriceOriCoinView = helper.getView<TextView>(R.id.fixedPriceOriCoinView)
            val fixedPriceCoinView = helper.getView<TextView>(R.id.fixedPriceCoinView)

            //原价格
            fixedPriceOriCoinView.paintFlags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            fixedPriceOriCoinView.text = item.price.toString()
            fixedPriceOriCoinView.setTextColor(subtitleColorValue)

            //现价
            fixedPriceCoinView.text = item.fixedPrice.toString()
            fixedPriceCoinView.setTextColor(priceColorValue)

            // With this BaseViewHolder, setGone's flag is the visible state. priceType 1 and 2
            // show the price block and put the gift or coin icon at the start of the current
            // price. Any other value hides the block and leaves the earlier icon untouched.
            when (item.priceType) {
                //礼券
                1 -> {
                    helper.setGone(R.id.fixedPriceContentView, true)
                    fixedPriceCoinView.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getDrawable(giftIconValue), null, null, null)
                }
                //书币
                2 -> {
                    helper.setGone(R.id.fixedPriceContentView, true)
                    fixedPriceCoinView.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getDrawable(coinIconValue), null, null, null)
                }

                else -> {
                    helper.setGone(R.id.fixedPriceContentView, false)
                }
            }

        } catch (e: Exception) {
            // Views after the failing step keep the content they had from a previous bind.
            e.printStackTrace()
        }
    }
}
