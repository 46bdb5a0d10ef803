/*
 * Binds each daily coins bundle row. It picks one of two colour and drawable sets from item.type
 * and fills in the reward texts. It then shows either a purchase panel or a purchased summary,
 * depending on whether expireTime is set. The purchase panel can run a per-row countdown, and its
 * timer object is kept in countdownView's tag. convert cancels any timer found there before
 * rebinding, and onViewDetachedFromWindow cancels it again when the row leaves the window, so a
 * recycled view is not driven by a timer left from an earlier item.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.model.DailyCoinsBundleItem
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.CountDownTimerGTX
import com.tormelin.ereader.util.SpannableStrUtil
import java.lang.Exception

class DailyCoinsBundleListAdapter : BaseQuickAdapter<DailyCoinsBundleItem, BaseViewHolder>(R.layout.daily_coins_bundle_list_item) {
    override fun convert(helper: BaseViewHolder, item: DailyCoinsBundleItem) {
        // Only type 3 gets the "plus" drawables and the #595998-based palette; every other type
        // value, including unexpected ones, falls into the normal branch. Both branches set the
        // same views, because rows are recycled and any view left unset would keep the previous
        // item's style.
        if (item.type == 3) {
            // 高档
            helper.setBackgroundRes(R.id.contentRootView, R.drawable.daily_coins_bundle_list_item_bg_plus)
            // 顶部标题颜色
            helper.setTextColor(R.id.titleView, Color.parseColor("#f6d495"))
            // 立刻获得
            helper.setBackgroundRes(R.id.instantlyContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_plus)
            helper.setTextColor(R.id.instantlyTitleView, Color.parseColor("#2e2d51"))
            helper.setBackgroundRes(R.id.instantlyTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_plus)
            helper.setTextColor(R.id.instantlyValueView, Color.parseColor("#595998"))
            // 登录累计
            helper.setBackgroundRes(R.id.dailyLoginContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_plus)
            helper.setTextColor(R.id.dailyLoginTitleView, Color.parseColor("#2e2d51"))
            helper.setBackgroundRes(R.id.dailyLoginTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_plus)
            helper.setTextColor(R.id.dailyLoginGiftValueView, Color.parseColor("#595998"))
            helper.setTextColor(R.id.dailyLoginXView, Color.parseColor("#ffd3a6"))
            helper.setTextColor(R.id.dailyLoginDaysValueView, Color.parseColor("#595998"))
            // 价格与购买状态
            helper.setTextColor(R.id.priceView, Color.parseColor("#595998"))
            // Eight-digit colours are #AARRGGBB, so these hint and original-price colours are the
            // key colour with an alpha prefix added.
            helper.setTextColor(R.id.oriPriceView, Color.parseColor("#b3595998"))
            helper.setTextColor(R.id.buyBtn, Color.parseColor("#f6d495"))
            helper.setBackgroundRes(R.id.buyBtn,  R.drawable.daily_coins_bundle_list_item_btn_plus)
            helper.setTextColor(R.id.claimedTodayHintView, Color.parseColor("#b3595998"))
            helper.setTextColor(R.id.claimedTodayValueView, Color.parseColor("#cc595998"))
            helper.setTextColor(R.id.joinedDaysHintView, Color.parseColor("#b3595998"))
            helper.setTextColor(R.id.joinedDaysValueView, Color.parseColor("#cc595998"))
            // 左上角文案
            helper.setTextColor(R.id.cornerView, Color.parseColor("#f6d495"))
            helper.setBackgroundRes(R.id.cornerView, R.drawable.daily_coins_bundle_list_item_corner_bg_plus)
        } else {
            // 普档
            helper.setBackgroundRes(R.id.contentRootView, R.drawable.daily_coins_bundle_list_item_bg_normal)
            // 顶部标题颜色
            helper.setTextColor(R.id.titleView, Color.parseColor("#ffffff"))
            // 立刻获得
            helper.setBackgroundRes(R.id.instantlyContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_normal)
            helper.setTextColor(R.id.instantlyTitleView, Color.parseColor("#ffffff"))
            helper.setBackgroundRes(R.id.instantlyTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_normal)
            helper.setTextColor(R.id.instantlyValueView, Color.parseColor("#8e69da"))
            // 登录累计
            helper.setBackgroundRes(R.id.dailyLoginContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_normal)
            helper.setTextColor(R.id.dailyLoginTitleView, Color.parseColor("#ffffff"))
            helper.setBackgroundRes(R.id.dailyLoginTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_normal)
            helper.setTextColor(R.id.dailyLoginGiftValueView, Color.parseColor("#8e69da"))
            helper.setTextColor(R.id.dailyLoginXView, Color.parseColor("#e0d2f1"))
            helper.setTextColor(R.id.dailyLoginDaysValueView, Color.parseColor("#8e69da"))
            // 价格与购买状态
            helper.setTextColor(R.id.priceView, Color.parseColor("#8e69da"))
            helper.setTextColor(R.id.oriPriceView, Color.parseColor("#b38e69da"))
            helper.setTextColor(R.id.buyBtn, Color.parseColor("#ffffff"))
            helper.setBackgroundRes(R.id.buyBtn,  R.drawable.daily_coins_bundle_list_item_btn_normal)
            helper.setTextColor(R.id.claimedTodayHintView, Color.parseColor("#b38e69da"))
            helper.setTextColor(R.id.claimedTodayValueView, Color.parseColor("#cc8e69da"))
            helper.setTextColor(R.id.joinedDaysHintView, Color.parseColor("#b38e69da"))
            helper.setTextColor(R.id.joinedDaysValueView, Color.parseColor("#cc8e69da"))
            // 左上角文案
            helper.setTextColor(R.id.cornerView, Color.parseColor("#ffffff"))
            helper.setBackgroundRes(R.id.cornerView, R.drawable.daily_coins_bundle_list_item_corner_bg_normal)
        }

        // Clicks on buyBtn are routed to the adapter's child-click listener; the purchase handling
        // lives with whoever sets that listener.
        helper.addOnClickListener(R.id.buyBtn)

        // countdownView's tag is the only place the running timer is kept, so it has to be read
        // before this reused view is bound to a new item.
        val countdownView: TextView = helper.getView(R.id.countdownView)
        // A timer from an earlier bind of this recycled view may still be running; it is cancelled
        // so it stops writing another item's remaining time here.
        if (countdownView.tag is CountDownTimer) {
            (countdownView.tag as CountDownTimer).cancel()
        }
        // Reset to no timer and hidden; only the unpurchased branch with limitTime above 1 makes
        // the view visible again.
        countdownView.tag = null
        countdownView.visibility = View.GONE

        val oriPriceView: TextView = helper.getView(R.id.oriPriceView)
        // 加中划线
        oriPriceView.paintFlags = oriPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // 顶部标题，超值和普惠，由type字段判断
        if (item.type == 3) {
            // 超值
            helper.setText(R.id.titleView, R.string.daily_coins_bundle_super)
        } else {
            // 普惠
            helper.setText(R.id.titleView, R.string.daily_coins_bundle_average)
        }
        // 立刻获得
        helper.setText(R.id.instantlyValueView, SpannableStrUtil.absoluteSizeNumbers("x${item.coinsImmediatelyAvailable}", 13))

        // 每日登录
        helper.setText(R.id.dailyLoginGiftValueView, SpannableStrUtil.absoluteSizeNumbers("x${item.dailyLoginFreeCoins}", 12))
        // The day count and the localized R.string.days word are joined before styling, e.g. 7
        // becomes "7" followed by that word.
        helper.setText(R.id.dailyLoginDaysValueView, SpannableStrUtil.absoluteSizeNumbers("${item.dailyLoginDays}${mContext.resources.getString(R.string.days)}", 12))

        // A null or blank expireTime means the bundle is not bought yet, and any non-blank value
        // switches to the purchased summary. In this library, setGone(id, true) shows a view and
        // false makes it GONE, so exactly one of the two groups is visible.
        if (item.expireTime.isNullOrBlank()) {
            // 未购买
            // 显示 notBuyGroupView
            helper.setGone(R.id.notBuyGroupView, true)
            helper.setGone(R.id.hasBuyGroupView, false)

            // 底部价格
            helper.setText(R.id.priceView, SpannableStrUtil.absoluteSizeNumbers(item.btnName, 17))
            // oriPriceView carries subTitle, struck through by the flag set above, while priceView
            // gets btnName.
            helper.setText(R.id.oriPriceView, item.subTitle)
            // 购买按钮文案，取 btnTitleC3
            helper.setText(R.id.buyBtn, item.btnTitleC3)

            // 剩余时间 秒
            if (item.limitTime > 1) {
                // limitTime counts seconds and only values above 1 start a countdown; e.g. 90
                // gives a 90000 ms timer that ticks once per second.
                countdownView.visibility = View.VISIBLE
                val newTimer = object : CountDownTimerGTX<TextView>(countdownView, item.limitTime * 1000, 1000) {
                    // Each tick rewrites the text with the remaining time, using ":" as separator;
                    // any exception is swallowed, so a failure only skips that tick's update.
                    override fun onTickFor(view: TextView, millisUntilFinished: Long) {
                        try {
                            val timeStr = DateTimeUtil.formatHmsMillis(millisUntilFinished, ":")
                            view.text = timeStr
                        } catch (e: Exception) { }
                    }

                    // On finish the view is hidden and its tag is cleared, so a later convert or
                    // detach finds no timer to cancel.
                    override fun onFinishFor(view: TextView) {
                        try {
                            view.visibility = View.GONE
                            cancel()
                            view.tag = null
                        } catch (e: Exception) { }
                    }
                }
                newTimer.start()
                // Storing the timer in the tag is what lets the next convert or
                // onViewDetachedFromWindow find and cancel it.
                countdownView.tag = newTimer
            }

        } else {
            // 已购买
            // 显示 hasBuyGroupView
            helper.setGone(R.id.notBuyGroupView, false)
            // Purchased rows show getNum as the amount claimed this time and openDays as the
            // consecutive days. Both go through string resources and are coloured with keyColor.
            helper.setGone(R.id.hasBuyGroupView, true)

            // 超值档取色0x595998，否则用紫色0x8e69da
            val keyColor = if (item.type == 3) {
                Color.parseColor("#595998")
            } else {
                Color.parseColor("#8e69da")
            }

            // 本次领取xx元
            helper.setText(R.id.claimedTodayValueView, SpannableStrUtil.colorAndSizeNumbers("${AppBizUtils.getFormattedString(CDApplication.appContext, R.string.gift_money_suffix, item.getNum.toString())}", keyColor, 17))
            // 已连续开通x天
            helper.setText(R.id.joinedDaysValueView, SpannableStrUtil.colorAndSizeNumbers("${AppBizUtils.getFormattedString(CDApplication.appContext, R.string.days_placeholder, item.openDays.toString())}", keyColor, 17))

        }

        // 左上角文案
        if (!item.leftCornerTip.isNullOrBlank()){
            // 显示cornerView
            helper.setVisible(R.id.cornerView, true)
            // Text is only set when the tip is non-blank; otherwise setVisible(false) hides the
            // corner label without removing its layout space, as setGone would.
            helper.setText(R.id.cornerView, item.leftCornerTip)
        } else {
            // 隐藏cornerView
            helper.setVisible(R.id.cornerView, false)
        }
    }

    /**
     * Cancels the row's countdown once it leaves the window, so off-screen rows stop ticking;
     * errors during this cleanup are ignored.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)

        try {
            val countdownView: TextView = holder.getView(R.id.countdownView)
            if (countdownView.tag is CountDownTimer) {
                (countdownView.tag as CountDownTimer).cancel()
            }
            countdownView.tag = null
        } catch (e: Exception) { }
    }
}
