/*
 * Shows a list of coin purchase options as two kinds of RecyclerView rows: coin rows and a
 * single-style "more" row chosen by the item's isReadPagePayHintDMoreType flag. Data enters
 * through setData, and each row is laid out in onBindViewHolder with a day or night palette read
 * from ReadBookControl. Coin rows show an amount, an optional bonus, a price and up to three
 * corner badges (percentage, mark text and countdown). The countdown is bound separately when a
 * row is attached to the window and cancelled when it is detached, so a timer only runs while its
 * row is on screen. Clicks, "more" taps and countdown expiry are reported through one
 * AdapterListener.
 */
package com.tormelin.ereader.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.widget.SimpleCountdownView

/**
 * autoReleaseCountdown is handed once to every coin row's SimpleCountdownView through
 * setAutoRelease when that holder is created, so changing it needs a new adapter.
 */
class ReadPagePayHintDCoinListAdapter(private val autoReleaseCountdown: Boolean = true) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Night mode is read from this shared instance on every bind, so rows bound before a mode
     * switch keep their old colors until they are rebound.
     */
    private val readBookControl = ReadBookControl.getInstance()

    private var items = ArrayList<CoinShopItem>()

    /**
     * Day and night colors are parsed once per adapter and shared by all holders.
     */
    private val titleColor = Color.parseColor("#333333")
    private val nightTitleColor = Color.parseColor("#ddffffff")
    private val subTitleColor = Color.parseColor("#666666")
    private val nightHintColor = Color.parseColor("#60ffffff")
    /**
     * The day price color is the same value as the day subtitle color.
     */
    private val priceColor = subTitleColor
    private val nightCountdownColor = Color.parseColor("#7fffffff")

    private var listener: AdapterListener? = null

    companion object {
        const val TYPE_EMPTY = -1
        const val TYPE_COIN_ITEM = 1
        const val TYPE_COIN_MORE = 2
    }

    /**
     * A null list becomes an empty one, which gives zero rows. The passed list itself is kept, and
     * every row is rebound.
     */
    fun setData(data: ArrayList<CoinShopItem>?) {
        items = data ?: ArrayList()
        notifyDataSetChanged()
    }

    fun setAdapterListener(listener: AdapterListener?) {
        this.listener = listener
    }

    /**
     * Returns null for any position outside the list, for example -1 when a holder no longer has
     * an adapter position, so callers can bail out instead of throwing.
     */
    fun getItem(position: Int): CoinShopItem? {
        if (position in 0 until items.size) {
            return items.getOrNull(position)
        }
        return null
    }

    override fun getItemCount() = items.size

    /**
     * TYPE_EMPTY only arises when getItem returns null; otherwise the item's flag picks between
     * the "more" row and a normal coin row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) ?: return TYPE_EMPTY
        if (item.isReadPagePayHintDMoreType) {
            return TYPE_COIN_MORE
        }
        return TYPE_COIN_ITEM
    }

    /**
     * Only visible fields are bound here; the countdown is handled in onViewAttachedToWindow so it
     * starts and stops with the row's visibility.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) ?: return

        if (holder is ReadPagePayHintDCoinListAdapterViewHolder) {
            holder.bindItem(item)

        } else if (holder is ReadPagePayHintDCoinMoreViewHolder) {
            holder.bindItem(item)
        }
    }

    /**
     * Any unknown type, including TYPE_EMPTY, gets a bare View that binds nothing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_COIN_ITEM -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.read_page_pay_hint_d_coin_list_item,
                    parent,
                    false
                )
                return ReadPagePayHintDCoinListAdapterViewHolder(itemView, this)
            }
            TYPE_COIN_MORE -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.read_page_pay_hint_d_coin_more_list_item,
                    parent,
                    false
                )
                return ReadPagePayHintDCoinMoreViewHolder(itemView, this)
            }
            else -> return EmptyViewHolder(View(parent.context))
        }
    }

    /**
     * Runs on every attach, including re-attach after scrolling, so the countdown is re-evaluated
     * against the item's current remaining time. If adapterPosition is -1, getItem returns null
     * and nothing is started.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is ReadPagePayHintDCoinListAdapterViewHolder) {
            getItem(holder.adapterPosition)?.let { holder.bindCountdown(it) }
        }
    }

    /**
     * The timer is cancelled before the base call so a scrolled-off row stops ticking and stops
     * reporting expiry.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is ReadPagePayHintDCoinListAdapterViewHolder) {
            holder.onDetached()
        }
        super.onViewDetachedFromWindow(holder)
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Keeps an explicit adapter reference to reach the listener and autoReleaseCountdown.
     */
    inner class ReadPagePayHintDCoinListAdapterViewHolder(
        itemView: View,
        private val adapter: ReadPagePayHintDCoinListAdapter
    ) : RecyclerView.ViewHolder(itemView) {
        private val rootView = itemView.findViewById<View>(R.id.rootContentView)
        private val coinIcon = itemView.findViewById<ImageView>(R.id.coinIconView)
        private val coinView = itemView.findViewById<TextView>(R.id.coinView)
        private val plusView = itemView.findViewById<TextView>(R.id.plusView)
        private val freeCoinIconView = itemView.findViewById<ImageView>(R.id.freeCoinIconView)
        private val freeCoinView = itemView.findViewById<TextView>(R.id.freeCoinView)
        private val priceView = itemView.findViewById<TextView>(R.id.priceView)
        private val countdownView = itemView.findViewById<SimpleCountdownView>(R.id.countdownView)
            .apply {
                this.setAutoRelease(adapter.autoReleaseCountdown)
            }
        private val markView = itemView.findViewById<TextView>(R.id.markView)
        private val percentView = itemView.findViewById<TextView>(R.id.percentView)
        private val cornerGroupNightMaskView =
            itemView.findViewById<View>(R.id.cornerGroupNightMaskView)

        /**
         * The position is read when the click happens, not when the holder is created, so it
         * follows the row as the holder is recycled.
         */
        init {
            itemView.setOnClickListener {
                adapter.listener?.onItemClick(adapter, itemView, position)
            }
        }

        /**
         * Picks corner drawables from which of the three badges are visible, so the badges form
         * one joined strip. For example, if the percentage and countdown are visible and the mark
         * is gone, the percentage gets style_2 and the countdown gets dark_style_4. Only VISIBLE
         * and GONE are compared, so any INVISIBLE badge, or all three gone, matches no branch and
         * leaves the backgrounds unchanged.
         */
        private fun updateCornerBackground() {
            if (percentView.visibility == View.VISIBLE && markView.visibility == View.VISIBLE
                && countdownView.visibility == View.VISIBLE
            ) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_3)
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
                return
            }
            if (percentView.visibility == View.VISIBLE && markView.visibility == View.VISIBLE
                && countdownView.visibility == View.GONE
            ) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
                return
            }
            if (percentView.visibility == View.VISIBLE && markView.visibility == View.GONE
                && countdownView.visibility == View.VISIBLE
            ) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
                return
            }
            if (percentView.visibility == View.GONE && markView.visibility == View.VISIBLE
                && countdownView.visibility == View.VISIBLE
            ) {
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
                return
            }
            if (percentView.visibility == View.VISIBLE && markView.visibility == View.GONE
                && countdownView.visibility == View.GONE
            ) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
                return
            }
            if (percentView.visibility == View.GONE && markView.visibility == View.VISIBLE
                && countdownView.visibility == View.GONE
            ) {
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
                return
            }
            if (percentView.visibility == View.GONE && markView.visibility == View.GONE
                && countdownView.visibility == View.VISIBLE
            ) {
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_1)
                return
            }
        }

        fun onDetached() {
            countdownView.cancelCountdown()
        }

        /**
         * Has three paths. If the item still needs exposure and has time, the countdown shows
         * static text from actLeftTime and any running timer is reset. Otherwise, a positive
         * realActivityLeftTime starts a live timer. Otherwise the activity has ended: the badge is
         * hidden, and onExpired fires only if actLeftTime was positive. For example, actLeftTime
         * 5000 with needExpose false and realActivityLeftTime 0 hides the badge and calls
         * onExpired on every attach of that row.
         */
        fun bindCountdown(item: CoinShopItem) {
            if (item.needExpose && item.actLeftTime > 0) {
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(item.actLeftTime)
                countdownView.cancelCountdown() //重置数据

            } else {
                val realActivityLeftTime = item.realActivityLeftTime()
                if (realActivityLeftTime > 0) {
                    countdownView.visibility = View.VISIBLE
                    // The start is posted to the view's queue, so it runs after the current layout
                    // pass rather than during the bind.
                    countdownView.post {
                        startCountdown(
                            realActivityLeftTime
                        )
                    }
                } else {
                    //倒计时结束
                    if (item.actLeftTime > 0) {
                        countdownView.visibility = View.GONE
                        countdownView.cancelCountdown()
                        adapter.listener?.onExpired()
                    } else {
                        countdownView.visibility = View.GONE
                        countdownView.cancelCountdown()
                    }
                }
            }
            // The countdown visibility may differ from what bindItem set, so the corner
            // backgrounds are recomputed.
            updateCornerBackground()
        }

        /**
         * The listener is replaced on each start, so only the latest binding of this holder
         * reports completion, and it reports as onExpired.
         */
        private fun startCountdown(leftTime: Long) {
            countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinished() {
                    adapter.listener?.onExpired()
                }
            })
            countdownView.startCountdown(leftTime)
        }

        @SuppressLint("RestrictedApi")
        fun bindItem(item: CoinShopItem) {
            try {
                rootView.isSelected = item.isDefault
                coinView.text = item.detail

                // A blank extStr hides the plus sign, bonus icon and bonus text together, so they
                // never show partially.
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

                if (item.actLeftTime > 0) {
                    countdownView.visible()
                } else {
                    countdownView.gone()
                }
                updateCornerBackground()

                // Every color and image is set on both branches, so a recycled holder never keeps
                // the other mode's look.
                if (readBookControl.isNightMode) {
                    rootView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_night_bg)
                    coinIcon.setImageResource(R.drawable.recharge_shop_icon_coin_night)
                    coinView.setTextColor(nightTitleColor)

                    plusView.setTextColor(nightHintColor)
                    freeCoinIconView.setImageResource(R.drawable.recharge_shop_icon_free_coin_night_small)
                    freeCoinView.setTextColor(nightHintColor)
                    priceView.setTextColor(nightCountdownColor)

                } else {
                    rootView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_bg)
                    coinIcon.setImageResource(R.drawable.recharge_shop_icon_coin)
                    coinView.setTextColor(titleColor)

                    plusView.setTextColor(subTitleColor)
                    freeCoinIconView.setImageResource(R.drawable.recharge_shop_icon_free_coin_small)
                    freeCoinView.setTextColor(subTitleColor)
                    priceView.setTextColor(priceColor)
                }

                // In night mode the mask is shown only when at least one corner badge is visible;
                // in day mode it is always hidden.
                if (readBookControl.isNightMode) {
                    if (percentView.visibility == View.VISIBLE
                        || markView.visibility == View.VISIBLE
                        || countdownView.visibility == View.VISIBLE
                    ) {
                        cornerGroupNightMaskView.visible()
                    } else {
                        cornerGroupNightMaskView.gone()
                    }
                } else {
                    cornerGroupNightMaskView.gone()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Has no countdown, so only bindItem and the click are wired; attach and detach ignore it.
     */
    inner class ReadPagePayHintDCoinMoreViewHolder(
        itemView: View,
        private val adapter: ReadPagePayHintDCoinListAdapter
    ) : RecyclerView.ViewHolder(itemView) {
        private val rootView = itemView.findViewById<View>(R.id.rootContentView)
        private val giftIcon = itemView.findViewById<ImageView>(R.id.giftView)
        private val tipView = itemView.findViewById<TextView>(R.id.tipView)
        private val arrowIcon = itemView.findViewById<ImageView>(R.id.arrowView)

        init {
            // The "more" row reports no position or item, only that it was tapped.
            itemView.setOnClickListener {
                adapter.listener?.onMoreClick()
            }
        }

        @SuppressLint("RestrictedApi")
        fun bindItem(item: CoinShopItem) {
            try {
                // isSelected drives the selected state of the root view for the default item, as
                // on coin rows.
                rootView.isSelected = item.isDefault

                if (readBookControl.isNightMode) {
                    rootView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_night_bg)
                    giftIcon.setImageResource(R.drawable.read_page_pay_hint_d_coin_list_item_more_gift_icon_night)
                    tipView.setTextColor(nightTitleColor)
                    arrowIcon.setImageResource(R.drawable.read_page_pay_hint_d_coin_list_item_more_arrow_icon_night)

                } else {
                    rootView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_bg)
                    giftIcon.setImageResource(R.drawable.read_page_pay_hint_d_coin_list_item_more_gift_icon)
                    tipView.setTextColor(titleColor)
                    arrowIcon.setImageResource(R.drawable.read_page_pay_hint_d_coin_list_item_more_arrow_icon)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * onItemClick comes from coin rows. onExpired comes from either a finished timer or an
     * already-ended item at attach time, so it can fire more than once for the same item.
     */
    interface AdapterListener {
        fun onItemClick(adapter: ReadPagePayHintDCoinListAdapter, view: View, position: Int)
        fun onExpired()
        fun onMoreClick()
    }
}
