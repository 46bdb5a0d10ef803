/*
 * Shows coin top-up offers as cards, each half the usable screen width, with the coin amount, an
 * optional extra-bonus line with a percentage, a price button, and a countdown, tip or hot badge.
 * convert fills in the text and width, then restyles every themed view through applyThemeStyles,
 * which uses night drawables only when the adapter was built with enableNightTheme and the reader
 * is in night mode. The countdown is started or frozen when a row attaches to the window and
 * cancelled when it detaches; the attach step also decides which of the countdown group, tip and
 * hot badge stay visible. Expiry reaches the host through Listener.onExpired.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.widget.SimpleCountdownView

class ReadPageHintRechargeCoinAdapter(private val autoReleaseCountdown: Boolean = true, private val enableNightTheme: Boolean = false) :
    BaseQuickAdapter<CoinShopItem, BaseViewHolder>(R.layout.read_page_hint_recharge_coin_item) {

    /***监听器*/
    var listener: Listener? = null

    /**
     * Created on first use; its isNightMode and titleColor are read on every bind, so a mode
     * change shows only after rows are rebound.
     */
    private val readBookControl by lazy {
        ReadBookControl.getInstance()
    }

    /**
     * 全量更新皮肤 因子：enableNightTheme、readBookControl
     */
    fun applyThemeStyles(helper: BaseViewHolder) {
        // Every themed view is set in both branches because holders are recycled; in either mode
        // the coin value color comes from the reader's titleColor.
        if (enableNightTheme && readBookControl.isNightMode) {
            //暗黑模式
            helper.setBackgroundRes(
                R.id.coinShopContentGroupView,
                R.drawable.read_page_pay_hint_recharge_content_b_night_bg
            )
            helper.getView<TextView>(R.id.coinShopCoinValueView).apply {
                setTextColor(readBookControl.titleColor)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.read_page_pay_hint_coin_shop_coin_night_icon,
                    0,
                    0,
                    0
                )
            }
            helper.getView<TextView>(R.id.coinShopExtValueView).apply {
                setTextColor(Color.parseColor("#ea328d"))
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.read_page_pay_hint_coin_shop_gift_night_icon,
                    0,
                    0,
                    0
                )
            }
            helper.getView<TextView>(R.id.coinShopExtPercentView).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_recharge_percent_b_night_bg)
                setTextColor(Color.parseColor("#ea328d"))
            }
            helper.getView<TextView>(R.id.coinShopTipView).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_recharge_tip_b_night_bg)
                setTextColor(Color.parseColor("#c3aead"))
            }
            helper.getView<TextView>(R.id.coinShopBtn).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_recharge_btn_b_night_bg)
                setTextColor(Color.parseColor("#969796"))
            }
            helper.setBackgroundRes(
                R.id.countdownGroupView,
                R.drawable.read_page_hint_recharge_coin_item_count_down_bg_night
            )
            helper.getView<SimpleCountdownView>(R.id.countdownView).apply {
                setContentBg(R.drawable.read_page_hint_recharge_coin_item_count_down_content_bg_night)
                setContentTextColor(Color.parseColor("#5d3846"))
                setDividerTextColor(Color.parseColor("#5d3846"))
            }

            helper.getView<ImageView>(R.id.coinShopHotView)
                .setImageResource(R.drawable.read_page_hint_recharge_coin_item_fire_icon_night)
        } else {
            //日间模式
            helper.setBackgroundRes(
                R.id.coinShopContentGroupView,
                R.drawable.read_page_pay_hint_coin_shop_content_b_bg
            )
            helper.getView<TextView>(R.id.coinShopCoinValueView).apply {
                setTextColor(readBookControl.titleColor)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.read_page_pay_hint_coin_shop_coin_icon,
                    0,
                    0,
                    0
                )
            }
            helper.getView<TextView>(R.id.coinShopExtValueView).apply {
                setTextColor(Color.parseColor("#ea328d"))
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.read_page_pay_hint_coin_shop_gift_icon,
                    0,
                    0,
                    0
                )
            }
            helper.getView<TextView>(R.id.coinShopExtPercentView).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_percent_b_bg)
                setTextColor(Color.parseColor("#ea328d"))
            }
            helper.getView<TextView>(R.id.coinShopTipView).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_tip_b_bg)
                setTextColor(Color.parseColor("#ffffff"))
            }
            helper.getView<TextView>(R.id.coinShopBtn).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_btn_b_bg)
                setTextColor(Color.parseColor("#ffffff"))
            }
            helper.setBackgroundRes(
                R.id.countdownGroupView,
                R.drawable.read_page_hint_recharge_coin_item_count_down_bg
            )
            helper.getView<SimpleCountdownView>(R.id.countdownView).apply {
                setContentBg(R.drawable.read_page_hint_recharge_coin_item_count_down_content_bg)
                setContentTextColor(Color.parseColor("#bc708e"))
                setDividerTextColor(Color.parseColor("#b3bc708e"))
                setDividerDayTextColor(Color.parseColor("#bc708e"))
            }

            helper.getView<ImageView>(R.id.coinShopHotView)
                .setImageResource(R.drawable.read_page_hint_recharge_coin_item_fire_icon)
        }

    }


    /**
     * Stops a running timer when its row leaves the screen; onViewAttachedToWindow restarts it or
     * freezes it from the item's times when the row comes back.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        holder.getView<SimpleCountdownView>(R.id.countdownView)?.cancelCountdown()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * 创建热门标签的背景
     */
    fun createItemBackground(
        hasCountdownView: Boolean,
        isRtl: Boolean
    ): GradientDrawable {
        val cornersRadius = 5.dp.toFloat()

        // Night color applies under the same two conditions as applyThemeStyles.
        val hotBgColor = if (enableNightTheme && readBookControl.isNightMode) {
            Color.parseColor("#7f6e6a")
        } else {
            Color.parseColor("#ffded6")
        }

        // The radius arguments are 0, then 0 or 5dp, then 0, then 5dp; the second one drops to 0
        // when the countdown is visible. isRtl is passed through to the helper.
        return ImageUtil.createGradientDrawableCorners(
            hotBgColor,
            Color.WHITE,
            0f,
            if (hasCountdownView) 0f else cornersRadius,
            0f,
            cornersRadius,
            isRtl,
        )
    }

    override fun convert(
        helper: BaseViewHolder,
        item: CoinShopItem
    ) {
        try {
            // 有页脚或多于两项时额外留出间距
            val horizontalPadding = if (footerLayoutCount <= 0 && data.size <= 2) 0 else 22.dp

            val rvAllPadding = 44.dp

            // item宽度
            val itemWidth = (DisplayUtil.getScreenWidth(helper.itemView.context) - (rvAllPadding + horizontalPadding)) / 2
            helper.itemView.layoutParams.width = itemWidth

            helper.setText(R.id.coinShopCoinValueView, item.detail)
            val extStr = item.extStr
            // With no extra text, the whole extra group is hidden and the percentage is never
            // checked.
            if (extStr.isNullOrEmpty()) {
                helper.setGone(R.id.coinShopExtGroupView, false)
            } else {
                helper.setGone(R.id.coinShopExtGroupView, true)
                helper.setText(R.id.coinShopExtValueView, item.extStr)

                val percentage = item.percentage
                if (percentage.isNullOrBlank()) {
                    helper.setGone(R.id.coinShopExtPercentView, false)
                } else {
                    helper.setGone(R.id.coinShopExtPercentView, true)
                    helper.setText(R.id.coinShopExtPercentView, item.percentage)
                }
            }
            helper.setText(R.id.coinShopBtn, item.localPrice)

            // Only the auto-release flag is set here; the timer itself is started or cancelled in
            // onViewAttachedToWindow.
            helper.getView<SimpleCountdownView>(R.id.countdownView)
                .setAutoRelease(autoReleaseCountdown)

            // Styling runs last, so an exception in any earlier step skips it for that row, since
            // the catch swallows everything.
            applyThemeStyles(helper)
        } catch (ex: Exception) {
            //避免闪退
        }

    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // getItem returns null for a position outside the data, and then the row is left as it
        // was.
        val item = getItem(holder.position) ?: return

        val countDownGroupView: ViewGroup = holder.getView(R.id.countdownGroupView)
        //计时
        val countDownView: SimpleCountdownView = holder.getView(R.id.countdownView)
        val tipView: TextView = holder.getView(R.id.coinShopTipView)
        val hotView: ImageView = holder.getView(R.id.coinShopHotView)

        // An exposed item with time left shows actLeftTime as text and cancels any ticking timer,
        // so no live countdown runs for it.
        if (item.needExpose && item.actLeftTime > 0L) {
            countDownGroupView.visible()
            countDownView.visible()
            countDownView.setCountdownText(item.actLeftTime)
            countDownView.cancelCountdown()
        } else {
            // Otherwise realActivityLeftTime() drives a live countdown: the text is set at once,
            // and the timer starts in a runnable posted to the view's message queue.
            val realActivityLeftTime = item.realActivityLeftTime()
            if (realActivityLeftTime > 0L) {
                countDownView.visible()
                countDownGroupView.visible()
                countDownView.setCountdownText(realActivityLeftTime)
                countDownView.post {
                    bindCountdown(countDownView, realActivityLeftTime, this)
                }
            } else {
                // When no real time is left but actLeftTime is still positive, the offer has run
                // out. The group stays visible without the timer, and the host is told through
                // onExpired, which repeats each time such a row attaches.
                if (item.actLeftTime > 0L) {
                    countDownGroupView.visible()
                    countDownView.gone()
                    countDownView.cancelCountdown()
                    listener?.onExpired()
                } else {
                    // With no time at all the timer is hidden; the group's visibility is left to
                    // the tip and hot steps below.
                    countDownView.gone()
                    countDownView.cancelCountdown()
                }
            }
        }

        // tip 的显隐逻辑
        val text = item.tip
        // The tip shows only when it has text and no countdown is visible, and showing it hides
        // the countdown group, so the tip and the countdown never appear together.
        if (text.isNullOrEmpty() || countDownView.visibility == View.VISIBLE) {
            tipView.gone()
        } else {
            countDownGroupView.gone()

            tipView.text = item.tip
            tipView.visible()
        }


        // The hot badge shows only for the default item when no tip is visible, and it also brings
        // back the countdown group.
        if (tipView.visibility == View.VISIBLE) {
            hotView.gone()
        } else {
            if (!item.isDefault) {
                hotView.gone()
            } else {
                hotView.background = createItemBackground(
                    countDownView.visibility == View.VISIBLE,
                    hotView.isConfigurationRtl()
                )
                hotView.visible()
                countDownGroupView.visible()
                tipView.gone()
            }
        }
    }

    companion object {

        /**
         * adapter.listener is read when the countdown finishes, so a listener assigned after
         * binding still gets onExpired; exceptions from setting up or starting the timer are
         * swallowed.
         */
        private fun bindCountdown(view: SimpleCountdownView, leftTime: Long, adapter: ReadPageHintRechargeCoinAdapter) {
            try {
                view.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {

                    override fun onFinished() {
                        //倒计时结束
                        adapter.listener?.onExpired()
                    }
                })
                view.startCountdown(leftTime)
            } catch (ex: Exception) {
                //避免闪退
            }
        }
    }

    /**
     * 监听器
     *
     * */
    interface Listener {
        /**活动倒计时过期回调*/
        fun onExpired()
    }
}
