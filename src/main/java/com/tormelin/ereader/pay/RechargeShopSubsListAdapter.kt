/*
 * Builds the subscription cards of a recharge shop list in a RecyclerView. Each
 * LocalRechargeShopSubsListItem is routed to one of two card holders, or to an empty placeholder,
 * depending on which of svipCardInfo, vipCardInfo or newBonusInfo is set. onBindViewHolder fills
 * prices, texts and corner badges, then clears the item's one-shot isPlayNumberAnimationTarget
 * flag so the price roll plays once per flag. Countdowns start separately in
 * onViewAttachedToWindow and stop, together with the shimmer, in onViewDetachedFromWindow, so only
 * attached cards tick. Clicks and finished countdowns go out through the optional AdapterListener
 * given to setListener.
 */
package com.tormelin.ereader.pay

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

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalRechargeShopSubsListItem
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.widget.RollingTextView
import com.tormelin.ereader.widget.ShimmerView

/**
 * autoReleaseCountdown is handed to each card's SimpleCountdownView through setAutoRelease when
 * the holder is created. Being a val, it is fixed for the adapter's lifetime.
 */
class RechargeShopSubsListAdapter(private val autoReleaseCountdown: Boolean = true) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the list passed to setItems itself, not a copy, so the adapter and the caller share
     * the same item objects; onBindViewHolder writes isPlayNumberAnimationTarget back into them.
     */
    private var items = arrayListOf<LocalRechargeShopSubsListItem>()

    /**
     * A null argument becomes an empty list. notifyDataSetChanged rebinds every visible row, which
     * also replays the price roll for any item whose flag was set again.
     */
    fun setItems(newData: ArrayList<LocalRechargeShopSubsListItem>?) {
        items = newData ?: arrayListOf()
        notifyDataSetChanged()
    }

    private var listener: AdapterListener? = null

    fun setListener(listener: AdapterListener?) {
        this.listener = listener
    }

    /**
     * Returns null for any position outside the list, for example -1 or items.size, because the
     * index exception is caught. Callers treat null as no item.
     */
    fun getItem(position: Int): LocalRechargeShopSubsListItem? {
        return try {
            items[position]
        } catch (e: Exception) {
            null
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Priority follows the order of the checks, so an item with both svipCardInfo and newBonusInfo
     * is type 1. Types 1 and 2 share one layout and holder. -1 covers both an unknown position and
     * an item with none of the three fields set, and it yields an empty view.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) ?: return -1
        return when {
            item.svipCardInfo != null -> 1

            item.vipCardInfo != null -> 2

            item.newBonusInfo != null -> 3

            else -> -1
        }
    }

    /**
     * Each branch needs both the matching holder class and the matching info field, so a holder
     * and item that disagree leave the row untouched. The svip-before-vip order mirrors
     * getItemViewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        if (holder is SVIPCardAdapterViewHolder && item.svipCardInfo != null) {
            holder.bind(item.svipCardInfo, item.isPlayNumberAnimationTarget)
            // The flag is cleared right after the first bind, so a later rebind of the same item
            // (scrolling back, notifyDataSetChanged) shows the final price without rolling again.
            if (item.isPlayNumberAnimationTarget) {
                item.isPlayNumberAnimationTarget = false
            }
        } else if (holder is SVIPCardAdapterViewHolder && item.vipCardInfo != null) {
            holder.bind(item.vipCardInfo, item.isPlayNumberAnimationTarget)
            if (item.isPlayNumberAnimationTarget) {
                item.isPlayNumberAnimationTarget = false
            }
        } else if (holder is NewBonusAdapterViewHolder && item.newBonusInfo != null) {
            holder.bind(item.newBonusInfo, item.isPlayNumberAnimationTarget)
            if (item.isPlayNumberAnimationTarget) {
                item.isPlayNumberAnimationTarget = false
            }
        }
    }

    /**
     * viewType comes from getItemViewType: 1 and 2 inflate the subscription layout, 3 the
     * new-bonus layout, and anything else a plain View with no content. Both card holders receive
     * this adapter so they can reach listener and autoReleaseCountdown.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            1, 2 -> {
                SVIPCardAdapterViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.recharge_shop_subs_svip_list_item, parent, false),
                    this
                )
            }

            3 -> {
                NewBonusAdapterViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.recharge_shop_subs_new_bonus_list_item, parent, false),
                    this
                )
            }

            else -> {
                EmptyViewHolder(View(parent.context))
            }
        }
    }

    /**
     * Countdowns are wired here rather than in onBindViewHolder, so a ticking timer runs only
     * while the card is attached. For a row entering the screen this runs after bind, so
     * bindCountdown's outcome replaces the static countdown text that bind wrote. Each branch
     * returns after the first info it finds.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        when {
            holder is SVIPCardAdapterViewHolder -> {
                // getItem yields null for an out-of-range holder position, and then no countdown
                // is wired.
                val item = getItem(holder.position)?.svipCardInfo
                if (item != null) {
                    holder.bindCountdown(item)
                    return
                }
                // Reached only when svipCardInfo is null, matching the precedence used in binding.
                val item2 = getItem(holder.position)?.vipCardInfo
                if (item2 != null) {
                    holder.bindCountdown(item2)
                    return
                }
            }

            holder is NewBonusAdapterViewHolder -> {
                val item = getItem(holder.position)?.newBonusInfo
                if (item != null) {
                    holder.bindCountdown(item)
                    return
                }
            }
        }
    }

    /**
     * Stops ticking and the shimmer when a card leaves the window, so detached or recycled views
     * do not keep timers running. onViewAttachedToWindow rewires the countdown when the card
     * returns.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        when {
            holder is SVIPCardAdapterViewHolder -> {
                holder.release()
            }

            holder is NewBonusAdapterViewHolder -> {
                holder.release()
            }
        }
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Card for newBonusInfo items (type 3). Unlike the subscription card, it shows coin amounts, a
     * free-gift line, a check-in rule with an inline coin icon and a percent badge, and it reports
     * taps as onItemChildClick.
     */
    inner class NewBonusAdapterViewHolder(itemView: View, var adapter: RechargeShopSubsListAdapter) :
        RecyclerView.ViewHolder(itemView) {

        val contentRootView = itemView.findViewById<View>(R.id.contentRootView)
        val avgPriceGroupView: View = itemView.findViewById(R.id.avgPriceGroupView)
        val avgPriceValueView: TextView = itemView.findViewById(R.id.avgPriceValueView)
        val avgPricePeriodView: TextView = itemView.findViewById(R.id.avgPricePeriodView)
        val priceView: RollingTextView = itemView.findViewById(R.id.priceView)
        val oriPriceView: TextView = itemView.findViewById(R.id.oriPriceView)
        val periodView: TextView = itemView.findViewById(R.id.periodView)
        val coinView: TextView = itemView.findViewById(R.id.coinView)
        val plusView: TextView = itemView.findViewById(R.id.plusView)
        val freeCoinView: TextView = itemView.findViewById(R.id.freeCoinView)
        val descView: TextView = itemView.findViewById(R.id.descView)
        val firstRechargeDescView: TextView = itemView.findViewById(R.id.firstRechargeDescView)
        val lineView: View = itemView.findViewById(R.id.lineView)
        /**
         * Auto-release is set once per holder, from the adapter's constructor argument.
         */
        val countdownView: SimpleCountdownView =
            itemView.findViewById<SimpleCountdownView>(R.id.countdownView).also {
                it.setAutoRelease(adapter.autoReleaseCountdown)
            }
        val markView: TextView = itemView.findViewById(R.id.markView)
        val percentView: TextView = itemView.findViewById(R.id.percentView)

        val specialCornerGroupView: View = itemView.findViewById(R.id.specialCornerGroupView)
        val specialCornerDescView: TextView = itemView.findViewById(R.id.specialCornerDescView)
        val specialCornerIcon1View: ImageView = itemView.findViewById(R.id.specialCornerIcon1View)
        val specialCornerIcon2View: ImageView = itemView.findViewById(R.id.specialCornerIcon2View)
        val specialCornerPercentView: TextView =
            itemView.findViewById(R.id.specialCornerPercentView)

        val shimmerView: ShimmerView = itemView.findViewById(R.id.shimmerView)

        init {
            itemView.setOnClickListener {
                // position is read at tap time, so it reflects the holder's current binding rather
                // than the one at creation.
                adapter.listener?.onItemChildClick(adapter, itemView, position)
            }
            // The strike-through flag is set once here and kept across rebinds; bind only changes
            // the text and visibility of oriPriceView.
            oriPriceView.paintFlags = oriPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        /**
         * Only VISIBLE and GONE are matched, so a badge left INVISIBLE matches no branch, and with
         * all three badges gone nothing changes. When several badges show, the first shown of
         * percent, mark and countdown takes style_2, the last takes dark style_4, and a middle
         * mark takes dark style_3. A lone badge takes style_1, or dark style_1 for the countdown.
         * For example, with percent gone and mark and countdown visible, the mark gets style_2 and
         * the countdown dark style_4.
         */
        private fun updateCornerBackground() {
            // Pick the corner backgrounds according to which corner badges are shown
            if (percentView.isVisible && markView.isVisible && countdownView.isVisible) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_3)
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.isVisible && markView.isVisible && countdownView.isGone) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.isVisible && markView.isGone && countdownView.isVisible) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.isGone && markView.isVisible && countdownView.isVisible) {
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.isVisible && markView.isGone && countdownView.isGone) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            } else if (percentView.isGone && markView.isVisible && countdownView.isGone) {
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            } else if (percentView.isGone && markView.isGone && countdownView.isVisible) {
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_1)
            }
        }

        /**
         * Called on detach. cancelCountdown stops the ticking started by bindCountdown, and
         * stopAnimation stops a shimmer started when the price roll ended.
         */
        fun release() {
            countdownView.cancelCountdown()

            shimmerView.stopAnimation()
        }

        /**
         * Four outcomes. With needExpose and actLeftTime > 0, actLeftTime is shown as fixed text
         * and ticking stops. Otherwise a positive realActivityLeftTime() starts a live countdown
         * whose end notifies the listener. If that is not positive but actLeftTime still is, the
         * badge hides and onCountdownFinished fires at once. With neither positive, the badge just
         * hides. Backgrounds are recomputed last because countdown visibility may have changed.
         */
        fun bindCountdown(item: DailyCoinsBundleBCardInfo) {
            if (item.needExpose && item.actLeftTime > 0) {
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(item.actLeftTime)
                countdownView.cancelCountdown()
            } else {
                val countdownMillis = item.realActivityLeftTime()
                if (countdownMillis > 0) {
                    countdownView.visibility = View.VISIBLE
                    countdownView.setOnCountdownListener(object :
                        SimpleCountdownView.OnCountdownListener {
                        override fun onFinished() {
                            adapter.listener?.onCountdownFinished()
                        }
                    })
                    countdownView.startCountdown(countdownMillis)
                } else if (item.actLeftTime > 0) {
                    countdownView.visibility = View.GONE
                    countdownView.cancelCountdown()
                    adapter.listener?.onCountdownFinished()
                } else {
                    countdownView.visibility = View.GONE
                    countdownView.cancelCountdown()
                }
            }
            updateCornerBackground()
        }

        /**
         * Every view is written in both branches of each condition, either shown and set or hidden
         * and cleared, because holders are recycled and would otherwise keep the previous item's
         * state. isPlayNumberAnimationTarget is the item's flag as read before onBindViewHolder
         * clears it.
         */
        fun bind(item: DailyCoinsBundleBCardInfo, isPlayNumberAnimationTarget: Boolean) {
            contentRootView.isSelected = item.isDefault

            // The average price group is keyed on avgPriceForDayStr but displays localAvgPrice.
            // The period part is hidden separately when its own string is blank.
            if (!item.avgPriceForDayStr.isNullOrBlank()) {
                avgPriceGroupView.visible()
                avgPriceValueView.text = item.localAvgPrice
                avgPricePeriodView.text = item.avgPricePeriodStr

                if (!item.avgPricePeriodStr.isNullOrBlank()) {
                    avgPricePeriodView.visible()
                } else {
                    avgPricePeriodView.gone()
                }
            } else {
                avgPriceGroupView.gone()
                avgPriceValueView.text = ""
                avgPricePeriodView.text = ""
            }

            //1、有特惠价:{原价显示删除线,特惠价}
            //2、无特惠价：{原价}
            val price = item.localPrice
            // originalPrice is the empty string unless originalTitle is set. It drives the
            // strike-through price, the roll animation and the {1} in the first-recharge
            // description below.
            val originalPrice =
                if (item.originalTitle.isNullOrBlank()) "" else item.localOriginalPrice
            if (!originalPrice.isNullOrBlank()) {
                // The roll runs from the original price to the current price, and the shimmer
                // starts only when the roll ends. Every non-rolling path clears the scroll-end
                // callback, so a callback left from an earlier item on this recycled holder cannot
                // start the shimmer.
                if (isPlayNumberAnimationTarget && AppBizDataManager.canShowAmountAnimation()) {
                    priceView.setRollingText(originalPrice, price)
                    priceView.setScrollEndCallBack(object :
                        RollingTextView.NumberScrollListener {
                        override fun onScrollEnd() {
                            shimmerView.setShimmerImage(R.drawable.recharge_item_shimmer)
                            shimmerView.startAnimation()
                        }
                    })
                    priceView.startRolling(
                        true
                    )
                } else {
                    priceView.text = price
                    priceView.setScrollEndCallBack(null)
                }
                oriPriceView.visible()
                oriPriceView.text = originalPrice
            } else {
                priceView.text = price
                priceView.setScrollEndCallBack(null)
                oriPriceView.gone()
            }

            periodView.text = item.pricePeriodStr

            coinView.text = item.atOnceGetMoneyStr

            if (!item.atOnceGetGiftStr.isNullOrBlank()) {
                plusView.visible()
                freeCoinView.visible()
                freeCoinView.text = item.atOnceGetGiftStr
            } else {
                plusView.gone()
                freeCoinView.gone()
            }

            // The rule text is loaded with canSignDays as its format argument; its {0} placeholder
            // is then filled by hand with the gift text.
            if (!item.finalMonthGetGiftStr.isNullOrBlank()) {
                descView.visible()
                val str = itemView.context.resources.getString(R.string.check_in_get_coin_rule,
                    item.canSignDays)

                // Replace {0} with the gift text and put a coin icon in front of it
                val markIndex = str.indexOf("{0}")
                // markIndex is taken from the string before replacement and still fits afterwards,
                // since the text before the first {0} is unchanged. Two spaces go in at markIndex,
                // the icon covers the second one, and a space follows it. For example, "Get {0}
                // now" gives markIndex 4 and "Get 50 now"; after the inserts, index 4 is a space,
                // 5 the icon, 6 a space, and 7 starts "50". The exclusive span does not grow over
                // the space inserted at its end.
                if (markIndex != -1) {
                    try {
                        val replace = str.replace("{0}", item.finalMonthGetGiftStr)

                        val spannableStringBuilder = SpannableStringBuilder(replace)
                        val drawable =
                            itemView.context.resources.getDrawable(R.drawable.recharge_shop_icon_free_coin_small)
                        drawable.setBounds(
                            0,
                            0,
                            drawable.intrinsicWidth,
                            drawable.intrinsicHeight
                        )
                        val span = ImageSpan(drawable, ImageSpan.ALIGN_CENTER)
                        spannableStringBuilder.insert(markIndex, "  ")
                        spannableStringBuilder.setSpan(
                            span,
                            markIndex + 1,
                            markIndex + 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        //插入一个空格 用于区别文案与icon
                        spannableStringBuilder.insert(markIndex + 2, " ")

                        descView.text = spannableStringBuilder
                    } catch (e: Exception) {
                        // On any failure the raw resource string is shown, with {0} left in it.
                        descView.text = str
                    }
                } else {
                    descView.text = str
                }
            } else {
                descView.gone()
            }

            // Shown only for an offer price. {0} becomes the current price and {1} the original
            // price, which is empty when there is no originalTitle.
            val description = item.firstRechargeInfo?.description
            if (item.isOfferPrice && !description.isNullOrBlank()) {
                val descriptionStr =
                    description.replace("{0}", price)
                        .replace("{1}", originalPrice)
                firstRechargeDescView.text = descriptionStr
                firstRechargeDescView.visible()
            } else {
                firstRechargeDescView.gone()
            }

            // The divider depends on both text views being decided above, so this check must stay
            // after them.
            if (descView.isVisible || firstRechargeDescView.isVisible) {
                lineView.visible()
            } else {
                lineView.gone()
            }

            // A thirdSeal replaces every regular corner badge with the special group. The
            // countdown is hidden and cancelled here, and updateCornerBackground is skipped
            // because the regular badges are all gone.
            if (null != item.thirdSeal) {
                specialCornerGroupView.visible()
                percentView.gone()
                markView.gone()
                countdownView.gone()
                countdownView.cancelCountdown()
                specialCornerDescView.text = item.thirdSeal.thirdSealText

                // Up to two icons come from the first two list entries. getOrNull hides an icon
                // when the list is shorter, and clearing the drawable stops a recycled view from
                // showing the previous item's image.
                val thirdSealIconUrl1 =
                    item.thirdSeal.thirdSealIconList.getOrNull(0)
                if (!thirdSealIconUrl1.isNullOrBlank()) {
                    specialCornerIcon1View.visible()
                    specialCornerIcon1View.loadImage(thirdSealIconUrl1)
                } else {
                    specialCornerIcon1View.gone()
                    specialCornerIcon1View.setImageDrawable(null)
                }
                val thirdSealIconUrl2 =
                    item.thirdSeal.thirdSealIconList.getOrNull(1)
                if (!thirdSealIconUrl2.isNullOrBlank()) {
                    specialCornerIcon2View.visible()
                    specialCornerIcon2View.loadImage(thirdSealIconUrl2)
                } else {
                    specialCornerIcon2View.gone()
                    specialCornerIcon2View.setImageDrawable(null)
                }

                if (!item.extPercent.isNullOrBlank()) {
                    specialCornerPercentView.visible()
                    specialCornerPercentView.text = item.extPercent
                } else {
                    specialCornerPercentView.gone()
                }
            } else {
                // Icons are cleared even though the group is hidden, so a later thirdSeal item
                // without icons cannot inherit them.
                specialCornerGroupView.gone()
                specialCornerIcon1View.setImageDrawable(null)
                specialCornerIcon2View.setImageDrawable(null)

                if (!item.extPercent.isNullOrBlank()) {
                    percentView.visible()
                    percentView.text = item.extPercent
                } else {
                    percentView.gone()
                }
                if (!item.cornerMarkStr.isNullOrBlank()) {
                    markView.visible()
                    markView.text = item.cornerMarkStr
                } else {
                    markView.gone()
                }
                // bind only shows actLeftTime as static text; bindCountdown decides on live
                // ticking when the view is attached.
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
     * Card for svipCardInfo and vipCardInfo items (types 1 and 2). It has title and subtitle lines
     * instead of coin texts, only mark and countdown as regular badges and no percent text, and it
     * reports taps as onItemClick.
     */
    inner class SVIPCardAdapterViewHolder(itemView: View, var adapter: RechargeShopSubsListAdapter) :
        RecyclerView.ViewHolder(itemView) {

        val contentRootView = itemView.findViewById<View>(R.id.contentRootView)
        val avgPriceGroupView: View = itemView.findViewById(R.id.avgPriceGroupView)
        val avgPriceValueView: TextView = itemView.findViewById(R.id.avgPriceValueView)
        val avgPricePeriodView: TextView = itemView.findViewById(R.id.avgPricePeriodView)
        val priceView: RollingTextView = itemView.findViewById(R.id.priceView)
        val oriPriceView: TextView = itemView.findViewById(R.id.oriPriceView)
        val periodView: TextView = itemView.findViewById(R.id.periodView)
        val titleView: TextView = itemView.findViewById(R.id.titleView)
        val subTitleView: TextView = itemView.findViewById(R.id.subTitleView)
        val firstRechargeDescView: TextView = itemView.findViewById(R.id.firstRechargeDescView)
        val lineView: View = itemView.findViewById(R.id.lineView)
        val countdownView: SimpleCountdownView =
            itemView.findViewById<SimpleCountdownView>(R.id.countdownView).also {
                it.setAutoRelease(adapter.autoReleaseCountdown)
            }
        val markView: TextView = itemView.findViewById(R.id.markView)

        val specialCornerGroupView: View = itemView.findViewById(R.id.specialCornerGroupView)
        val specialCornerDescView: TextView = itemView.findViewById(R.id.specialCornerDescView)
        val specialCornerIcon1View: ImageView = itemView.findViewById(R.id.specialCornerIcon1View)
        val specialCornerIcon2View: ImageView = itemView.findViewById(R.id.specialCornerIcon2View)

        val shimmerView: ShimmerView = itemView.findViewById(R.id.shimmerView)

        init {
            itemView.setOnClickListener {
                adapter.listener?.onItemClick(adapter, itemView, position)
            }
            oriPriceView.paintFlags = oriPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        /**
         * Same scheme as the bonus card with two badges. Both shown gives the mark style_2 and the
         * countdown dark style_4. A single badge takes style_1, or dark style_1 for the countdown.
         * None shown, or an INVISIBLE badge, changes nothing.
         */
        private fun updateCornerBackground() {
            // Pick the corner backgrounds according to which corner badges are shown
            if (markView.isVisible && countdownView.isVisible) {
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (markView.isVisible && countdownView.isGone) {
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            } else if (markView.isGone && countdownView.isVisible) {
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_1)
            }
        }

        fun release() {
            countdownView.cancelCountdown()

            shimmerView.stopAnimation()
        }

        /**
         * Same four-way logic as the bonus card's bindCountdown. listener here is the adapter's
         * own field, reached through the inner class. It is the same object as adapter.listener,
         * since the holder is created with this adapter.
         */
        fun bindCountdown(item: SVIPCardInfo) {
            if (item.needExpose && item.actLeftTime > 0) {
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(item.actLeftTime)
                countdownView.cancelCountdown()
            } else {
                val countdownMillis = item.realActivityLeftTime()
                if (countdownMillis > 0) {
                    countdownView.visibility = View.VISIBLE
                    countdownView.setOnCountdownListener(object :
                        SimpleCountdownView.OnCountdownListener {
                        override fun onFinished() {
                            listener?.onCountdownFinished()
                        }
                    })
                    countdownView.startCountdown(countdownMillis)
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

        /**
         * Follows the bonus card's recycling rule: every view is set or cleared in each branch.
         * The subtitle and first-recharge lines depend on isVip, subTitle and isOfferPrice, as
         * traced below.
         */
        fun bind(item: SVIPCardInfo, isPlayNumberAnimationTarget: Boolean) {
            contentRootView.isSelected = item.isDefault

            if (!item.avgPriceForDayStr.isNullOrBlank()) {
                avgPriceGroupView.visible()
                avgPriceValueView.text = item.localAvgPrice
                avgPricePeriodView.text = item.avgPricePeriodStr

                if (!item.avgPricePeriodStr.isNullOrBlank()) {
                    avgPricePeriodView.visible()
                } else {
                    avgPricePeriodView.gone()
                }
            } else {
                avgPriceGroupView.gone()
                avgPriceValueView.text = ""
                avgPricePeriodView.text = ""
            }

            //1、有特惠价:{原价显示删除线,特惠价}
            //2、无特惠价：{原价}
            val price = item.localPrice
            val originalPrice =
                if (item.originalTitle.isNullOrBlank()) "" else item.localOriginalPrice
            if (!originalPrice.isNullOrBlank()) {
                if (isPlayNumberAnimationTarget && AppBizDataManager.canShowAmountAnimation()) {
                    priceView.setRollingText(originalPrice, price)
                    priceView.setScrollEndCallBack(object :
                        RollingTextView.NumberScrollListener {
                        override fun onScrollEnd() {
                            // This card also makes the shimmer view visible before starting it.
                            shimmerView.visible()
                            shimmerView.setShimmerImage(R.drawable.recharge_item_shimmer)
                            shimmerView.startAnimation()
                        }
                    })
                    priceView.startRolling(
                        true
                    )
                } else {
                    priceView.text = price
                    priceView.setScrollEndCallBack(null)
                }
                oriPriceView.visible()
                oriPriceView.text = originalPrice
            } else {
                priceView.text = price
                priceView.setScrollEndCallBack(null)
                oriPriceView.gone()
            }

            periodView.text = item.pricePeriodStr

            if (!item.title.isNullOrBlank()) {
                titleView.visible()
                titleView.text = item.title
            } else {
                titleView.gone()
            }

            // For VIP items the first-recharge description moves into the subtitle line, and the
            // bottom line always shows the fixed subscription_cancellation text, so the divider
            // below is always shown.
            if (item.isVip) {
                //首充优惠价文案
                val description = item.firstRechargeInfo?.description
                if (item.isOfferPrice && !description.isNullOrBlank()) {
                    val descriptionStr = description.replace("{0}", price)
                        .replace("{1}", originalPrice)
                    subTitleView.text = descriptionStr
                    subTitleView.visible()
                } else {
                    subTitleView.gone()
                }
                firstRechargeDescView.text =
                    itemView.context.resources.getString(R.string.subscription_cancellation)
                firstRechargeDescView.visible()
            } else if (!item.subTitle.isNullOrBlank()) {
                subTitleView.visible()
                //有初始价的情况下展示优惠
                if (!originalPrice.isNullOrBlank()) {
                    // localizedSubTitle is a format string that takes the original price; for
                    // example, "Was %s" with "$9.99" gives "Was $9.99". A format exception falls
                    // back to the plain subTitle, which is also used when there is no original
                    // price.
                    if (!item.localizedSubTitle.isNullOrBlank()) {
                        subTitleView.text = try {
                            String.format(item.localizedSubTitle, originalPrice)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            item.subTitle
                        }
                    } else {
                        subTitleView.text = item.subTitle
                    }
                } else {
                    subTitleView.text = item.subTitle
                }

                //首充优惠价文案
                val description = item.firstRechargeInfo?.description
                if (item.isOfferPrice && !description.isNullOrBlank()) {
                    val descriptionStr = description.replace("{0}", price)
                        .replace("{1}", originalPrice)
                    firstRechargeDescView.text = descriptionStr
                    firstRechargeDescView.visible()
                } else {
                    firstRechargeDescView.gone()
                }
            } else {
                // With neither isVip nor a subTitle, the subtitle hides and only the
                // first-recharge description can show.
                subTitleView.gone()
                //首充优惠价文案
                val description = item.firstRechargeInfo?.description
                if (item.isOfferPrice && !description.isNullOrBlank()) {
                    val descriptionStr = description.replace("{0}", price)
                        .replace("{1}", originalPrice)
                    firstRechargeDescView.text = descriptionStr
                    firstRechargeDescView.visible()
                } else {
                    firstRechargeDescView.gone()
                }
            }

            if (firstRechargeDescView.isVisible || subTitleView.isVisible) {
                lineView.visible()
            } else {
                lineView.gone()
            }

            // As in the bonus card, a thirdSeal hides the regular mark and countdown, but this
            // card shows no percent text inside the special group.
            if (null != item.thirdSeal) {
                specialCornerGroupView.visible()
                markView.gone()
                countdownView.gone()
                countdownView.cancelCountdown()
                specialCornerDescView.text = item.thirdSeal.thirdSealText

                val thirdSealIconUrl1 =
                    item.thirdSeal.thirdSealIconList.getOrNull(0)
                if (!thirdSealIconUrl1.isNullOrBlank()) {
                    specialCornerIcon1View.visible()
                    specialCornerIcon1View.loadImage(thirdSealIconUrl1)
                } else {
                    specialCornerIcon1View.gone()
                    specialCornerIcon1View.setImageDrawable(null)
                }
                val thirdSealIconUrl2 =
                    item.thirdSeal.thirdSealIconList.getOrNull(1)
                if (!thirdSealIconUrl2.isNullOrBlank()) {
                    specialCornerIcon2View.visible()
                    specialCornerIcon2View.loadImage(thirdSealIconUrl2)
                } else {
                    specialCornerIcon2View.gone()
                    specialCornerIcon2View.setImageDrawable(null)
                }
            } else {
                specialCornerGroupView.gone()
                specialCornerIcon1View.setImageDrawable(null)
                specialCornerIcon2View.setImageDrawable(null)

                if (!item.cornerMarkStr.isNullOrBlank()) {
                    markView.visible()
                    markView.text = item.cornerMarkStr
                } else {
                    markView.gone()
                }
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
     * Callbacks to whatever hosts the list. The adapter calls them only when a listener has been
     * set.
     */
    interface AdapterListener {

        /**
         * Sent by subscription cards on tap, with the holder's position.
         */
        fun onItemClick(adapter: RechargeShopSubsListAdapter, parent: View, position: Int)

        /**
         * Sent by new-bonus cards on tap, with the holder's position.
         */
        fun onItemChildClick(adapter: RechargeShopSubsListAdapter, parent: View, position: Int)

        /**
         * Sent when a live countdown finishes, or at attach time when realActivityLeftTime() is no
         * longer positive while actLeftTime still is.
         */
        fun onCountdownFinished()
    }

    /**
     * Placeholder for view type -1 and for items with no card info; it holds a bare View and binds
     * nothing.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
