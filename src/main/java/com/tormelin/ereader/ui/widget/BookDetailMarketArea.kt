/*
 * Fills the book detail market area with one of three inflated layouts chosen by marketInfo.type,
 * or hides the area. showMarketInfo is the entry point: it stops any running countdown and clears
 * the children before a show method inflates a new layout into this view. The countdownView field
 * is set by showLimitedFree and read by resetCountdown, so a countdown from an earlier call can be
 * stopped on the next one. Button clicks and countdown completion go to mListener, and clicks are
 * also passed to the Sensors Data click tracker.
 */
package com.tormelin.ereader.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.BookDetailInfoMarket
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

@SuppressLint("ViewConstructor")
class BookDetailMarketArea @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BookDetailAreaBase(context, attrs) {

    /**
     * Holds the countdown from the latest limited-free layout and stays null until showLimitedFree
     * has run.
     */
    var countdownView: SimpleCountdownView? = null

    /**
     * Removes the stored view's click listener and cancels its countdown; does nothing while no
     * countdown view has been stored.
     */
    fun resetCountdown() {
        countdownView?.apply {
            setOnClickListener(null)
            cancelCountdown()
        }
    }

    fun showLimitedFree(marketInfo: BookDetailInfoMarket) {
        // With a non-null root, inflate attaches the layout to this area and returns the root, so
        // contentView here is this area itself.
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.book_detail_market_area_limited_free, this
        )
        val countdownContent: TextView = contentView.findViewById(R.id.contentView)
        // Language ids 7 and 11 use a smaller text size
        countdownContent.textSize = if (CDLanguageBizManager.currentLangId in arrayOf(7, 11)) {
            13f
        } else {
            14f
        }
        countdownContent.text = marketInfo.content
        val countdownView: SimpleCountdownView = contentView.findViewById(R.id.countdownView)
        this.countdownView = countdownView
        val countdownTime = marketInfo.realActLeftTime
        // Only a positive remaining time shows and starts the countdown view.
        if (countdownTime > 0) {
            countdownView.visible()
            countdownView.setAutoRelease(false)
            // Set before the countdown starts: one of a second or less ends at once.
            countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinished() {
                    mListener?.onCountdownEnd()
                }
            })
            countdownView.startCountdown(countdownTime)
        } else {
            // Because contentView is this area, the whole market area is hidden, not just the
            // countdown.
            contentView.gone()
            // Example: realActLeftTime 0 and countDown 60 hide the area and call onCountdownEnd at
            // once, while both at 0 only hide it.
            if (marketInfo.countDown > 0) {
                mListener?.onCountdownEnd()
            }
        }
    }

    /**
     * Fills the content and price texts, and hides the original price, tag and buy button when
     * their fields are blank.
     */
    fun showFixedPrice(marketInfo: BookDetailInfoMarket) {
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.book_detail_market_area_fixed_price, this
        )
        contentView.apply {
            findViewById<TextView>(R.id.contentView).text = marketInfo.content
            findViewById<TextView>(R.id.fixedPriceCoinView).text = marketInfo.fixedPriceCoin
            findViewById<TextView>(R.id.fixedPriceOriginCoinView).apply {
                if (marketInfo.fixedPriceOriginCoin.isNullOrBlank()) {
                    gone()
                } else {
                    visible()
                    text = marketInfo.fixedPriceOriginCoin
                    // setPaintFlags replaces the paint's flags with strike-through plus anti-alias
                    // rather than adding to them.
                    setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                }
            }
            findViewById<TextView>(R.id.tagView).apply {
                if (marketInfo.disCount.isNullOrBlank()) {
                    gone()
                } else {
                    visible()
                    text = marketInfo.disCount
                }
            }
            findViewById<TextView>(R.id.buyBtn).apply {
                // The button needs both a link and a label; if either is blank it is hidden, so
                // onLinkClick never gets a blank link from here.
                if (marketInfo.link.isNullOrBlank() || marketInfo.btnString.isNullOrBlank()) {
                    gone()
                } else {
                    visible()
                    text = marketInfo.btnString
                    setOnClickListener {
                        mListener?.onLinkClick(marketInfo.link)
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                }
            }
        }
    }

    /**
     * Same pattern as showFixedPrice, but only the content text and the buy button are filled.
     */
    fun showDailyCoinsBundle(marketInfo: BookDetailInfoMarket) {
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.book_detail_market_area_daily_coins_bundle, this
        )
        contentView.apply {
            findViewById<TextView>(R.id.contentView).apply {
                // Language ids 7 and 11 use a smaller text size
                textSize = if (CDLanguageBizManager.currentLangId in arrayOf(7, 11)) {
                    13f
                } else {
                    14f
                }
                text = marketInfo.content
            }
            findViewById<TextView>(R.id.buyBtn).apply {
                if (marketInfo.link.isNullOrBlank() || marketInfo.btnString.isNullOrBlank()) {
                    gone()
                } else {
                    visible()
                    text = marketInfo.btnString
                    setOnClickListener {
                        mListener?.onLinkClick(marketInfo.link)
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                }
            }
        }
    }

    fun showMarketInfo(marketInfo: BookDetailInfoMarket) {
        resetCountdown()
        // Each show method inflates into this view with attach on, so without this call the
        // layouts from repeated calls would stack.
        removeAllViews()
        when (marketInfo.type) {
            1, 2 -> {
                visible()
                showLimitedFree(marketInfo)
            }
            3 -> {
                visible()
                showFixedPrice(marketInfo)
            }
            4 -> {
                visible()
                showDailyCoinsBundle(marketInfo)
            }
            else -> {
                // Any other type leaves the area empty and hidden, since its children were already
                // removed.
                gone()
            }
        }
    }
}
