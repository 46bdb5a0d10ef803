/*
 * Renders a mixed list of recharge offers in a RecyclerView. Each row is a subscription card
 * (svipCardInfo or vipCardInfo), a bundle card (newBonusInfo) or a plain coin pack (coinShopItem),
 * and each kind maps to its own view type, layout and inner view holder. setData replaces the
 * whole list and redraws it, and a row click goes to the optional AdapterListener along with that
 * row's adapter position. A one-shot price roll is armed by enablePlayNumberAnimation, which
 * rebinds the first flagged row; onBindViewHolder then clears both the adapter flag and the item
 * flag, so at most one roll plays per arming. Shimmer started when a roll ends is stopped when a
 * card view is detached from the window.
 */
package com.tormelin.ereader.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil3.Image
import coil3.asDrawable
import coil3.target.Target

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalRechargeShopActivityZoneListItem
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.widget.LinearColorTextView
import com.tormelin.ereader.widget.RollingTextView
import com.tormelin.ereader.widget.ShimmerView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * The holders are inner classes, so they can read colorStart and colorEnd and call back through
 * the adapter they are given.
 */
class ReadPagePayHintDActivityZoneListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each callback receives this adapter, the clicked row view and the holder's adapter position
     * at click time. Which method fires depends only on the holder class, so svip and vip cards
     * both report through onSvipCardClick.
     */
    interface AdapterListener {
        fun onCoinClick(adapter: ReadPagePayHintDActivityZoneListAdapter, view: View, position: Int)
        fun onSvipCardClick(adapter: ReadPagePayHintDActivityZoneListAdapter, view: View, position: Int)
        fun onNewBonusClick(adapter: ReadPagePayHintDActivityZoneListAdapter, view: View, position: Int)
    }

    /**
     * Optional. When it is null, a click still reaches the analytics helper; only the callback is
     * skipped.
     */
    var listener: AdapterListener? = null

    /**
     * Backing list for every position lookup. setData stores the caller's list itself, so the
     * caller and the adapter share one list, and edits to it are only redrawn after a notify call.
     */
    var items: ArrayList<LocalRechargeShopActivityZoneListItem> = arrayListOf()

    /**
     * A null argument becomes a fresh empty list. Every call redraws all rows with
     * notifyDataSetChanged, because no per-item diff is computed.
     */
    fun setData(newData: ArrayList<LocalRechargeShopActivityZoneListItem>?) {
        items = if (newData != null) {
            newData
        } else {
            arrayListOf()
        }
        notifyDataSetChanged()
    }

    /**
     * Adapter-wide arming flag for the price roll. enablePlayNumberAnimation sets it, and
     * onBindViewHolder clears it as soon as one flagged card plays the roll.
     */
    var playNumberAnimation = false

    /**
     * Arms the roll and rebinds only the first item whose isPlayNumberAnimationTarget is true; the
     * early return ends the scan there. If no item is flagged, nothing is redrawn but the flag
     * stays set, so the next bind of a flagged card plays the roll.
     */
    fun enablePlayNumberAnimation() {
        playNumberAnimation = true
        items.forEachIndexed { index, item ->
            if (item.isPlayNumberAnimationTarget) {
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Returns null instead of throwing for an out-of-range position such as -1 or items.size. This
     * lets getItemViewType and onBindViewHolder bail out without special checks.
     */
    fun getItem(position: Int): LocalRechargeShopActivityZoneListItem? {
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
     * The first non-null info wins, in the fixed order svip, vip, newBonus, coin, so an item
     * holding both svipCardInfo and coinShopItem gets type 1. -1 marks a bad position or an item
     * with no usable info, and onCreateViewHolder turns it into an empty view.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) ?: return -1
        return when {
            item.svipCardInfo != null -> 1
            item.vipCardInfo != null -> 2
            item.newBonusInfo != null -> 3
            item.coinShopItem != null -> 4
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Choose the correct layout based on the type
        return when (viewType) {
            // Types 1 and 2 share one layout and one holder class. onBindViewHolder passes
            // vipCardInfo to the same bind overload that takes an SVIPCardInfo.
            1, 2 -> {
                val rootView = LayoutInflater.from(parent.context).inflate(
                    R.layout.read_page_pay_hint_d_activity_zone_svip_item,
                    parent,
                    false
                )
                SVIPCardAdapterViewHolder(rootView, this)
            }

            3 -> {
                val rootView = LayoutInflater.from(parent.context).inflate(
                    R.layout.read_page_pay_hint_d_activity_zone_new_bonus_item,
                    parent,
                    false
                )
                NewBonusAdapterViewHolder(rootView, this)
            }

            4 -> {
                val rootView = LayoutInflater.from(parent.context).inflate(
                    R.layout.read_page_pay_hint_d_activity_zone_coin_item,
                    parent,
                    false
                )
                CoinAdapterViewHolder(rootView, this)
            }

            else -> {
                // Any other type, including -1, gets a bare View with no content. No branch in
                // onBindViewHolder matches this holder, so the row stays blank.
                val rootView = View(parent.context)
                EmptyViewHolder(rootView)
            }
        }
    }

    /**
     * The pair of colors handed to LinearColorTextView.setTextColors for the subscription title
     * and the bundle coin texts. They live on the adapter so all inner holders share them.
     */
    private val colorStart = Color.parseColor("#a24d00")
    private val colorEnd = Color.parseColor("#602e00")

    /**
     * Each branch checks both the holder class and the matching info field, so a bind runs only
     * when the holder's layout fits the item's data. An item missing from the list returns before
     * any view is touched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        when {
            holder is SVIPCardAdapterViewHolder && item.svipCardInfo != null -> {
                // The roll plays only when the item is flagged and the adapter is armed. For
                // example, after enablePlayNumberAnimation the flagged row 2 binds with true and
                // both flags are cleared; a later rebind of row 2 from scrolling shows the final
                // price without rolling.
                val playAnimation =
                    item.isPlayNumberAnimationTarget && playNumberAnimation
                holder.bind(item.svipCardInfo, playAnimation)
                // Both flags are reset right after the first bind that plays, so one arming yields
                // one roll. The return only skips the remaining when check, since nothing follows
                // it.
                if (playAnimation) {
                    item.isPlayNumberAnimationTarget = false
                    this.playNumberAnimation = false
                    return
                }
            }

            // Same one-shot consumption as the svip branch, this time fed with the vip card data.
            holder is SVIPCardAdapterViewHolder && item.vipCardInfo != null -> {
                val playAnimation =
                    item.isPlayNumberAnimationTarget && playNumberAnimation
                holder.bind(item.vipCardInfo, playAnimation)
                if (playAnimation) {
                    item.isPlayNumberAnimationTarget = false
                    this.playNumberAnimation = false
                    return
                }
            }

            // Bundle rows follow the same one-shot rule and pass the flag into the bundle bind.
            holder is NewBonusAdapterViewHolder && item.newBonusInfo != null -> {
                val playAnimation =
                    item.isPlayNumberAnimationTarget && playNumberAnimation
                holder.bind(item.newBonusInfo, playAnimation)
                if (playAnimation) {
                    item.isPlayNumberAnimationTarget = false
                    this.playNumberAnimation = false
                    return
                }
            }

            // Coin packs have no roll, so binding one never consumes the arming flags.
            holder is CoinAdapterViewHolder && item.coinShopItem != null -> {
                holder.bind(item.coinShopItem)
            }
        }
    }

    /**
     * Only defers to the base class; no holder starts any work on attach.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    /**
     * The shimmer started by a roll's end callback is stopped here when the card leaves the
     * window. Coin holders have no shimmer to stop.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is SVIPCardAdapterViewHolder) {
            holder.stopShimmer()
        } else if (holder is NewBonusAdapterViewHolder) {
            holder.stopShimmer()
        }
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Holder for type -1 and any unknown type; nothing is ever bound to it.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Shows one subscription card and is used for both svip and vip items. The adapter it receives
     * is kept so the click listener can pass it on to AdapterListener.
     */
    inner class SVIPCardAdapterViewHolder(itemView: View, adapter: ReadPagePayHintDActivityZoneListAdapter) :
        RecyclerView.ViewHolder(itemView) {
        var adapter: ReadPagePayHintDActivityZoneListAdapter = adapter

        /**
         * This init block runs before the view lookups below, which works because the listener
         * uses only itemView. A click first calls the listener with the current adapter position,
         * then notifies the analytics helper with the clicked view.
         */
        init {
            itemView.setOnClickListener {
                this.adapter.listener?.onSvipCardClick(this.adapter, itemView, position)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        /**
         * Looked up once per holder after the first init block. Every id must exist in the svip
         * layout, because assigning a missing lookup to these non-null properties throws during
         * construction.
         */
        val contentRootView: View = itemView.findViewById(R.id.contentRootView)
        val avgPriceGroupView: View = itemView.findViewById(R.id.avgPriceGroupView)
        val avgPriceValueView: TextView = itemView.findViewById(R.id.avgPriceValueView)
        val avgPricePeriodView: TextView = itemView.findViewById(R.id.avgPricePeriodView)
        val priceView: RollingTextView = itemView.findViewById(R.id.priceView)
        val oriPriceView: TextView = itemView.findViewById(R.id.oriPriceView)
        val periodView: TextView = itemView.findViewById(R.id.periodView)
        val titleView: LinearColorTextView = itemView.findViewById(R.id.titleView)
        val subTitleView: TextView = itemView.findViewById(R.id.subTitleView)
        val firstRechargeDescView: TextView = itemView.findViewById(R.id.firstRechargeDescView)
        val lineView: View = itemView.findViewById(R.id.lineView)
        val markView: TextView = itemView.findViewById(R.id.markView)
        val specialCornerGroupView: View = itemView.findViewById(R.id.specialCornerGroupView)
        val specialCornerDescView: TextView = itemView.findViewById(R.id.specialCornerDescView)
        val specialCornerIcon1View: ImageView = itemView.findViewById(R.id.specialCornerIcon1View)
        val specialCornerIcon2View: ImageView = itemView.findViewById(R.id.specialCornerIcon2View)
        val shimmerView: ShimmerView = itemView.findViewById(R.id.shimmerView)

        /**
         * Runs after the lookups. It sets the title colors and turns on strike-through for the
         * original price once per holder, so bind never has to repeat it.
         */
        init {
            titleView.setTextColors(colorStart, colorEnd)
            oriPriceView.paintFlags = oriPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        /**
         * Called from onViewDetachedFromWindow to halt the shimmer once the card is off the
         * window.
         */
        fun stopShimmer() {
            shimmerView.stopAnimation()
        }

        /**
         * Writes every view on each call, in both the shown and the hidden cases, because holders
         * are recycled and text or images from the previous card would otherwise remain.
         */
        fun bind(item: SVIPCardInfo, playNumberAnimation: Boolean) {
            contentRootView.isSelected = item.isDefault
            // Visibility of the average-price group depends on avgPriceForDayStr, while its texts
            // come from localAvgPrice and avgPricePeriodStr. The period label also hides on its
            // own when it is blank.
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
            // oriPrice is the localized original price only when originalTitle has text; otherwise
            // it is empty. For example, a blank originalTitle gives oriPrice "", which shows the
            // plain price, hides the struck-through price and disables the roll.
            val price = item.localPrice
            val oriPrice = if (item.originalTitle.isNullOrBlank()) {
                ""
            } else {
                item.localOriginalPrice
            }
            if (oriPrice.isNullOrBlank()) {
                priceView.text = price
                // Drops any end-of-scroll callback left behind by an earlier bind of this recycled
                // holder.
                priceView.setScrollEndCallBack(null)
                oriPriceView.gone()
            } else {
                // The roll needs both the caller's flag and the global AppBizDataManager switch.
                // It counts from oriPrice down to price, and its end callback shows the shimmer
                // view, sets its image and starts it. setRolling is posted, so it runs on a later
                // main-thread turn, after this bind has returned.
                if (playNumberAnimation && AppBizDataManager.canShowAmountAnimation()) {
                    priceView.setNumbers(oriPrice, price)
                    priceView.setScrollEndCallBack(object :
                        RollingTextView.NumberScrollListener {
                        override fun onScrollEnd() {
                            shimmerView.visible()
                            shimmerView.setShimmerImage(R.drawable.recharge_item_shimmer)
                            shimmerView.startAnimation()
                        }
                    })
                    priceView.post { priceView.setRolling(true) }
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
            // For vip items, the subtitle slot shows the first-recharge text and the lower line
            // shows the cancellation string. For other items, the subtitle comes from the item and
            // the lower line holds the first-recharge text.
            if (item.isVip) {
                if (item.isOfferPrice && item.firstRechargeInfo != null && !item.firstRechargeInfo!!.description.isNullOrBlank()) {
                    // The description template gets {0} replaced by the current price and {1} by
                    // the original price, which is empty when none applies. For example, "{0} now,
                    // was {1}" with 4.99 and 9.99 becomes "4.99 now, was 9.99".
                    val text = item.firstRechargeInfo!!.description
                        .replace("{0}", price)
                        .replace("{1}", oriPrice.orEmpty())
                    subTitleView.text = text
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
                    // localizedSubTitle is a format string that takes oriPrice as its first
                    // argument; for example, "Save on %s" with 9.99 gives "Save on 9.99". It is
                    // used only when both values have text, and a formatting exception falls back
                    // to the raw subTitle.
                    if (oriPrice.isNullOrBlank() || item.localizedSubTitle.isNullOrBlank()) {
                        subTitleView.text = item.subTitle
                    } else {
                        try {
                            subTitleView.text =
                                String.format(item.localizedSubTitle ?: "", oriPrice)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            subTitleView.text = item.subTitle
                        }
                    }
                }
                if (item.isOfferPrice && item.firstRechargeInfo != null && !item.firstRechargeInfo!!.description.isNullOrBlank()) {
                    val text = item.firstRechargeInfo!!.description
                        .replace("{0}", price)
                        .replace("{1}", oriPrice.orEmpty())
                    firstRechargeDescView.text = text
                    firstRechargeDescView.visible()
                } else {
                    firstRechargeDescView.gone()
                }
            }
            // The divider shows when either text line below it is visible, so this check must come
            // after both of their visibilities are set above.
            if (subTitleView.visibility == View.VISIBLE || firstRechargeDescView.visibility == View.VISIBLE) {
                lineView.visible()
            } else {
                lineView.gone()
            }
            // A thirdSeal replaces the simple corner mark. The seal group shows its text and up to
            // two icons taken from indexes 0 and 1 of thirdSealIconList; a missing or blank URL
            // hides its icon view, and any further entries are not shown.
            if (item.thirdSeal != null) {
                specialCornerGroupView.visible()
                markView.gone()
                specialCornerDescView.text = item.thirdSeal.thirdSealText
                val icon1Url = item.thirdSeal.thirdSealIconList.getOrNull(0)
                if (icon1Url.isNullOrBlank()) {
                    specialCornerIcon1View.gone()
                    specialCornerIcon1View.setImageDrawable(null)
                } else {
                    specialCornerIcon1View.visible()
                    // The icon loads asynchronously through CDImageLoader. The target sets the
                    // drawable on success, while its start and error handlers only call the
                    // default Target methods, so an error leaves the view unchanged.
                    CDImageLoader.enqueue(
                        itemView.context,
                        icon1Url,
                        false,
                        true,
                        null,
                        object : Target {
                            override fun onStart(placeholder: Image?) {
                                super.onStart(placeholder)
                            }

                            // Converts coil's Image into a drawable using the view's resources.
                            // Any exception is printed, and the icon stays as it was.
                            override fun onSuccess(result: Image) {
                                try {
                                    specialCornerIcon1View.setImageDrawable(
                                        result.asDrawable(
                                            specialCornerIcon1View.context.resources
                                        )
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onError(error: Image?) {
                                super.onError(error)
                            }

                        },
                    )
                }
                // The second icon follows the same rules, using index 1.
                val icon2Url = item.thirdSeal.thirdSealIconList.getOrNull(1)
                if (icon2Url.isNullOrBlank()) {
                    specialCornerIcon2View.gone()
                    specialCornerIcon2View.setImageDrawable(null)
                } else {
                    specialCornerIcon2View.visible()
                    CDImageLoader.enqueue(
                        itemView.context,
                        icon2Url,
                        false,
                        true,
                        null,
                        object : Target {
                            override fun onStart(placeholder: Image?) {
                                super.onStart(placeholder)
                            }

                            override fun onSuccess(result: Image) {
                                try {
                                    specialCornerIcon2View.setImageDrawable(
                                        result.asDrawable(
                                            specialCornerIcon2View.context.resources
                                        )
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onError(error: Image?) {
                                super.onError(error)
                            }
                        },
                    )
                }
            } else {
                // Without a seal, both icon drawables are cleared so a recycled holder shows no
                // leftover seal icons. The plain corner mark appears only when cornerMarkStr has
                // text.
                specialCornerGroupView.gone()
                specialCornerIcon1View.setImageDrawable(null)
                specialCornerIcon2View.setImageDrawable(null)
                if (item.cornerMarkStr.isNullOrBlank()) {
                    markView.gone()
                } else {
                    markView.visible()
                    markView.text = item.cornerMarkStr
                }
            }
        }
    }

    /**
     * Shows a bundle card. Its price area works like the subscription card's, and it adds the
     * immediate and gift coin amounts, a check-in rule line, and percent and mark corners.
     */
    inner class NewBonusAdapterViewHolder(itemView: View, adapter: ReadPagePayHintDActivityZoneListAdapter) :
        RecyclerView.ViewHolder(itemView) {
        var adapter: ReadPagePayHintDActivityZoneListAdapter = adapter

        /**
         * Same click handling as the subscription card, but it reports through onNewBonusClick.
         */
        init {
            itemView.setOnClickListener {
                this.adapter.listener?.onNewBonusClick(this.adapter, itemView, position)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        /**
         * Every id must exist in the bundle layout, or construction throws.
         */
        val contentRootView: View = itemView.findViewById(R.id.contentRootView)
        val avgPriceGroupView: View = itemView.findViewById(R.id.avgPriceGroupView)
        val avgPriceValueView: TextView = itemView.findViewById(R.id.avgPriceValueView)
        val avgPricePeriodView: TextView = itemView.findViewById(R.id.avgPricePeriodView)
        val priceView: RollingTextView = itemView.findViewById(R.id.priceView)
        val oriPriceView: TextView = itemView.findViewById(R.id.oriPriceView)
        val periodView: TextView = itemView.findViewById(R.id.periodView)
        val coinIconView: ImageView = itemView.findViewById(R.id.coinIconView)
        val coinView: LinearColorTextView = itemView.findViewById(R.id.coinView)
        val plusView: TextView = itemView.findViewById(R.id.plusView)
        val freeCoinIconView: ImageView = itemView.findViewById(R.id.freeCoinIconView)
        val freeCoinView: LinearColorTextView = itemView.findViewById(R.id.freeCoinView)
        val descView: TextView = itemView.findViewById(R.id.descView)
        val firstRechargeDescView: TextView = itemView.findViewById(R.id.firstRechargeDescView)
        val lineView: View = itemView.findViewById(R.id.lineView)
        val markView: TextView = itemView.findViewById(R.id.markView)
        val percentView: TextView = itemView.findViewById(R.id.percentView)
        val specialCornerGroupView: View = itemView.findViewById(R.id.specialCornerGroupView)
        val specialCornerDescView: TextView = itemView.findViewById(R.id.specialCornerDescView)
        val specialCornerIcon1View: ImageView = itemView.findViewById(R.id.specialCornerIcon1View)
        val specialCornerIcon2View: ImageView = itemView.findViewById(R.id.specialCornerIcon2View)
        val specialCornerPercentView: TextView =
            itemView.findViewById(R.id.specialCornerPercentView)
        val specialCornerUpView: ImageView = itemView.findViewById(R.id.specialCornerUpView)
        val shimmerView: ShimmerView = itemView.findViewById(R.id.shimmerView)

        /**
         * Both coin amounts get the shared colors, and the original price gets strike-through,
         * once per holder.
         */
        init {
            coinView.setTextColors(colorStart, colorEnd)
            freeCoinView.setTextColors(colorStart, colorEnd)
            oriPriceView.paintFlags = oriPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        fun stopShimmer() {
            shimmerView.stopAnimation()
        }

        /**
         * Picks corner backgrounds from the current visibility of the two corner views, so it must
         * run after bind sets them. When both are visible, percent gets style 2 and mark gets the
         * dark style 4; when only one is visible, that one gets style 1; when neither is, nothing
         * changes.
         */
        private fun updateCornerBackground() {
            if (percentView.visibility == View.VISIBLE && markView.visibility == View.VISIBLE) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.visibility == View.VISIBLE && markView.visibility == View.GONE) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            } else if (percentView.visibility == View.GONE && markView.visibility == View.VISIBLE) {
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            }
        }

        /**
         * Same average-price, price and roll logic as the subscription bind. The difference is
         * that the roll's end callback sets the shimmer image and starts it without changing
         * shimmerView's visibility.
         */
        fun bind(item: DailyCoinsBundleBCardInfo, playNumberAnimation: Boolean) {
            contentRootView.isSelected = item.isDefault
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
            val oriPrice: String? = if (item.originalTitle.isNullOrBlank()) {
                ""
            } else {
                item.localOriginalPrice
            }
            if (oriPrice.isNullOrBlank()) {
                priceView.text = price
                priceView.setScrollEndCallBack(null)
                oriPriceView.gone()
            } else {
                if (playNumberAnimation && AppBizDataManager.canShowAmountAnimation()) {
                    priceView.setNumbers(oriPrice, price)
                    priceView.setScrollEndCallBack(object :
                        RollingTextView.NumberScrollListener {
                        override fun onScrollEnd() {
                            shimmerView.setShimmerImage(R.drawable.recharge_item_shimmer)
                            shimmerView.startAnimation()
                        }
                    })
                    priceView.post { priceView.setRolling(true) }
                } else {
                    priceView.text = price
                    priceView.setScrollEndCallBack(null)
                }
                oriPriceView.visible()
                oriPriceView.text = oriPrice
            }
            periodView.text = item.pricePeriodStr
            // The plus sign, the gift icon and the gift amount are shown or hidden together, keyed
            // on atOnceGetGiftStr.
            coinView.text = item.atOnceGetMoneyStr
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
                // The rule string is first formatted with canSignDays, then its literal {0} is
                // located so finalMonthGetGiftStr can be placed there with a small coin icon in
                // front of it.
                val textStr =
                    itemView.context.resources.getString(
                        R.string.check_in_get_coin_rule,
                        item.canSignDays
                    )
                // index marks where {0} starts, and the text before it does not change during the
                // replacement, so it also marks where the gift amount starts in newStr.
                val index = textStr.indexOf("{0}")
                if (index == -1) {
                    descView.text = textStr
                } else {
                    try {
                        val newStr = textStr.replace("{0}", item.finalMonthGetGiftStr)
                        val builder = SpannableStringBuilder(newStr)
                        val drawable =
                            itemView.context.resources.getDrawable(R.drawable.recharge_shop_icon_free_coin_small)
                        drawable.setBounds(
                            0,
                            0,
                            drawable.intrinsicWidth,
                            drawable.intrinsicHeight
                        )
                        val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_CENTER)
                        // Traced for "ab{0}" with gift "30": newStr is "ab30". Inserting two
                        // spaces at 2 gives "ab  30", and the span covers the second space at 3.
                        // Inserting a space at 4 gives "ab   30", so the icon sits between single
                        // spaces. EXCLUSIVE_EXCLUSIVE keeps that last space out of the span.
                        builder.insert(index, "  ")
                        builder.setSpan(imageSpan, index + 1, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        builder.insert(index + 2, " ")
                        descView.text = builder
                    } catch (e: Exception) {
                        // Any failure here, such as a drawable lookup error, shows textStr
                        // unchanged.
                        descView.text = textStr
                    }
                }
            }
            // The first-recharge line uses the same template substitution as the subscription
            // card: {0} becomes the price and {1} becomes the original price.
            if (item.isOfferPrice && item.firstRechargeInfo != null && !item.firstRechargeInfo!!.description.isNullOrBlank()) {
                val text = item.firstRechargeInfo!!.description
                    .replace("{0}", price)
                    .replace("{1}", oriPrice.orEmpty())
                firstRechargeDescView.text = text
                firstRechargeDescView.visible()
            } else {
                firstRechargeDescView.gone()
            }
            // The divider depends on the two lines above having their final visibility.
            if (descView.visibility == View.VISIBLE || firstRechargeDescView.visibility == View.VISIBLE) {
                lineView.visible()
            } else {
                lineView.gone()
            }
            // With a seal, both the percent and mark corners are hidden. That is why
            // updateCornerBackground is not needed in this branch.
            if (item.thirdSeal != null) {
                specialCornerGroupView.visible()
                percentView.gone()
                markView.gone()
                specialCornerDescView.text = item.thirdSeal.thirdSealText
                val icon1Url = item.thirdSeal.thirdSealIconList.getOrNull(0)
                if (icon1Url.isNullOrBlank()) {
                    specialCornerIcon1View.gone()
                    specialCornerIcon1View.setImageDrawable(null)
                } else {
                    specialCornerIcon1View.visible()
                    // The icon loads asynchronously; only a successful load changes the drawable.
                    CDImageLoader.enqueue(
                        itemView.context,
                        icon1Url,
                        false,
                        true,
                        null,
                        object : Target {
                            override fun onStart(placeholder: Image?) {
                                super.onStart(placeholder)
                            }

                            override fun onSuccess(result: Image) {
                                try {
                                    specialCornerIcon1View.setImageDrawable(
                                        result.asDrawable(
                                            specialCornerIcon1View.context.resources
                                        )
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onError(error: Image?) {
                                super.onError(error)
                            }

                        },
                    )
                }
                // The second seal icon comes from index 1 and follows the same rules.
                val icon2Url = item.thirdSeal.thirdSealIconList.getOrNull(1)
                if (icon2Url.isNullOrBlank()) {
                    specialCornerIcon2View.gone()
                    specialCornerIcon2View.setImageDrawable(null)
                } else {
                    specialCornerIcon2View.visible()
                    CDImageLoader.enqueue(
                        itemView.context,
                        icon2Url,
                        false,
                        true,
                        null,
                        object : Target {
                            override fun onStart(placeholder: Image?) {
                                super.onStart(placeholder)
                            }

                            override fun onSuccess(result: Image) {
                                try {
                                    specialCornerIcon2View.setImageDrawable(
                                        result.asDrawable(
                                            specialCornerIcon2View.context.resources
                                        )
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onError(error: Image?) {
                                super.onError(error)
                            }
                        },
                    )
                }
                // With a seal, extPercent moves into the seal's own percent text, with the up icon
                // beside it.
                if (item.extPercent.isNullOrBlank()) {
                    specialCornerPercentView.gone()
                    specialCornerUpView.gone()
                } else {
                    specialCornerPercentView.visible()
                    specialCornerPercentView.text = item.extPercent
                    specialCornerUpView.visible()
                }
            } else {
                // Without a seal, the seal icons are cleared first. Then percent and mark are set,
                // and only after that does updateCornerBackground read their new visibility.
                specialCornerGroupView.gone()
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
                updateCornerBackground()
            }
        }
    }

    /**
     * Shows a plain coin pack with its amount, bonus amount, price and two corner labels. It has
     * no roll or shimmer.
     */
    inner class CoinAdapterViewHolder(itemView: View, adapter: ReadPagePayHintDActivityZoneListAdapter) :
        RecyclerView.ViewHolder(itemView) {
        val adapter: ReadPagePayHintDActivityZoneListAdapter = adapter

        /**
         * The click lambda uses the constructor parameter adapter, which is the same object this
         * property holds.
         */
        init {
            itemView.setOnClickListener {
                adapter.listener?.onCoinClick(adapter, itemView, position)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        /**
         * Every id must exist in the coin layout, or construction throws.
         */
        val contentRootView: View = itemView.findViewById(R.id.contentRootView)
        val coinIconView: ImageView = itemView.findViewById(R.id.coinIconView)
        val coinView: TextView = itemView.findViewById(R.id.coinView)
        val plusView: TextView = itemView.findViewById(R.id.plusView)
        val freeCoinIconView: ImageView = itemView.findViewById(R.id.freeCoinIconView)
        val freeCoinView: TextView = itemView.findViewById(R.id.freeCoinView)
        val priceView: TextView = itemView.findViewById(R.id.priceView)
        val markView: TextView = itemView.findViewById(R.id.markView)
        val percentView: TextView = itemView.findViewById(R.id.percentView)


        /**
         * Same visibility-to-background rule as the bundle holder: both visible gives styles 2 and
         * 4, one visible gives style 1 on that view, and none visible changes nothing.
         */
        private fun updateCornerBackground() {
            if (percentView.visibility == View.VISIBLE && markView.visibility == View.VISIBLE) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.visibility == View.VISIBLE && markView.visibility == View.GONE) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            } else if (percentView.visibility == View.GONE && markView.visibility == View.VISIBLE) {
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            }
        }

        /**
         * The whole bind sits inside try, so an exception partway through is printed. Views after
         * that point keep whatever the previous bind of this recycled holder set.
         */
        @SuppressLint("RestrictedApi")
        fun bind(item: CoinShopItem) {
            try {
                contentRootView.isSelected = item.isDefault
                coinView.text = item.detail
                // The plus sign, the bonus icon and the bonus amount are shown or hidden together,
                // keyed on extStr.
                if (item.extStr.isNullOrBlank()) {
                    plusView.gone()
                    freeCoinIconView.gone()
                    freeCoinView.gone()
                } else {
                    plusView.visible()
                    freeCoinIconView.visible()
                    freeCoinView.visible()
                    freeCoinView.text = item.extStr
                }
                priceView.text = item.localPrice

                // The percent corner is keyed on percentage and the mark corner on cornerMarkStr.
                if (item.percentage.isNullOrBlank()) {
                    percentView.gone()
                } else {
                    percentView.visible()
                    percentView.text = item.percentage
                }

                if (item.cornerMarkStr.isNullOrBlank()) {
                    markView.gone()
                } else {
                    markView.visible()
                    markView.text = item.cornerMarkStr
                }
                // Must run after both corner visibilities above have been set.
                updateCornerBackground()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
