/*
 * Drives a RecyclerView of recharge-shop activity-zone entries, where each
 * LocalRechargeShopActivityZoneListItem carries one of four payloads: svipCardInfo, vipCardInfo,
 * newBonusInfo or coinShopItem. getItemViewType turns the first non-null payload, checked in that
 * order, into view type 1 to 4. onCreateViewHolder inflates one of three layouts, with types 1 and
 * 2 sharing the subscription-card layout, and onBindViewHolder passes the payload to the matching
 * holder's bind method. The item's isPlayNumberAnimationTarget flag lets the first bind roll the
 * price from the original to the current value, and the adapter clears the flag right after that
 * bind. Clicks go out through the shared listener with the holder's position, and shimmer started
 * by a price roll is stopped when a holder detaches.
 */
package com.tormelin.ereader.pay

import android.annotation.SuppressLint
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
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
import java.util.ArrayList

class RechargeShopActivityZoneListAdapter : RecyclerView.Adapter<ViewHolder>() {
    /**
     * One callback per holder kind, each passed the adapter, the clicked item view and the
     * holder's position, so a receiver can call getItem to reach the payload.
     */
    interface AdapterListener {
        /** 在活动专区 Y 卡点击事件回调 */
        fun onNewBonusClick(adapter: RechargeShopActivityZoneListAdapter, view: View, position: Int)

        /** 在活动专区 Z 卡点击事件回调 */
        fun onSvipCardClick(adapter: RechargeShopActivityZoneListAdapter, view: View, position: Int)

        /** 在活动专区 U 金币点击事件回调 */
        fun onCoinClick(adapter: RechargeShopActivityZoneListAdapter, view: View, position: Int)
    }

    /**
     * Used for view type -1, meaning no payload or a missing item; onBindViewHolder never binds
     * anything into it.
     */
    inner class EmptyViewHolder(
        itemView: View,
    ) : ViewHolder(itemView)

