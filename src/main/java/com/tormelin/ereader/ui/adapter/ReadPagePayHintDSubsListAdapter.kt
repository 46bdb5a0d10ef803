/*
 * Shows a list of subscription offer cards, choosing per item one of two card layouts by which of
 * svip, vip or newBonus is set, or a bare placeholder view when none is. updateItems replaces the
 * whole list; binding fills in prices, coin rows, description lines, corner badges and seal icons,
 * and it also resets whatever a recycled holder showed before. Countdowns only show a static value
 * at bind time: ticking starts when a holder is attached to the window, and it stops, together
 * with the shimmer, when the holder is detached. startPlayNumberAnimation arms a price roll that
 * plays once, on the next bind of the item flagged as its target. Clicks and countdown expiry are
 * reported through AdapterListener.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import coil3.Image
import coil3.asDrawable
import coil3.target.Target

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.ChapterPreviewSubsItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.widget.RollingTextView
import com.tormelin.ereader.widget.ShimmerView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class ReadPagePayHintDSubsListAdapter @JvmOverloads constructor(private val autoReleaseCountdown: Boolean = true) :
    RecyclerView.Adapter<ViewHolder>() {

    /**
     * This singleton is read on every bind to decide whether the night mask shows, so a change of
     * mode only appears after the cards are rebound.
     */
    private val readBookControl = ReadBookControl.getInstance()

    /**
     * The list given to updateItems is kept by reference, not copied. Changes the caller makes to
     * it later show up on the next bind, but nothing here tells RecyclerView about them.
     */
    private var items: ArrayList<ChapterPreviewSubsItem> = arrayListOf()

    /**
     * Every use goes through a safe call, so with no listener set, clicks and finished countdowns
     * are simply dropped.
     */
    var listener: AdapterListener? = null

    /**
     * A null list becomes an empty one, and the whole list is rebound without any diffing.
     */
    fun updateItems(newData: ArrayList<ChapterPreviewSubsItem>?) {
        this.items = newData ?: arrayListOf()
        notifyDataSetChanged()
    }

    /**
     * 是否需要开始播放数字动画
     */
    private var playNumberAnimation: Boolean = false

    /**
     * 为 true 时所有条目都不显示选中状态
     */
    var subsNotSelected: Boolean = false

    /**
     * The return inside the inline forEachIndexed leaves the whole function, so only the first
     * item flagged as a target is refreshed. If no item is flagged, playNumberAnimation stays true
     * until a later bind of a flagged item uses it up.
     */
    fun startPlayNumberAnimation() {
        playNumberAnimation = true
        items.forEachIndexed { index, chapterPreviewSubsItem ->
            if (chapterPreviewSubsItem.isPlayNumberAnimationTarget) {
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * An index outside the list, such as the -1 a holder reports when it has no position, yields
     * null through the caught exception instead of throwing.
     */
    fun getItem(pos: Int): ChapterPreviewSubsItem? {
        return try {
            items[pos]
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Countdowns are started here rather than in onBindViewHolder, so they only tick while the
     * card is on screen.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        when (holder) {
            is SVIPCardAdapterViewHolder -> {
                // If the holder's position is no longer valid, getItem returns null and no
                // countdown is set up.
                val item = getItem(holder.position)
                if (item != null) {
                    // svip is checked before vip, the same precedence getItemViewType uses, so the
                    // countdown matches the content that was bound.
                    if (item.svip != null) {
                        holder.bindCountdown(item.svip!!)
                    } else if (item.vip != null) {
                        holder.bindCountdown(item.vip!!)
                    }
                }
            }
            is NewBonusAdapterViewHolder -> {
                val item = getItem(holder.position)?.newBonus
                if (item != null) {
                    holder.bindCountdown(item)
                }
            }
            else -> {}
        }
    }

    /**
     * Releasing before super stops the countdown and the shimmer for holders leaving the screen;
     * placeholder holders have nothing to release.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        when (holder) {
            is SVIPCardAdapterViewHolder -> {
                holder.releaseResources()
            }
            is NewBonusAdapterViewHolder -> {
                holder.releaseResources()
            }
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The order of the checks sets the precedence. An item with both svip and vip gets type 1, and
     * one with neither those nor newBonus gets -1. Types 1 and 2 share a layout; they differ only
     * in which payload onBindViewHolder passes.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) ?: return -1
        if (item.svip != null) {
            return 1
        }
        if (item.vip != null) {
            return 2
        }
        if (item.newBonus != null) {
            return 3
        }
        return -1
    }

    /**
     * A branch binds only when the holder class and the payload agree, so a placeholder holder, or
     * an item with no payload, gets no binding.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        if (holder is SVIPCardAdapterViewHolder && item.svip != null) {
            // The roll plays only when both the adapter-wide switch and the item's own flag are
            // set.
            val isPlayAnimation = item.isPlayNumberAnimationTarget && playNumberAnimation
            holder.bind(item.svip!!, isPlayAnimation)
            if (isPlayAnimation) {
                // Clearing both flags makes the roll one-shot. A later rebind of the same item,
                // for example after scrolling back to it, shows the plain price instead.
                item.isPlayNumberAnimationTarget = false
                playNumberAnimation = false
            }
        } else if (holder is SVIPCardAdapterViewHolder && item.vip != null) {
            val isPlayAnimation = item.isPlayNumberAnimationTarget && playNumberAnimation
            holder.bind(item.vip!!, isPlayAnimation)
            if (isPlayAnimation) {
                item.isPlayNumberAnimationTarget = false
                playNumberAnimation = false
            }
        } else if (holder is NewBonusAdapterViewHolder && item.newBonus != null) {
            val isPlayAnimation = item.isPlayNumberAnimationTarget && playNumberAnimation
            holder.bind(item.newBonus!!, isPlayAnimation)
            if (isPlayAnimation) {
                item.isPlayNumberAnimationTarget = false
                playNumberAnimation = false
            }
        }
    }

    /**
     * Both card holders receive this adapter, through which they reach the listener and the
     * auto-release setting.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            1,
            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.read_page_pay_hint_d_subs_svip_list_item, parent, false)
                SVIPCardAdapterViewHolder(view, this)
            }

            3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.read_page_pay_hint_d_subs_new_bonus_list_item, parent, false)
                NewBonusAdapterViewHolder(view, this)
            }

            else -> {
                // For type -1 a bare View with no layout is created, so the row takes up no
                // visible content.
                EmptyViewHolder(View(parent.context))
            }
        }
    }

    /**
     * onItemClick comes from new-bonus cards and onSVIPItemClick from svip and vip cards.
     * onCountdownFinished comes from either kind, either when a running countdown ends or when
     * bindCountdown finds the offer has already expired.
     */
    interface AdapterListener {
        fun onItemClick(adapter: ReadPagePayHintDSubsListAdapter, view: View, position: Int)

        fun onSVIPItemClick(adapter: ReadPagePayHintDSubsListAdapter, view: View, position: Int)

        fun onCountdownFinished()
    }

    /**
     * Holds the placeholder view for items that have no payload the adapter can show.
     */
    inner class EmptyViewHolder(itemView: View) : ViewHolder(itemView)

    /**
     * All child views are looked up once, at construction. Because RecyclerView reuses the holder
     * for other items, bind has to set or reset every view it touches on each call.
     */
    inner class NewBonusAdapterViewHolder(
        itemView: View,
        var adapter: ReadPagePayHintDSubsListAdapter
    ) : ViewHolder(itemView) {

        private val contentRootView = itemView.findViewById<View>(R.id.contentRootView)

        private val avgPriceGroupView: View = itemView.findViewById(R.id.avgPriceGroupView)
        private val avgPriceValueView: TextView = itemView.findViewById(R.id.avgPriceValueView)
        private val avgPricePeriodView: TextView = itemView.findViewById(R.id.avgPricePeriodView)

        private val priceView: RollingTextView = itemView.findViewById(R.id.priceView)
        private val oriPriceView: TextView = itemView.findViewById(R.id.oriPriceView)
        private val periodView: TextView = itemView.findViewById(R.id.periodView)

        private val coinIconView: ImageView = itemView.findViewById(R.id.coinIconView)
        private val coinView: TextView = itemView.findViewById(R.id.coinView)
        private val plusView: TextView = itemView.findViewById(R.id.plusView)
        private val freeCoinIconView: ImageView = itemView.findViewById(R.id.freeCoinIconView)
        private val freeCoinView: TextView = itemView.findViewById(R.id.freeCoinView)
        private val descView: TextView = itemView.findViewById(R.id.descView)
        private val firstRechargeDescView: TextView = itemView.findViewById(R.id.firstRechargeDescView)
        private val lineView: View = itemView.findViewById(R.id.lineView)

        private val countdownView: SimpleCountdownView = itemView.findViewById(R.id.countdownView)
        private val markView: TextView = itemView.findViewById(R.id.markView)
        private val percentView: TextView = itemView.findViewById(R.id.percentView)

        private val specialCornerGroupView: View = itemView.findViewById(R.id.specialCornerGroupView)
        private val specialCornerDescView: TextView = itemView.findViewById(R.id.specialCornerDescView)
        private val specialCornerIcon1View: ImageView = itemView.findViewById(R.id.specialCornerIcon1View)
        private val specialCornerIcon2View: ImageView = itemView.findViewById(R.id.specialCornerIcon2View)
        private val specialCornerPercentView: TextView = itemView.findViewById(R.id.specialCornerPercentView)
        private val specialCornerUpView: ImageView = itemView.findViewById(R.id.specialCornerUpView)

        private val shimmerView: ShimmerView = itemView.findViewById(R.id.shimmerView)

        private val nightMaskView: View = itemView.findViewById(R.id.nightMaskView)

        /**
         * position is read at the moment of the click, not captured at bind time, so the listener
         * gets the holder's current position. The strike-through flag is set once, since paint
         * flags persist across rebinds.
         */
        init {
            itemView.setOnClickListener {
                adapter.listener?.onItemClick(adapter, itemView, position)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            countdownView.setAutoRelease(adapter.autoReleaseCountdown)
            oriPriceView.paintFlags = oriPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        /**
         * Backgrounds are chosen by which badges are visible, taken in the order percent, mark,
         * countdown. When another badge follows, the first visible one gets style 2. The last of
         * several gets dark style 4, and the middle one of three gets dark style 3. A badge
         * standing alone gets style 1, or dark style 1 for the countdown. When no badge is
         * visible, no branch matches and the old backgrounds stay.
         */
        private fun updateCornerBackground() {
            when {
                percentView.isVisible && markView.isVisible && countdownView.isVisible -> {
                    percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                    markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_3)
                    countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
                }

                percentView.isVisible && markView.isVisible && countdownView.isGone -> {
                    percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                    markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
                }

                percentView.isVisible && markView.isGone && countdownView.isVisible -> {
                    percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                    countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
                }

                percentView.isGone && markView.isVisible && countdownView.isVisible -> {
                    markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                    countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
                }

                percentView.isVisible && markView.isGone && countdownView.isGone -> {
                    percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
                }

                percentView.isGone && markView.isVisible && countdownView.isGone -> {
                    markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
                }

                percentView.isGone && markView.isGone && countdownView.isVisible -> {
                    countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_1)
                }
            }
        }

        /**
         * 开始倒计时，结束时通知监听器
         */
        private fun startCountdownOnAttach(duration: Long) {
            // Each call replaces the previous listener, so only the latest registration fires.
            // adapter.listener is looked up when the countdown finishes, so a listener set after
            // this call is still reached.
            countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {

                override fun onFinished() {
                    adapter.listener?.onCountdownFinished()
                }

            })
            countdownView.startCountdown(duration)
        }

        /**
         * view不可见时调用
         */
        fun releaseResources() {
            countdownView.cancelCountdown()
            // onViewAttachedToWindow only calls bindCountdown, which never touches the shimmer, so
            // a stopped shimmer comes back only through a new animated bind.
            shimmerView.stopAnimation()
        }

        /**
         * Three cases. If needExpose is set and actLeftTime > 0, actLeftTime is shown as frozen
         * text and any running timer is cancelled. Otherwise, if realActivityLeftTime() > 0, that
         * value starts a live countdown. Otherwise, an actLeftTime > 0 means the offer expired in
         * the meantime: for example, actLeftTime 3600 with a real time of 0 hides the view and
         * fires onCountdownFinished. Failing that, the view is just hidden.
         */
        fun bindCountdown(item: DailyCoinsBundleBCardInfo) {
            if (item.needExpose && item.actLeftTime > 0) {
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(item.actLeftTime)
                countdownView.cancelCountdown()
            } else {
                val realLeftTime = item.realActivityLeftTime()
                if (realLeftTime > 0) {
                    countdownView.visibility = View.VISIBLE
                    // Posting delays the start to a later turn of the main loop, after the attach
                    // callback has finished.
                    countdownView.post { startCountdownOnAttach(realLeftTime) }
                } else if (item.actLeftTime > 0) {
                    countdownView.visibility = View.GONE
                    countdownView.cancelCountdown()
                    adapter.listener?.onCountdownFinished()
                } else {
                    countdownView.visibility = View.GONE
                    countdownView.cancelCountdown()
                }
            }
            // The countdown's visibility may have just changed, so the badge backgrounds are
            // recomputed.
            updateCornerBackground()
        }

        fun bind(item: DailyCoinsBundleBCardInfo, isNumberAnimationTarget: Boolean) {
            if (readBookControl.isNightMode) {
                nightMaskView.visible()
            } else {
                nightMaskView.gone()
            }

            // subsNotSelected overrides the item's isDefault, so no card looks selected while it
            // is set.
            if (subsNotSelected) {
                contentRootView.isSelected = false
            } else {
                contentRootView.isSelected = item.isDefault
            }

            // Visibility depends on avgPriceForDayStr, but the text shown comes from
            // localAvgPrice. The texts are cleared in the hidden branch so a recycled holder keeps
            // nothing from its previous item.
            if (item.avgPriceForDayStr.isNullOrBlank()) {
                avgPriceGroupView.gone()
                avgPriceValueView.text = ""
                avgPricePeriodView.text = ""
            } else {
                avgPriceGroupView.visible()
                avgPriceValueView.text = item.localAvgPrice
                avgPricePeriodView.text = item.avgPricePeriodStr
                if (item.avgPricePeriodStr.isNullOrBlank()) {
                    avgPricePeriodView.gone()
                } else {
                    avgPricePeriodView.visible()
                }
            }

            val price = item.localPrice
            // When originalTitle is blank, oriPrice is empty, and the struck-through price is
            // hidden even if localOriginalPrice has a value.
            val oriPrice = if (item.originalTitle.isNullOrBlank()) {
                ""
            } else {
                item.localOriginalPrice
            }
            if (oriPrice.isNullOrBlank()) {
                priceView.text = price
                // The scroll-end callback is cleared in every non-animated branch so that a
                // callback left by an earlier animated bind cannot start the shimmer.
                priceView.setScrollEndCallBack(null)
                oriPriceView.gone()
            } else {
                // The roll runs from the original price to the current one, only for the target
                // item and only when AppBizDataManager allows it. The shimmer starts when the roll
                // ends, and the post starts scrolling after the view has been laid out.
                if (isNumberAnimationTarget && AppBizDataManager.canShowAmountAnimation()) {
                    priceView.setRollingText(oriPrice, price)
                    priceView.setScrollEndCallBack(object :
                        RollingTextView.NumberScrollListener {

                        override fun onScrollEnd() {
                            shimmerView.setShimmerImage(R.drawable.recharge_item_shimmer)
                            shimmerView.startAnimation()
                        }

                    })

                    priceView.post { priceView.startScrolling(true) }
                } else {
                    priceView.text = price
                    priceView.setScrollEndCallBack(null)
                }

                oriPriceView.visible()
                oriPriceView.text = oriPrice
            }

            periodView.text = item.pricePeriodStr

            coinView.text = item.atOnceGetMoneyStr

            // The plus sign, the free-coin icon and the gift text are shown or hidden together,
            // all driven by atOnceGetGiftStr.
            if (item.atOnceGetGiftStr.isNullOrBlank()) {
                plusView.gone()
                freeCoinIconView.gone()
                freeCoinView.gone()
            } else {
                plusView.visible()
                freeCoinIconView.visible()
                freeCoinView.visible()
                freeCoinView.text = item.atOnceGetGiftStr
            }

            if (item.finalMonthGetGiftStr.isNullOrBlank()) {
                descView.gone()
            } else {
                descView.visible()
                // The rule text is formatted with canSignDays, and {0} marks where the monthly
                // gift string goes. index is taken before the replace, which leaves the text
                // before the first {0} unchanged, so index is still where the gift text begins.
                val template =
                    itemView.context.resources.getString(R.string.check_in_get_coin_rule, item.canSignDays)
                val flag = "{0}"
                val index = template.indexOf(flag)
                if (index == -1) {
                    descView.text = template
                } else {
                    try {
                        val realRule = template.replace(flag, item.finalMonthGetGiftStr!!)
                        val builder = SpannableStringBuilder(realRule)
                        val coinDrawable = itemView.context.resources
                            .getDrawable(R.drawable.recharge_shop_icon_free_coin_small)
                        // ImageSpan draws the drawable inside its bounds, so they are set to its
                        // intrinsic size.
                        coinDrawable.setBounds(
                            0,
                            0,
                            coinDrawable.intrinsicWidth,
                            coinDrawable.intrinsicHeight
                        )
                        val span = ImageSpan(coinDrawable, ImageSpan.ALIGN_CENTER)
                        // Worked through with index 10: two spaces fill positions 10 and 11, and
                        // the gift moves to 12. The span turns position 11 into the icon. Then a
                        // space goes in at 12, and the gift starts at 13. The result is space,
                        // icon, space, gift. With SPAN_EXCLUSIVE_EXCLUSIVE the insert at the
                        // span's end does not grow the span.
                        builder.insert(index, "  ")
                        builder.setSpan(span, index + 1, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        builder.insert(index + 2, " ")
                        descView.text = builder
                    } catch (e: Exception) {
                        descView.text = template
                    }
                }
            }

            val firstRechargeInfo = item.firstRechargeInfo
            // The first-recharge line shows only for an offer price with a non-blank description.
            // {0} becomes the current price and {1} the original price.
            if (item.isOfferPrice && !firstRechargeInfo?.description.isNullOrBlank()) {
                val firstRechargeDesc = firstRechargeInfo!!.description!!
                    .replace("{0}", price)
                    .replace("{1}", oriPrice!!)
                firstRechargeDescView.text = firstRechargeDesc
                firstRechargeDescView.visible()
            } else {
                firstRechargeDescView.gone()
            }

            // This runs after both description lines are settled, since the divider shows whenever
            // either of them is visible.
            if (descView.isVisible || firstRechargeDescView.isVisible) {
                lineView.visible()
            } else {
                lineView.gone()
            }

            // A seal replaces the percent, mark and countdown badges with the special corner
            // group. It also cancels the countdown, which means bindCountdown can make that view
            // visible again when the holder is attached.
            if (item.thirdSeal != null) {
                specialCornerGroupView.visible()
                percentView.gone()
                markView.gone()
                countdownView.gone()
                countdownView.cancelCountdown()
                specialCornerDescView.text = item.thirdSeal!!.thirdSealText
                // getOrNull hides an icon slot when the list has fewer entries. Clearing the
                // drawable removes an icon left over from the holder's previous item.
                val url1 = item.thirdSeal!!.thirdSealIconList.getOrNull(0)
                if (url1.isNullOrBlank()) {
                    specialCornerIcon1View.gone()
                    specialCornerIcon1View.setImageDrawable(null)
                } else {
                    specialCornerIcon1View.visible()
                    // The image loads asynchronously, and the drawable is set only in onSuccess.
                    CDImageLoader.enqueue(
                        itemView.context,
                        url1,
                        target = object : Target {
                            override fun onStart(placeholder: Image?) {
                                super.onStart(placeholder)
                            }

                            override fun onSuccess(result: Image) {
                                try {
                                    specialCornerIcon1View.setImageDrawable(
                                        result.asDrawable(specialCornerIcon1View.context.resources)
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onError(error: Image?) {
                                super.onError(error)
                            }
                        }
                    )
                }

                val url2 = item.thirdSeal!!.thirdSealIconList.getOrNull(1)
                if (url2.isNullOrBlank()) {
                    specialCornerIcon2View.gone()
                    specialCornerIcon2View.setImageDrawable(null)
                } else {
                    specialCornerIcon2View.visible()
                    CDImageLoader.enqueue(
                        itemView.context,
                        url2,
                        target = object : Target {
                            override fun onStart(placeholder: Image?) {
                                super.onStart(placeholder)
                            }

                            override fun onSuccess(result: Image) {
                                try {
                                    specialCornerIcon2View.setImageDrawable(
                                        result.asDrawable(specialCornerIcon2View.context.resources)
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onError(error: Image?) {
                                super.onError(error)
                            }
                        }
                    )
                }

                // Inside the seal group the percent shows next to an up arrow instead of in
                // percentView.
                if (item.extPercent.isNullOrBlank()) {
                    specialCornerPercentView.gone()
                    specialCornerUpView.gone()
                } else {
                    specialCornerPercentView.visible()
                    specialCornerPercentView.text = item.extPercent
                    specialCornerUpView.visible()
                }
            } else {
                specialCornerGroupView.gone()
                // The seal icons are cleared so a holder that showed a sealed item does not keep
                // its images.
                specialCornerIcon1View.setImageDrawable(null)
                specialCornerIcon2View.setImageDrawable(null)

                if (item.extPercent.isNullOrBlank()) {
                    percentView.gone()
                } else {
                    percentView.visible()
                    percentView.text = item.extPercent
                }

                if (item.cornerMarkStr.isNullOrBlank()) {
                    markView.gone()
                } else {
                    markView.visible()
                    markView.text = item.cornerMarkStr
                }

                // This only shows actLeftTime as static text and cancels any timer from the
                // holder's previous item. Live ticking starts only through bindCountdown when the
                // holder is attached.
                if (item.actLeftTime > 0) {
                    countdownView.visible()
                    countdownView.setCountdownText(item.actLeftTime)
                    countdownView.cancelCountdown()
                } else {
                    countdownView.gone()
                    countdownView.cancelCountdown()
                }

                updateCornerBackground()
            }
        }

    }

    /**
     * Works like the new-bonus holder, but it shows a title, a subtitle and a VIP cancellation
     * note in place of coin rows, and it has only the mark and countdown badges.
     */
    inner class SVIPCardAdapterViewHolder(
        itemView: View,
        var adapter: ReadPagePayHintDSubsListAdapter
    ) : ViewHolder(itemView) {

        private val contentRootView = itemView.findViewById<View>(R.id.contentRootView)

        private val avgPriceGroupView: View = itemView.findViewById(R.id.avgPriceGroupView)
        private val avgPriceValueView: TextView = itemView.findViewById(R.id.avgPriceValueView)
        private val avgPricePeriodView: TextView = itemView.findViewById(R.id.avgPricePeriodView)

        private val priceView: RollingTextView = itemView.findViewById(R.id.priceView)
        private val oriPriceView: TextView = itemView.findViewById(R.id.oriPriceView)
        private val periodView: TextView = itemView.findViewById(R.id.periodView)

        private val titleView: TextView = itemView.findViewById(R.id.titleView)
        private val subTitleView: TextView = itemView.findViewById(R.id.subTitleView)
        private val firstRechargeDescView: TextView = itemView.findViewById(R.id.firstRechargeDescView)
        private val lineView: View = itemView.findViewById(R.id.lineView)

        private val countdownView: SimpleCountdownView = itemView.findViewById(R.id.countdownView)
        private val markView: TextView = itemView.findViewById(R.id.markView)

        private val specialCornerGroupView: View = itemView.findViewById(R.id.specialCornerGroupView)
        private val specialCornerDescView: TextView = itemView.findViewById(R.id.specialCornerDescView)
        private val specialCornerIcon1View: ImageView = itemView.findViewById(R.id.specialCornerIcon1View)
        private val specialCornerIcon2View: ImageView = itemView.findViewById(R.id.specialCornerIcon2View)

        private val shimmerView: ShimmerView = itemView.findViewById(R.id.shimmerView)

        private val nightMaskView: View = itemView.findViewById(R.id.nightMaskView)

        init {
            // position is read at click time and reported through onSVIPItemClick.
            itemView.setOnClickListener {
                adapter.listener?.onSVIPItemClick(adapter, itemView, position)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            countdownView.setAutoRelease(adapter.autoReleaseCountdown)
            oriPriceView.paintFlags = oriPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        /**
         * With both badges visible, the mark gets style 2 and the countdown dark style 4. A single
         * badge gets style 1, or dark style 1 for the countdown. With neither visible, the
         * backgrounds are left as they were.
         */
        private fun updateCornerBackground() {
            when {
                markView.isVisible && countdownView.isVisible -> {
                    markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                    countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
                }

                markView.isVisible && countdownView.isGone -> {
                    markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
                }

                markView.isGone && countdownView.isVisible -> {
                    countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_1)
                }
            }
        }

        /**
         * 开始倒计时，结束时通知监听器
         */
        private fun startCountdownOnAttach(duration: Long) {
            // This reads the outer adapter's listener directly. That is the same adapter as the
            // adapter property, because onCreateViewHolder passes this.
            countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {

                override fun onFinished() {
                    listener?.onCountdownFinished()
                }

            })
            countdownView.startCountdown(duration)
        }

        /**
         * view不可见时调用
         */
        fun releaseResources() {
            countdownView.cancelCountdown()
            shimmerView.stopAnimation()
        }

        /**
         * The same three-way decision as in the new-bonus card. Frozen text for exposed items, a
         * live countdown while the real remaining time is positive, and a hide plus
         * onCountdownFinished when only actLeftTime is still positive.
         */
        fun bindCountdown(item: SVIPCardInfo) {
            if (item.needExpose && item.actLeftTime > 0) {
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(item.actLeftTime)
                countdownView.cancelCountdown()
            } else {
                val realLeftTime = item.realActivityLeftTime()
                if (realLeftTime > 0) {
                    countdownView.visibility = View.VISIBLE
                    countdownView.post { startCountdownOnAttach(realLeftTime) }
                } else if (item.actLeftTime > 0) {
                    countdownView.visibility = View.GONE
                    countdownView.cancelCountdown()
                    listener?.onCountdownFinished()
                } else {
                    countdownView.visibility = View.GONE
                    countdownView.cancelCountdown()
                }
            }
            updateCornerBackground()
        }

        fun bind(item: SVIPCardInfo, isNumberAnimationTarget: Boolean) {
            if (readBookControl.isNightMode) {
                nightMaskView.visible()
            } else {
                nightMaskView.gone()
            }

            // subsNotSelected overrides the item's isDefault.
            if (subsNotSelected) {
                contentRootView.isSelected = false
            } else {
                contentRootView.isSelected = item.isDefault
            }

            if (item.avgPriceForDayStr.isNullOrBlank()) {
                avgPriceGroupView.gone()
                avgPriceValueView.text = ""
                avgPricePeriodView.text = ""
            } else {
                avgPriceGroupView.visible()
                avgPriceValueView.text = item.localAvgPrice
                avgPricePeriodView.text = item.avgPricePeriodStr
                if (item.avgPricePeriodStr.isNullOrBlank()) {
                    avgPricePeriodView.gone()
                } else {
                    avgPricePeriodView.visible()
                }
            }

            val price = item.localPrice
            val oriPrice = if (item.originalTitle.isNullOrBlank()) {
                ""
            } else {
                item.localOriginalPrice
            }
            // An empty oriPrice, which is what a blank originalTitle gives, shows the plain price
            // with no strike-through.
            if (oriPrice.isNullOrBlank()) {
                priceView.text = price
                priceView.setScrollEndCallBack(null)
                oriPriceView.gone()
            } else {
                if (isNumberAnimationTarget && AppBizDataManager.canShowAmountAnimation()) {
                    priceView.setRollingText(oriPrice, price)
                    priceView.setScrollEndCallBack(object :
                        RollingTextView.NumberScrollListener {

                        override fun onScrollEnd() {
                            // The shimmer is made visible before it starts, and it starts only
                            // once the price roll has ended.
                            shimmerView.visible()
                            shimmerView.setShimmerImage(R.drawable.recharge_item_shimmer)
                            shimmerView.startAnimation()
                        }

                    })

                    priceView.post { priceView.startScrolling(true) }
                } else {
                    priceView.text = price
                    priceView.setScrollEndCallBack(null)
                }

                oriPriceView.visible()
                oriPriceView.text = oriPrice
            }

            periodView.text = item.pricePeriodStr

            if (item.title.isNullOrBlank()) {
                titleView.gone()
            } else {
                titleView.visible()
                titleView.text = item.title
            }

            val firstRechargeInfo = item.firstRechargeInfo
            // For VIP items the subtitle carries the first-recharge description, with {0} as the
            // current price and {1} as the original. The lower line then always shows the
            // subscription cancellation text.
            if (item.isVip) {
                if (item.isOfferPrice && !firstRechargeInfo?.description.isNullOrBlank()) {
                    val firstRechargeDesc = firstRechargeInfo!!.description!!
                        .replace("{0}", price)
                        .replace("{1}", oriPrice!!)
                    subTitleView.text = firstRechargeDesc
                    subTitleView.visible()
                } else {
                    subTitleView.gone()
                }
                firstRechargeDescView.text =
                    itemView.context.resources.getString(R.string.subscription_cancellation)
                firstRechargeDescView.visible()
            } else {
                if (item.subTitle.isNullOrBlank()) {
                    subTitleView.gone()
                } else {
                    subTitleView.visible()
                    // For non-VIP items, an original price makes localizedSubTitle a format
                    // string. For example, "then %s" with oriPrice "$9.99" gives "then $9.99". A
                    // formatting exception falls back to the raw subTitle.
                    if (oriPrice.isNullOrBlank()) {
                        subTitleView.text = item.subTitle
                    } else if (item.localizedSubTitle.isNullOrBlank()) {
                        subTitleView.text = item.subTitle
                    } else {
                        subTitleView.text = try {
                            String.format(item.localizedSubTitle!!, oriPrice)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            item.subTitle
                        }
                    }
                }

                // The first-recharge line needs both an offer price and non-blank description
                // text; it uses the same {0} and {1} substitution as the VIP subtitle.
                if (item.isOfferPrice && firstRechargeInfo != null) {
                    if (firstRechargeInfo.description.isNullOrBlank()) {
                        firstRechargeDescView.gone()
                    } else {
                        val firstRechargeDesc = firstRechargeInfo.description!!
                            .replace("{0}", price)
                            .replace("{1}", oriPrice!!)
                        firstRechargeDescView.text = firstRechargeDesc
                        firstRechargeDescView.visible()
                    }
                } else {
                    firstRechargeDescView.gone()
                }
            }

            // Evaluated after the subtitle and the first-recharge line are settled, so the divider
            // matches what ended up visible.
            if (subTitleView.isVisible || firstRechargeDescView.isVisible) {
                lineView.visible()
            } else {
                lineView.gone()
            }

            // A seal hides the mark and countdown badges and cancels the countdown. This variant
            // has no percent element inside the seal group.
            if (item.thirdSeal != null) {
                specialCornerGroupView.visible()
                markView.gone()
                countdownView.gone()
                countdownView.cancelCountdown()
                specialCornerDescView.text = item.thirdSeal!!.thirdSealText
                val url1 = item.thirdSeal!!.thirdSealIconList.getOrNull(0)
                if (url1.isNullOrBlank()) {
                    specialCornerIcon1View.gone()
                    specialCornerIcon1View.setImageDrawable(null)
                } else {
                    specialCornerIcon1View.visible()
                    CDImageLoader.enqueue(
                        itemView.context,
                        url1,
                        target = object : Target {
                            override fun onStart(placeholder: Image?) {
                                super.onStart(placeholder)
                            }

                            override fun onSuccess(result: Image) {
                                try {
                                    specialCornerIcon1View.setImageDrawable(
                                        result.asDrawable(specialCornerIcon1View.context.resources)
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onError(error: Image?) {
                                super.onError(error)
                            }
                        }
                    )
                }

                val url2 = item.thirdSeal!!.thirdSealIconList.getOrNull(1)
                if (url2.isNullOrBlank()) {
                    specialCornerIcon2View.gone()
                    specialCornerIcon2View.setImageDrawable(null)
                } else {
                    specialCornerIcon2View.visible()
                    CDImageLoader.enqueue(
                        itemView.context,
                        url2,
                        target = object : Target {
                            override fun onStart(placeholder: Image?) {
                                super.onStart(placeholder)
                            }

                            override fun onSuccess(result: Image) {
                                try {
                                    specialCornerIcon2View.setImageDrawable(
                                        result.asDrawable(specialCornerIcon2View.context.resources)
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onError(error: Image?) {
                                super.onError(error)
                            }
                        }
                    )
                }
            } else {
                specialCornerGroupView.gone()
                specialCornerIcon1View.setImageDrawable(null)
                specialCornerIcon2View.setImageDrawable(null)

                if (item.cornerMarkStr.isNullOrBlank()) {
                    markView.gone()
                } else {
                    markView.visible()
                    markView.text = item.cornerMarkStr
                }

                // Only static text is shown here, and any timer from a previous item is cancelled;
                // ticking starts from bindCountdown on attach.
                if (item.actLeftTime > 0) {
                    countdownView.visible()
                    countdownView.setCountdownText(item.actLeftTime)
                    countdownView.cancelCountdown()
                } else {
                    countdownView.gone()
                    countdownView.cancelCountdown()
                }

                // Called only in the non-seal branch. When sealed, both badges are hidden and no
                // background applies.
                updateCornerBackground()
            }
        }

    }

}
