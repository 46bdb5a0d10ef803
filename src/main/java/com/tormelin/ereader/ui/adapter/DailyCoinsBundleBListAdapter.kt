/*
 * Binds one daily-coins bundle card per row. It sets the optional corner seal, the price button,
 * coin totals with struck-through originals, the gift rows and the first-recharge note, then
 * applies a colour and background set chosen by card type and purchase state. Every bind both
 * shows and hides each optional view, so a recycled row never keeps stale content. Countdown
 * timers are handled apart from binding: attaching a row starts or freezes its countdown, and
 * detaching it cancels the countdown. The host learns through `listener` when a row's activity
 * time has run out.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.kt.withItalicOverhangGuard
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpannableStrUtil

class DailyCoinsBundleBListAdapter :
    BaseQuickAdapter<DailyCoinsBundleBCardInfo, BaseViewHolder>(
        R.layout.daily_coins_bundle_b_list_item,
    ) {

    /**
     * Called back with onActivityFinished when a running countdown finishes, or when a row is
     * attached and its real time is already used up while actLeftTime is still positive.
     */
    var listener: Listener? = null

    /**
     * Stops the countdown before the row leaves the screen so no timer keeps ticking for a hidden
     * view; onViewAttachedToWindow starts it again from the current remaining time.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        holder.getView<SimpleCountdownView>(R.id.countdownView)?.cancelCountdown()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Sets up only static content; the countdown is handled in onViewAttachedToWindow, so binding
     * never starts a timer.
     */
    override fun convert(
        helper: BaseViewHolder,
        item: DailyCoinsBundleBCardInfo,
    ) {
        // These child clicks go through the adapter's item-child click callback, so the host tells
        // a tap on the gift group apart from a tap on the whole card by view id.
        helper.addOnClickListener(R.id.rootView)
        helper.addOnClickListener(R.id.giftContentViewGroup)
        val specialCornerGroupView = helper.getView<View>(R.id.specialCornerGroupView)
        val specialCornerDescView = helper.getView<TextView>(R.id.specialCornerDescView)
        val specialCornerIcon1View = helper.getView<ImageView>(R.id.specialCornerIcon1View)
        val specialCornerIcon2View = helper.getView<ImageView>(R.id.specialCornerIcon2View)
        val specialCornerPercentView = helper.getView<TextView>(R.id.specialCornerPercentView)

        // A present seal shows the corner group with its text, up to two icons and the percent;
        // without one the whole group is hidden.
        if (item.thirdSeal != null) {
            specialCornerGroupView.visible()
            specialCornerDescView.text = item.thirdSeal.thirdSealText

            // getOrNull keeps a list with zero or one entry from throwing; a missing or blank URL
            // hides that icon.
            val thirdSealIcon1Url =
                item.thirdSeal.thirdSealIconList.getOrNull(0)
            if (thirdSealIcon1Url.isNullOrBlank()) {
                specialCornerIcon1View.gone()
                // Clearing the drawable stops a recycled row from briefly showing the icon of the
                // card it last held.
                specialCornerIcon1View.setImageDrawable(null)
            } else {
                specialCornerIcon1View.visible()
                specialCornerIcon1View.loadImage(thirdSealIcon1Url)
            }

            val thirdSealIcon2Url =
                item.thirdSeal.thirdSealIconList.getOrNull(1)
            if (thirdSealIcon2Url.isNullOrBlank()) {
                specialCornerIcon2View.gone()
                specialCornerIcon2View.setImageDrawable(null)
            } else {
                specialCornerIcon2View.visible()
                specialCornerIcon2View.loadImage(thirdSealIcon2Url)
            }

            // The percent sits here only while a seal exists; with no seal the same value goes to
            // tagView further down.
            if (item.extPercent.isNullOrBlank()) {
                specialCornerPercentView.gone()
            } else {
                specialCornerPercentView.visible()
                specialCornerPercentView.text = item.extPercent
            }
        } else {
            specialCornerGroupView.gone()
            // Both icons are cleared even though the group is hidden, so the old images do not
            // come back if a later bind shows the group again.
            specialCornerIcon1View.setImageDrawable(null)
            specialCornerIcon2View.setImageDrawable(null)
        }

        // Plain concatenation: localPrice "4.99" and pricePeriodStr "/month" give "4.99/month",
        // which is then passed to SpannableStrUtil.boldSizedNumbers with size 17.
        val localPriceStr = item.localPrice + item.pricePeriodStr

        helper.setText(
            R.id.buyBtn,
            SpannableStrUtil.boldSizedNumbers(
                source = localPriceStr,
                textSize = 17,
                dip = false
            )
        )

        // With setGone, true shows the view and false hides it. The text is also cleared when
        // hidden, so a recycled row keeps no old average price.
        if (item.avgPriceForDayStr.isNullOrBlank()) {
            helper.setGone(R.id.avgPriceView, false)
            helper.setText(R.id.avgPriceView, "")
        } else {
            helper.setText(
                R.id.avgPriceView,
                item.getAvgPricePeriodStrFormat(item.localAvgPrice),
            )
            helper.setGone(R.id.avgPriceView, true)
        }
        helper.setText(
            R.id.totalView,
            item.totalStr.withItalicOverhangGuard()
        )

        helper.setText(
            R.id.totalEndTextView,
            mContext.getString(R.string.simple_benefits_packet_total)
                .withItalicOverhangGuard()
        )
        val totalOriginView = helper.getView<TextView>(R.id.totalOriginView)
        // setPaintFlags replaces every paint flag, so ANTI_ALIAS is set together with the
        // strike-through to keep the text smooth.
        totalOriginView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)

        // The original total shows only when it is nonzero and differs from the current total;
        // e.g. totalOrigin 1200 with total 1000 shows a struck-through 1200.
        if (item.totalOrigin == 0 || item.totalOrigin == item.total) {
            helper.getView<TextView>(R.id.totalOriginView).setVisibility(View.GONE)
        } else {
            helper.getView<TextView>(R.id.totalOriginView).setVisibility(View.VISIBLE)
            helper.getView<TextView>(R.id.totalOriginView)
                .setText(item.totalOriginStr.withItalicOverhangGuard())
        }
        if (item.atOnceGetMoneyStr.isNullOrBlank()) {
            helper.setGone(R.id.onceCoinsView, false)
        } else {
            helper.setGone(R.id.onceCoinsView, true)
            helper.setText(R.id.onceCoinsView, item.atOnceGetMoneyStr)
        }
        if (item.atOnceGetGiftStr.isNullOrBlank()) {
            helper.setGone(R.id.onceGiftCoinsGroupView, false)
        } else {
            helper.setGone(R.id.onceGiftCoinsGroupView, true)
            helper.setText(R.id.onceGiftCoinsView, item.atOnceGetGiftStr)
        }
        // The struck-through original gift shows only on an isTla card whose gift differs from the
        // original and whose original string is not blank; any one failing check hides it.
        if (!item.isTla || item.atOnceGetGift == item.atOnceGetGiftOrigin || item.atOnceGetGiftOriginStr.isNullOrBlank()) {
            helper.setGone(R.id.onceGiftCoinsOriginTextView, false)
        } else {
            helper.setGone(R.id.onceGiftCoinsOriginTextView, true)
            helper.getView<TextView>(R.id.onceGiftCoinsOriginTextView)
                .setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            helper.setText(
                R.id.onceGiftCoinsOriginTextView,
                item.atOnceGetGiftOriginStr
            )
        }
        // When the final-month gift string is blank the whole final group is hidden, along with
        // its days label and original-value view.
        if (item.finalMonthGetGiftStr.isNullOrBlank()) {
            helper.setGone(R.id.finalContentViewGroup, false)
        } else {
            helper.setGone(R.id.finalContentViewGroup, true)
            helper.setText(R.id.finalGiftCoinsTextView, item.finalMonthGetGiftStr)
            // The days label is the count, a space and the localized word; e.g. canSignDays 30
            // gives "30 " followed by the R.string.days text.
            helper.setText(
                R.id.finalTextView,
                "${item.canSignDays} ${
                    helper.itemView.resources.getString(
                        R.string.days,
                    )
                }"
            )
            if (!item.isTla || item.finalMonthGetGift == item.finalMonthGetGiftOrigin ||
                item.finalMonthGetGiftOriginStr.isNullOrBlank()
            ) {
                helper.setGone(R.id.finalGiftCoinsOriginTextView, false)
            } else {
                helper.setGone(R.id.finalGiftCoinsOriginTextView, true)
                helper.getView<TextView>(R.id.finalGiftCoinsOriginTextView)
                    .setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                helper.getView<TextView>(R.id.finalGiftCoinsOriginTextView)
                    .setText(item.finalMonthGetGiftOriginStr)
            }
        }
        // The gift group, which has its own click listener, shows only when the reward list has at
        // least one entry.
        if (item.extCardRewards.isNullOrEmpty()) {
            helper.setGone(R.id.giftContentViewGroup, false)
        } else {
            helper.setGone(R.id.giftContentViewGroup, true)
        }
        // The tag shows the percent only when there is no seal, so the value never appears twice;
        // the trailing space is part of the tag text.
        if (item.thirdSeal != null || item.extPercent.isNullOrBlank()) {
            helper.setGone(R.id.tagView, false)
        } else {
            helper.setGone(R.id.tagView, true)
            helper.setText(R.id.tagView, "${item.extPercent} ")
        }
        val onceCoinsView = helper.getView<TextView>(R.id.onceCoinsView)
        val onceGiftCoinsView = helper.getView<TextView>(R.id.onceGiftCoinsView)
        val finalGiftCoinsView = helper.getView<TextView>(R.id.finalGiftCoinsTextView)
        // setTextSize(float) reads the value in sp, so isTla rows use 18sp and other rows 19sp for
        // all three coin amounts.
        val textSize = if (item.isTla) 18f else 19f
        onceCoinsView.setTextSize(textSize)
        onceGiftCoinsView.setTextSize(textSize)
        finalGiftCoinsView.setTextSize(textSize)
        // Each of the three coin views gets a start-side icon, a has_gift variant for isTla rows
        // and a no_gift variant for others; relative bounds flip to the right in RTL layouts.
        if (item.isTla) {
            onceCoinsView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_coins_icon_has_gift,
                0,
                0,
                0
            )
            onceGiftCoinsView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_free_coins_icon_has_gift,
                0,
                0,
                0
            )
            finalGiftCoinsView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_free_coins_icon_has_gift,
                0,
                0,
                0
            )
        } else {
            onceCoinsView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_coins_icon_no_gift,
                0,
                0,
                0
            )
            onceGiftCoinsView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_free_coins_icon_no_gift,
                0,
                0,
                0
            )
            finalGiftCoinsView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_free_coins_icon_no_gift,
                0,
                0,
                0
            )
        }

        val totalTextColor: Int
        val totalOriginTextColor: Int
        val textDescColor: Int
        val textDescColor2: Int
        val originTextColor: Int
        val bgResId: Int
        // A var because a purchased card swaps in the unclickable button background after the
        // palette is chosen.
        var bgBtnResId: Int
        val originTextBgResId: Int
        val bgContentResId: Int
        // White unless cardType 4 or hasBuy replaces it.
        var cardBuyBtnTextColor = Color.WHITE
        // Types 2, 3 and 4 each have their own palette and drawables; any other value, including
        // an unknown type, falls to the else branch with the "_1" resources.
        when (item.cardType) {
            2 -> {
                totalTextColor = Color.parseColor("#883f03")
                totalOriginTextColor = Color.parseColor("#99883F03")
                textDescColor = Color.parseColor("#99724138")
                textDescColor2 = Color.parseColor("#883f03")
                originTextColor = Color.parseColor("#cc883f03")
                bgResId = R.drawable.daily_coins_bundle_list_item_bg_2
                bgBtnResId = R.drawable.daily_coins_bundle_list_item_btn_bg_2
                originTextBgResId = R.drawable.daily_coins_bundle_b_item_origin_content_bg_2
                bgContentResId = R.drawable.daily_coins_bundle_b_item_content_bg_2
            }

            3 -> {
                totalTextColor = Color.parseColor("#ffeddb")
                totalOriginTextColor = Color.parseColor("#99ffeddb")
                textDescColor = Color.parseColor("#b36e3938")
                textDescColor2 = Color.parseColor("#6e3938")
                originTextColor = Color.parseColor("#cc6e3938")
                bgResId = R.drawable.daily_coins_bundle_list_item_bg_3
                bgBtnResId = R.drawable.daily_coins_bundle_list_item_btn_bg_3
                originTextBgResId = R.drawable.daily_coins_bundle_b_item_origin_content_bg_3
                bgContentResId = R.drawable.daily_coins_bundle_b_item_content_bg_3
            }

            4 -> {
                totalTextColor = Color.parseColor("#ffeed3")
                totalOriginTextColor = Color.parseColor("#99FFEED3")
                textDescColor = Color.parseColor("#99ffdca9")
                textDescColor2 = Color.parseColor("#ffdca9")
                originTextColor = Color.parseColor("#cc978365")
                cardBuyBtnTextColor = Color.parseColor("#5a2848")
                bgResId = R.drawable.daily_coins_bundle_list_item_bg_4
                bgBtnResId = R.drawable.daily_coins_bundle_list_item_btn_bg_4
                originTextBgResId = R.drawable.daily_coins_bundle_b_item_origin_content_bg_4
                bgContentResId = R.drawable.daily_coins_bundle_b_item_content_bg_4
            }

            else -> {
                totalTextColor = Color.parseColor("#78176b")
                totalOriginTextColor = Color.parseColor("#9A78176B")
                textDescColor = Color.parseColor("#997d4275")
                textDescColor2 = Color.parseColor("#7d4275")
                originTextColor = Color.parseColor("#cc7d4275")
                bgResId = R.drawable.daily_coins_bundle_list_item_bg_1
                bgBtnResId = R.drawable.daily_coins_bundle_list_item_btn_bg_1
                originTextBgResId = R.drawable.daily_coins_bundle_b_item_origin_content_bg_1
                bgContentResId = R.drawable.daily_coins_bundle_b_item_content_bg_1
            }
        }

        // Runs after the palette so the disabled look of a bought card replaces whichever
        // type-specific button background and text colour were picked.
        if (item.hasBuy) {
            bgBtnResId = R.drawable.daily_coins_bundle_list_item_btn_bg_unclick
            cardBuyBtnTextColor = Color.parseColor("#afafaf")
        }

        helper.setBackgroundRes(R.id.contentRootView, bgResId)
        helper.setTextColor(R.id.totalView, totalTextColor)
        helper.setTextColor(R.id.totalOriginView, totalOriginTextColor)
        helper.setTextColor(R.id.totalEndTextView, totalTextColor)

        helper.setTextColor(R.id.onceTextView, textDescColor)
        helper.setTextColor(R.id.finalTextView, textDescColor)
        helper.setTextColor(R.id.finalBottomTextView, textDescColor)

        helper.setTextColor(R.id.onceCoinsView, textDescColor2)
        helper.setTextColor(R.id.onceGiftCoinsView, textDescColor2)
        helper.setTextColor(R.id.finalGiftCoinsTextView, textDescColor2)
        helper.setTextColor(R.id.giftContentTextView, textDescColor2)

        helper.setTextColor(R.id.onceGiftCoinsOriginTextView, originTextColor)
        helper.setTextColor(R.id.finalGiftCoinsOriginTextView, originTextColor)

        helper.setTextColor(R.id.buyBtn, cardBuyBtnTextColor)
        // An alpha of 178 out of 255 leaves about 70% opacity, so the average price is a faded
        // copy of the button text colour, including the grey of a bought card.
        helper.setTextColor(
            R.id.avgPriceView,
            ColorUtils.setAlphaComponent(cardBuyBtnTextColor, 178)
        )

        helper.setBackgroundRes(R.id.onceContentViewGroup, bgContentResId)
        helper.setBackgroundRes(R.id.finalContentViewGroup, bgContentResId)
        helper.setBackgroundRes(R.id.giftContentViewGroup, bgContentResId)

        helper.setBackgroundRes(R.id.buyBtnGroupView, bgBtnResId)
        helper.setBackgroundRes(R.id.onceGiftCoinsOriginTextView, originTextBgResId)
        helper.setBackgroundRes(R.id.finalGiftCoinsOriginTextView, originTextBgResId)

        val firstRechargeDescView = helper.getView<TextView>(R.id.firstRechargeDescView)
        // The note shows only for an offer price with non-empty first-recharge text; "{0}" is
        // replaced by localPrice and "{1}" by localOriginalPrice, e.g. "Now {0}, was {1}" becomes
        // "Now 0.99, was 4.99".
        if (item.isOfferPrice &&
            item.firstRechargeInfo != null &&
            !item.firstRechargeInfo.description.isNullOrBlank()
        ) {
            firstRechargeDescView.text =
                item.firstRechargeInfo.description.orEmpty()
                    .replace("{0}", item.localPrice)
                    .replace("{1}", item.localOriginalPrice)
            firstRechargeDescView.visible()
        } else {
            firstRechargeDescView.gone()
        }
    }

    /**
     * Picks one of three countdown states each time the row comes on screen: a frozen text for
     * exposed items, a live countdown, or hidden.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // A null item for the holder's position ends the method and leaves the countdown view as
        // it was.
        val item = getItem(holder.position)
        if (item == null) {
            return
        }

        val countdownView =
            holder.getView<SimpleCountdownView>(R.id.countdownView)
        // An exposed item with positive actLeftTime shows that time as fixed text and cancels any
        // timer, so it never counts down or notifies the listener.
        if (item.needExpose) {
            if (item.actLeftTime > 0) {
                countdownView.visible()
                countdownView.setCountdownText(item.actLeftTime)
                countdownView.cancelCountdown()
                return
            }
        }
        // Any remaining time above zero starts a live countdown whose finish notifies the
        // listener.
        val realActivityLeftTime = item.realActivityLeftTime()
        if (realActivityLeftTime > 0) {
            countdownView.visible()
            countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinished() {
                    listener?.onActivityFinished()
                }
            })
            countdownView.startCountdown(realActivityLeftTime)
        } else {
            // Positive actLeftTime with no real time left means the activity ended while the row
            // was off screen, so the listener is told at once; with neither it is just hidden.
            if (item.actLeftTime > 0L) {
                countdownView.gone()
                countdownView.cancelCountdown()
                listener?.onActivityFinished()
            } else {
                countdownView.gone()
                countdownView.cancelCountdown()
            }
        }
    }

    /**
     * Implemented by the host to react when a bundle's activity time ends.
     */
    interface Listener {
        fun onActivityFinished()
    }
}