    /**
     * Inner class so that init can read the adapter's gradient colors. Views are looked up once
     * when the holder is created and reused on every bind, so each branch of bindNewBonus sets
     * visibility both ways; a recycled holder otherwise keeps the state of the item it showed
     * before.
     */
    inner class NewBonusAdapterViewHolder(
        itemView: View, var adapter: RechargeShopActivityZoneListAdapter
    ) : ViewHolder(itemView) {
        /**
         * Its selected state mirrors item.isDefault, so selector drawables in the layout can mark
         * the default option.
         */
        val contentRootView =
            itemView.findViewById<View>(R.id.contentRootView);

        /*入籍均价组信息*/
        val avgPriceGroupView: View = itemView.findViewById(R.id.avgPriceGroupView)
        val avgPriceValueView: TextView = itemView.findViewById(R.id.avgPriceValueView)
        val avgPricePeriodView: TextView = itemView.findViewById(R.id.avgPricePeriodView)

        /*入籍基础信息*/
        val priceView = itemView.findViewById<RollingTextView>(R.id.priceView);
        /**
         * Shows the original price with the strike-through flag added in init.
         */
        val oriPriceView = itemView.findViewById<TextView>(R.id.oriPriceView);
        val periodView = itemView.findViewById<TextView>(R.id.periodView);
        val coinView = itemView.findViewById<LinearColorTextView>(R.id.coinView);
        val plusView = itemView.findViewById<TextView>(R.id.plusView);
        val freeCoinView = itemView.findViewById<LinearColorTextView>(R.id.freeCoinView);

        /*入籍的top右侧两种互斥的角标.*/
        val descView = itemView.findViewById<TextView>(R.id.descView);
        val firstRechargeDescView = itemView.findViewById<TextView>(R.id.firstRechargeDescView);
        val lineView = itemView.findViewById<View>(R.id.lineView);
        /**
         * Shares the top corner with percentView, and updateCornerBackground picks their
         * backgrounds from which of the two are visible.
         */
        val markView = itemView.findViewById<TextView>(R.id.markView);
        val percentView = itemView.findViewById<TextView>(R.id.percentView);

        /*活动专区Y卡片支持第三角标，互斥显示*/
        val specialCornerGroupView: View = itemView.findViewById(R.id.specialCornerGroupView)
        val specialCornerDescView: TextView = itemView.findViewById(R.id.specialCornerDescView)
        val specialCornerIcon1View: ImageView = itemView.findViewById(R.id.specialCornerIcon1View)
        val specialCornerIcon2View: ImageView = itemView.findViewById(R.id.specialCornerIcon2View)
        val specialCornerPercentView: TextView = itemView.findViewById(R.id.specialCornerPercentView)

        /**
         * Started only from the price roll's end callback and stopped through stopShimmer.
         */
        private val shimmerView = itemView.findViewById<ShimmerView>(R.id.shimmerView)

        /**
         * Runs once per holder, not once per bind, so the click handler and paint setup stay in
         * place across recycled items.
         */
        init {
            itemView.setOnClickListener {
                // position is read when the click happens, so it reflects the item the holder
                // shows now; with no listener set the click is only tracked.
                adapter.listener?.onNewBonusClick(adapter, itemView, position)
                // Reports the click to the Sensors Data analytics helper after the listener has
                // run.
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }

            // The gradient colors are adapter fields initialized when the adapter is built, before
            // any holder exists, so they are ready here.
            coinView.setTextColors(gradientStartColor, gradientEndColor)
            freeCoinView.setTextColors(gradientStartColor, gradientEndColor)

            /*设置删除线*/
            oriPriceView.paintFlags = oriPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        /**
         * Called by onViewDetachedFromWindow when the holder leaves the screen.
         */
        fun stopShimmer() {
            shimmerView.stopAnimation()
        }

        /**
         * isPlayNumberAnimationTarget only has an effect when an original price is shown, because
         * the roll runs from that price to the current one.
         */
        fun bindNewBonus(item: DailyCoinsBundleBCardInfo, isPlayNumberAnimationTarget: Boolean) {
            contentRootView.isSelected = item.isDefault

            /*显示「入籍均价」信息*/
            if (item.avgPriceForDayStr.isNullOrBlank()) {
                // Hides the group and clears both texts when avgPriceForDayStr is blank; the value
                // actually shown comes from localAvgPrice, not from the string that was checked.
                avgPriceGroupView.gone()
                avgPriceValueView.text = ""
                avgPricePeriodView.text = ""
            } else {
                avgPriceGroupView.visible()
                avgPriceValueView.text = item.localAvgPrice
                avgPricePeriodView.text = item.avgPricePeriodStr

                // Inside a visible group the period label is hidden on its own when its text is
                // blank.
                if (item.avgPricePeriodStr.isNullOrBlank()) {
                    avgPricePeriodView.gone()
                } else {
                    avgPricePeriodView.visible()
                }
            }

            /*价格*/
            val localPrice = item.localPrice
            // The original price counts only when originalTitle is present; with originalTitle
            // blank, localOriPrice is "" and the card shows no struck price, no roll and an empty
            // {1} replacement below.
            val localOriPrice =
                if (item.originalTitle.isNullOrBlank()) "" else item.localOriginalPrice

            // With no original price the current price is set directly, and any end callback left
            // from an earlier item on this holder is dropped.
            if (localOriPrice.isNullOrBlank()) {
                priceView.text = localPrice
                priceView.scrollEndCallBack = null
                oriPriceView.gone()
            } else {
                /*是否滚动动画*/
                if (isPlayNumberAnimationTarget && AppBizDataManager.canShowAmountAnimation()) {
                    priceView.setRollingText(
                        localOriPrice,
                        localPrice
                    )
                    // When the roll ends, the shimmer image is set and the animation starts, which
                    // is why detaching has to stop it.
                    priceView.scrollEndCallBack = object : RollingTextView.NumberScrollListener {
                        override fun onScrollEnd() {
                            shimmerView.setShimmerImage(R.drawable.recharge_item_shimmer)
                            shimmerView.startAnimation()
                        }
                    }
                    priceView.startRolling(true)
                } else {
                    // Without a roll the final price shows at once, and the old callback is
                    // cleared so a leftover one cannot start the shimmer.
                    priceView.text = localPrice
                    priceView.scrollEndCallBack = null
                }

                /*原价*/
                oriPriceView.visible()
                oriPriceView.text = localOriPrice
            }
            periodView.text = item.pricePeriodStr
            coinView.text = item.atOnceGetMoneyStr

            /*赠送金币展示.*/
            if (item.atOnceGetGiftStr.isNullOrBlank()) {
                plusView.gone()
                freeCoinView.gone()
            } else {
                plusView.visible()
                freeCoinView.visible()
                freeCoinView.text = item.atOnceGetGiftStr
            }

            /*上方角标. 和下方首充文案互斥显示*/
            if (item.finalMonthGetGiftStr.isNullOrBlank()) {
                descView.gone()
            } else {
                descView.visible()

                // The resource is formatted with canSignDays and still holds a literal {0}, which
                // is replaced below by the gift amount with a coin icon in front of it.
                val str = itemView.context.resources.getString(
                    R.string.check_in_get_coin_rule,
                    item.canSignDays
                )
                // Text before the first {0} is unchanged by the replace, so this index still marks
                // where the gift amount starts in the new text.
                val index = str.indexOf("{0}");
                if (index != -1) {
                    try {
                        val spannable = SpannableStringBuilder(
                            str.replace(
                                "{0}",
                                item.finalMonthGetGiftStr
                            )
                        );
                        val drawable =
                            itemView.context.resources.getDrawable(R.drawable.recharge_shop_icon_free_coin_small);
                        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight);
                        val span = ImageSpan(drawable, ImageSpan.ALIGN_CENTER);
                        // Worked example with the made-up "Get {0} coins": index 4, after replace
                        // "Get 50 coins"; inserting two spaces at 4 puts the span on the second of
                        // them at 5..6, where the icon is drawn, and inserting a space at 6
                        // separates the icon from "50". Exclusive-exclusive means the span does
                        // not grow over that inserted space.
                        spannable.insert(index, "  ");
                        spannable.setSpan(
                            span,
                            index + 1,
                            index + 2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        spannable.insert(index + 2, " ");

                        descView.text = spannable;
                    } catch (e: java.lang.Exception) {
                        descView.text = str;
                    }
                } else {
                    // With no placeholder the formatted string is shown as it is.
                    descView.text = str;
                }
            }

            // Shown only for offer prices with a description; {0} becomes the current price and
            // {1} the original, so "{0} instead of {1}" with "$0.99" and "$4.99" reads "$0.99
            // instead of $4.99".
            val firstRechargeDesc = item.firstRechargeInfo?.description;
            if (item.isOfferPrice && !firstRechargeDesc.isNullOrBlank()) {
                val realDesc = firstRechargeDesc.replace("{0}", localPrice)
                    .replace("{1}", localOriPrice);
                firstRechargeDescView.text = realDesc;
                firstRechargeDescView.visible()
            } else {
                firstRechargeDescView.gone()
            }

            // top右角标和活动角标通用
            if (descView.isVisible || firstRechargeDescView.isVisible) {
                lineView.visible();
            } else {
                lineView.gone()
            }

            // Y卡第三角标
            if (item.thirdSeal != null) {
                // 优先展示第三角标
                specialCornerGroupView.visible()
                percentView.gone()
                markView.gone()

                specialCornerDescView.text = item.thirdSeal.thirdSealText
                // getOrNull lets a list with fewer than two URLs leave the missing icon hidden,
                // and clearing the drawable stops a recycled holder from showing an earlier item's
                // image.
                val imgUrl1 = item.thirdSeal.thirdSealIconList.getOrNull(0)
                if (imgUrl1.isNullOrBlank()) {
                    specialCornerIcon1View.gone()
                    specialCornerIcon1View.setImageDrawable(null)
                } else {
                    specialCornerIcon1View.visible()
                    specialCornerIcon1View.loadImage(imgUrl1)
                }
                val imgUrl2 = item.thirdSeal.thirdSealIconList.getOrNull(1)
                if (imgUrl2.isNullOrBlank()) {
                    specialCornerIcon2View.gone()
                    specialCornerIcon2View.setImageDrawable(null)
                } else {
                    specialCornerIcon2View.visible()
                    specialCornerIcon2View.loadImage(imgUrl2)
                }
                if (item.extPercent.isNullOrBlank()) {
                    specialCornerPercentView.gone()
                } else {
                    specialCornerPercentView.visible()
                    specialCornerPercentView.text = item.extPercent
                }
            } else {
                // Without a seal the icons are cleared as well, so an earlier image cannot
                // reappear when a later item shows the group again.
                specialCornerGroupView.gone()
                specialCornerIcon1View.setImageDrawable(null)
                specialCornerIcon2View.setImageDrawable(null)

                // 显示常规角标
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
                // Must run after both corner views have their visibility for this item; it is
                // skipped in the seal branch, where both are hidden.
                updateCornerBackground()
            }
        }

        /**
         * Both visible gives style_2 for percent and dark style_4 for mark, only percent gives
         * style_1 for percent, only mark gives style_1 for mark, and when neither is visible both
         * backgrounds are left unchanged.
         */
        private fun updateCornerBackground() {
            if (percentView.isVisible && markView.isVisible) {
                //都可见
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.isVisible && markView.isGone) {
                //个数显示，文案隐藏
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            }
            if (percentView.isGone && markView.isVisible) {
                //个数隐藏，文案显示
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            }
        }
    }

    /**
     * Serves view types 1 and 2, since both svipCardInfo and vipCardInfo are passed in as
     * SVIPCardInfo. The average-price and rolling-price steps match the other card holder; this
     * one differs in its title, subtitle and corner handling.
     */
    inner class SVIPCardAdapterViewHolder(
        itemView: View,
        var adapter: RechargeShopActivityZoneListAdapter
    ) : ViewHolder(itemView) {
        val contentRootView =
            itemView.findViewById<View>(R.id.contentRootView);

        /*入籍均价组信息*/
        val avgPriceGroupView: View = itemView.findViewById(R.id.avgPriceGroupView)
        val avgPriceValueView: TextView = itemView.findViewById(R.id.avgPriceValueView)
        val avgPricePeriodView: TextView = itemView.findViewById(R.id.avgPricePeriodView)

        /*入籍基础信息*/
        val priceView = itemView.findViewById<RollingTextView>(R.id.priceView);
        val oriPriceView = itemView.findViewById<TextView>(R.id.oriPriceView);
        val periodView = itemView.findViewById<TextView>(R.id.periodView);

        /**
         * Gets the gradient colors in init, like the coin texts on the other card.
         */
        val titleView = itemView.findViewById<LinearColorTextView>(R.id.titleView)

        /*sSVIP和sVIP对应 取消订阅 自动续订*/
        val subTitleView = itemView.findViewById<TextView>(R.id.subTitleView)

        /*首充文案*/
        val firstRechargeDescView = itemView.findViewById<TextView>(R.id.firstRechargeDescView);
        val lineView = itemView.findViewById<View>(R.id.lineView);

        /*活动角标*/
        val markView = itemView.findViewById<TextView>(R.id.markView);

        /*活动专区Z卡片支持第三角标*/
        val specialCornerGroupView: View = itemView.findViewById(R.id.specialCornerGroupView)
        val specialCornerDescView: TextView = itemView.findViewById(R.id.specialCornerDescView)
        val specialCornerIcon1View: ImageView = itemView.findViewById(R.id.specialCornerIcon1View)
        val specialCornerIcon2View: ImageView = itemView.findViewById(R.id.specialCornerIcon2View)

        /*闪动动画*/
        private val shimmerView = itemView.findViewById<ShimmerView>(R.id.shimmerView)

        init {
            itemView.setOnClickListener {
                adapter.listener?.onSvipCardClick(adapter, itemView, position)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            titleView.setTextColors(gradientStartColor, gradientEndColor)
            /*设置删除线*/
            oriPriceView.paintFlags = oriPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        fun stopShimmer() {
            shimmerView.stopAnimation()
        }

        /**
         * isVip decides whether the subtitle carries the offer text and a fixed notice fills the
         * right-hand text, or whether the subtitle comes from the item and the right-hand text
         * holds the offer.
         */
        fun bindSvipCard(item: SVIPCardInfo, isPlayNumberAnimationTarget: Boolean) {
            contentRootView.isSelected = item.isDefault

            /*显示「入籍均价」信息*/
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

            /*价格*/
            val localPrice = item.localPrice;
            val localOriPrice =
                if (item.originalTitle.isNullOrBlank()) "" else item.localOriginalPrice

            if (localOriPrice.isNullOrBlank()) {
                priceView.text = localPrice
                priceView.scrollEndCallBack = null
                oriPriceView.gone()
            } else {
                /*是否滚动动画*/
                if (isPlayNumberAnimationTarget && AppBizDataManager.canShowAmountAnimation()) {
                    priceView.setRollingText(
                        localOriPrice,
                        localPrice
                    )
                    priceView.scrollEndCallBack = object : RollingTextView.NumberScrollListener {
                        override fun onScrollEnd() {
                            // Unlike the other card holder, this one makes the shimmer view
                            // visible before starting it.
                            shimmerView.visible()
                            shimmerView.setShimmerImage(R.drawable.recharge_item_shimmer)
                            shimmerView.startAnimation()
                        }
                    }
                    priceView.startRolling(true)
                } else {
                    priceView.text = localPrice
                    priceView.scrollEndCallBack = null
                }

                /*sSVIP 原价*/
                oriPriceView.visible()
                oriPriceView.text = localOriPrice
            }
            periodView.text = item.pricePeriodStr

            /*左侧标题*/
            if (item.title.isNullOrBlank()) {
                titleView.gone()
            } else {
                titleView.visible()
                titleView.text = item.title
            }

            /*左侧小标题. 和首充文案互斥显示*/
            if (item.isVip) { // 会员卡，仅展示VIP相关文案
                // 首充或会员价文案
                val firstRechargeDesc = item.firstRechargeInfo?.description;
                // Same placeholder rule as the right-hand text: {0} becomes the current price and
                // {1} the original.
                if (item.isOfferPrice && !firstRechargeDesc.isNullOrBlank()) {
                    val realDesc =
                        firstRechargeDesc.replace("{0}", localPrice)
                            .replace("{1}", localOriPrice);
                    subTitleView.text = realDesc;
                    subTitleView.visible()
                } else {
                    subTitleView.gone()
                }
                // VIP需求文案，需特殊显示
                firstRechargeDescView.text =
                    itemView.context.resources.getString(R.string.subscription_cancellation)
                firstRechargeDescView.visible()
            } else {
                // Without VIP the subtitle text comes from the item, and the original price is put
                // into it only when one is shown.
                if (item.subTitle.isNullOrBlank()) {
                    subTitleView.gone()
                } else {
                    subTitleView.visible()

                    // No original price means the raw subtitle is used with no formatting.
                    if (localOriPrice.isNullOrBlank()) {
                        subTitleView.text = item.subTitle
                    } else {
                        // 尝试替换文案中的价格
                        val format = item.localizedSubTitle
                        if (format.isNullOrBlank()) {
                            subTitleView.text = item.subTitle
                        } else {
                            // localizedSubTitle is used as a String.format pattern with the
                            // original price, for example "Was %s" with "$4.99" gives "Was $4.99";
                            // a bad pattern is logged and the raw subtitle is used.
                            subTitleView.text = try {
                                String.format(format, localOriPrice)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                item.subTitle
                            }
                        }
                    }
                }
                // 右侧首充或会员价文案, 首充权益
                val firstRechargeDesc = item.firstRechargeInfo?.description;
                // The right-hand offer text uses the same {0}/{1} replacement as the VIP branch's
                // subtitle.
                if (item.isOfferPrice && !firstRechargeDesc.isNullOrBlank()) {
                    val realDesc =
                        firstRechargeDesc.replace("{0}", localPrice)
                            .replace("{1}", localOriPrice);
                    firstRechargeDescView.text = realDesc;
                    firstRechargeDescView.visible()
                } else {
                    firstRechargeDescView.gone()
                }
            }

            // top右角标和活动角标通用
            if (subTitleView.isVisible || firstRechargeDescView.isVisible) {
                lineView.visible();
            } else {
                lineView.gone()
            }

            /*Z卡活动角标.*/
            if (item.thirdSeal != null) { // 第三角标
                specialCornerGroupView.visible()
                markView.gone()
                specialCornerDescView.text = item.thirdSeal.thirdSealText
                val imgUrl1 =
                    item.thirdSeal.thirdSealIconList.getOrNull(0)
                if (imgUrl1.isNullOrBlank()) {
                    specialCornerIcon1View.gone()
                    specialCornerIcon1View.setImageDrawable(null)
                } else {
                    specialCornerIcon1View.visible()
                    specialCornerIcon1View.loadImage(imgUrl1)
                }
                val imgUrl2 =
                    item.thirdSeal.thirdSealIconList.getOrNull(1)
                if (imgUrl2.isNullOrBlank()) {
                    specialCornerIcon2View.gone()
                    specialCornerIcon2View.setImageDrawable(null)
                } else {
                    specialCornerIcon2View.visible()
                    specialCornerIcon2View.loadImage(imgUrl2)
                }
            } else {
                // Icons are cleared here too, so a recycled holder that shows a seal later does
                // not flash an earlier image.
                specialCornerGroupView.gone()
                specialCornerIcon1View.setImageDrawable(null)
                specialCornerIcon2View.setImageDrawable(null)
                // 常规角标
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
     * Has no rolling price and no shimmer, which is why onViewDetachedFromWindow leaves it alone.
     */
    inner class CoinAdapterViewHolder(
        itemView: View,
        val adapter: RechargeShopActivityZoneListAdapter
    ) : ViewHolder(itemView) {
        val contentRootView = itemView.findViewById<View>(R.id.contentRootView);
        val coinView = itemView.findViewById<TextView>(R.id.coinView);
        val priceView = itemView.findViewById<TextView>(R.id.priceView);
        val plusView = itemView.findViewById<TextView>(R.id.plusView);
        val freeCoinView = itemView.findViewById<TextView>(R.id.freeCoinView);

        val markView = itemView.findViewById<TextView>(R.id.markView);
        val percentView = itemView.findViewById<TextView>(R.id.percentView);

        init {
            itemView.setOnClickListener {
                adapter.listener?.onCoinClick(adapter, itemView, position)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        /**
         * The whole bind runs inside try, so an exception is only logged and any view not yet
         * updated keeps what the holder showed before.
         */
        @SuppressLint("RestrictedApi")
        fun bindCoin(item: CoinShopItem) {
            try {
                contentRootView.isSelected = item.isDefault
                coinView.text = item.detail

                if (item.extStr.isNullOrBlank()) {
                    plusView.gone()
                    freeCoinView.gone()
                } else {
                    plusView.visible()
                    freeCoinView.visible()
                    freeCoinView.text = item.extStr
                }

                // Shown as plain text, since the coin card has neither a roll nor an original
                // price.
                priceView.text = item.localPrice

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
                updateCornerBackground()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Follows the same visibility-to-background rule as the other card holder's private
         * version, and is public here.
         */
        fun updateCornerBackground() {
            if (percentView.isVisible && markView.isVisible) {
                //都可见
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.isVisible && markView.isGone) {
                //个数显示，文案隐藏
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            }
            if (percentView.isGone && markView.isVisible) {
                //个数隐藏，文案显示
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            }
        }
    }

    /**
     * Replaced as a whole by setData. onBindViewHolder writes isPlayNumberAnimationTarget back
     * into these items, so the caller's objects change as cards are bound.
     */
    var items = ArrayList<LocalRechargeShopActivityZoneListItem>()
    /**
     * Read at click time by every holder, so it can be set or swapped after the holders exist.
     */
    var listener: AdapterListener? = null

    /**
     * Parsed once per adapter and handed to the gradient text views in each card holder's init.
     */
    private val gradientStartColor = "#a24d00".toColorInt()
    private val gradientEndColor = "#602e00".toColorInt()

    /**
     * 配置列表项数据
     */
    fun setData(newData: ArrayList<LocalRechargeShopActivityZoneListItem>?) {
        // null becomes an empty list, and the full refresh rebinds every item, so any item still
        // flagged plays its roll on that bind.
        this.items = newData ?: ArrayList<LocalRechargeShopActivityZoneListItem>();
        notifyDataSetChanged()
    }

    /**
     * Indexes outside the list give null instead of an exception; getItemViewType and
     * onBindViewHolder both depend on this.
     */
    fun getItem(position: Int): LocalRechargeShopActivityZoneListItem? {
        try {
            return items[position]
        } catch (e: Exception) {
        }
        return null
    }

    override fun getItemCount(): Int {
        var count = 0
        count += items.size
        return count
    }

    /**
     * The checks run in priority order, so an item holding both svipCardInfo and newBonusInfo gets
     * type 1 and is shown as a subscription card.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) ?: return -1
        if (item.svipCardInfo != null) {
            // 活动专区 Z 卡
            return 1
        }
        if (item.vipCardInfo != null) {
            // 活动专区 Z 卡
            return 2
        }
        if (item.newBonusInfo != null) {
            // 活动专区 Y 卡
            return 3
        }
        if (item.coinShopItem != null) {
            // 活动专区 U 卡
            return 4
        }
        // 未知情况，全部忽略
        return -1
    }

    /**
     * Follows the same payload order as getItemViewType; if the holder type and payload do not
     * match, nothing is bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        if (item == null) {
            return
        }

        if (holder is SVIPCardAdapterViewHolder && item.svipCardInfo != null) {
            holder.bindSvipCard(item.svipCardInfo, item.isPlayNumberAnimationTarget)
            // The flag is cleared after the first bind, so rebinding the same item later, for
            // example after scrolling back, shows the final price without a roll.
            if (item.isPlayNumberAnimationTarget) {
                //播放完了 置为false
                item.isPlayNumberAnimationTarget = false
            }
        } else if (holder is SVIPCardAdapterViewHolder && item.vipCardInfo != null) {
            holder.bindSvipCard(item.vipCardInfo, item.isPlayNumberAnimationTarget)
            if (item.isPlayNumberAnimationTarget) {
                //播放完了 置为false
                item.isPlayNumberAnimationTarget = false
            }
        } else if (holder is NewBonusAdapterViewHolder && item.newBonusInfo != null) {
            holder.bindNewBonus(item.newBonusInfo, item.isPlayNumberAnimationTarget)
            if (item.isPlayNumberAnimationTarget) {
                //播放完了 置为false
                item.isPlayNumberAnimationTarget = false
            }
        } else if (holder is CoinAdapterViewHolder && item.coinShopItem != null) {
            // The coin branch never reads or clears the animation flag.
            holder.bindCoin(item.coinShopItem)
        }
    }

    /**
     * Types 1 and 2 share one layout, 3 and 4 have their own, and -1 or any other value gets a
     * bare View wrapped in EmptyViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == 1 || viewType == 2) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.recharge_shop_activity_zone_svip_item,
                parent, false
            )
            return SVIPCardAdapterViewHolder(itemView, this)
        } else if (viewType == 3) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.recharge_shop_activity_zone_new_bonus_item,
                parent, false
            )
            return NewBonusAdapterViewHolder(itemView, this)
        } else if (viewType == 4) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.recharge_shop_activity_zone_coin_item,
                parent, false
            )
            return CoinAdapterViewHolder(itemView, this)
        }
        return EmptyViewHolder(View(parent.context))
    }

    /**
     * Adds nothing to the default behavior.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    /**
     * Ends the shimmer a price roll may have started on a card that scrolls off; coin and empty
     * holders never run one.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        if (holder is SVIPCardAdapterViewHolder) {
            holder.stopShimmer();
        } else if (holder is NewBonusAdapterViewHolder) {
            holder.stopShimmer();
        }
        super.onViewDetachedFromWindow(holder)
    }
}
