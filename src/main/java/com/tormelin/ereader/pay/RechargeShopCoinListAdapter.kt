/*
 * Shows the coin packages for a recharge screen. Each row has a coin amount, an optional bonus, a
 * price and up to three corner badges: a discount percentage, a text mark and an activity
 * countdown. onBindViewHolder fills the static fields through bindItem. Countdowns start only when
 * a row is attached to the window and are cancelled when it is detached, so only on-screen rows
 * run timers. Each binding step ends by picking badge backgrounds from the badges that are
 * visible, and expired countdowns and row clicks go to one optional AdapterListener.
 */
package com.tormelin.ereader.pay

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.ui.widget.SimpleCountdownView

/**
 * autoReleaseCountdown is passed to each row's countdown view through setAutoRelease when its
 * holder is created.
 */
class RechargeShopCoinListAdapter(
    private val autoReleaseCountdown: Boolean = true
) : RecyclerView.Adapter<RechargeShopCoinListAdapter.RechargeShopCoinListAdapterViewHolder>() {

    /**
     * onCountdownFinished fires both when a running countdown ends and when binding finds an
     * activity whose time has already run out.
     */
    interface AdapterListener {
        fun onCountdownFinished()

        fun onItemClick(adapter: RechargeShopCoinListAdapter, view: View, position: Int)
    }

    private var items = ArrayList<CoinShopItem>()

    /**
     * Keeps the given list itself, not a copy, so later changes to it by the caller show up on the
     * next bind. Null becomes an empty list, and every row is then rebound.
     */
    fun setItems(data: ArrayList<CoinShopItem>?) {
        items = data ?: ArrayList()
        notifyDataSetChanged()
    }

    private var listener: AdapterListener? = null

    fun setListener(listener: AdapterListener?) {
        this.listener = listener
    }

    inner class RechargeShopCoinListAdapterViewHolder(
        itemView: View,
        val adapter: RechargeShopCoinListAdapter
    ) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView.findViewById(R.id.rootContentView)

        val coinView: TextView = itemView.findViewById(R.id.coinView)

        val priceView: TextView = itemView.findViewById(R.id.priceView)
        val plusView: TextView = itemView.findViewById(R.id.plusView)

        val freeCoinView: TextView = itemView.findViewById(R.id.freeCoinView)

        val countdownView: SimpleCountdownView = itemView.findViewById<SimpleCountdownView>(R.id.countdownView).apply {
            setAutoRelease(adapter.autoReleaseCountdown)
        }

        val markView: TextView = itemView.findViewById(R.id.markView)

        val percentView: TextView = itemView.findViewById(R.id.percentView)

        /**
         * Picks badge backgrounds from which of the three badges are VISIBLE or GONE, so each
         * combination gets matching corner shapes. For example, percentage and countdown shown
         * with the mark gone gives percentView style_2 and countdownView dark style_4. When all
         * three are gone, or any badge is INVISIBLE, no branch matches and the earlier backgrounds
         * stay. Must run after the visibilities are set.
         */
        private fun updateBackground() {
            if (percentView.visibility == View.VISIBLE && markView.visibility == View.VISIBLE && countdownView.visibility == View.VISIBLE) {
                //计算折扣、标签、倒计时
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_3)
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.visibility == View.VISIBLE && markView.visibility == View.VISIBLE && countdownView.visibility == View.GONE) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.visibility == View.VISIBLE && markView.visibility == View.GONE && countdownView.visibility == View.VISIBLE) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.visibility == View.GONE && markView.visibility == View.VISIBLE && countdownView.visibility == View.VISIBLE) {
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
            } else if (percentView.visibility == View.VISIBLE && markView.visibility == View.GONE && countdownView.visibility == View.GONE) {
                percentView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            } else if (percentView.visibility == View.GONE && markView.visibility == View.VISIBLE && countdownView.visibility == View.GONE) {
                markView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
            } else if (percentView.visibility == View.GONE && markView.visibility == View.GONE && countdownView.visibility == View.VISIBLE) {
                countdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_1)
            }
        }

        fun releaseCountdown() {
            countdownView.cancelCountdown()
        }

        /**
         * If needExpose is set and actLeftTime is positive, the time is shown as fixed text and
         * any running countdown is cancelled. Otherwise realActivityLeftTime() decides. A positive
         * value starts a live countdown whose end is reported to the listener. Zero or less hides
         * the badge, and if actLeftTime was positive the activity counts as expired and the
         * listener is told at once.
         */
        fun bindCountdown(item: CoinShopItem) {
            if (item.needExpose && item.actLeftTime > 0L) {
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(item.actLeftTime)
                countdownView.cancelCountdown()
            } else {
                val timeValue = item.realActivityLeftTime()

                if (timeValue > 0L) {
                    countdownView.visibility = View.VISIBLE
                    // The listener is set before the countdown starts, so the end of this
                    // countdown reaches the adapter listener.
                    countdownView.setOnCountdownListener(object :
                        SimpleCountdownView.OnCountdownListener {
                        override fun onFinished() {
                            adapter.listener?.onCountdownFinished()
                        }
                    })
                    countdownView.startCountdown(timeValue)
                } else {
                    if (item.actLeftTime > 0L) {
                        //有活动，但是已逾期过期
                        countdownView.visibility = View.GONE
                        countdownView.cancelCountdown()
                        adapter.listener?.onCountdownFinished()
                    } else {
                        //原本就没有倒计时
                        countdownView.visibility = View.GONE
                        countdownView.cancelCountdown()
                    }
                }
            }
            // Showing or hiding the countdown changes which background combination applies, so the
            // backgrounds are picked again here.
            updateBackground()
        }

        @SuppressLint("RestrictedApi")
        fun bindItem(item: CoinShopItem) {
            try {
                rootView.isSelected = item.isDefault
                coinView.text = item.detail
                // The plus sign and the free-coin text are shown or hidden together.
                if (item.extStr.isNullOrBlank()) {
                    plusView.gone()
                    freeCoinView.gone()
                } else {
                    plusView.visible()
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
                if (item.actLeftTime > 0L) {
                    countdownView.visible()
                } else {
                    countdownView.gone()
                }

                updateBackground()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        init {
            // position is read at click time, so the listener gets the holder's current position,
            // not the one it had when created.
            itemView.setOnClickListener {
                adapter.listener?.onItemClick(adapter, itemView, position)
            }
        }
    }

    /**
     * Cancels the row's countdown before it leaves the screen, so off-screen and recycled rows do
     * not keep counting.
     */
    override fun onViewDetachedFromWindow(holder: RechargeShopCoinListAdapterViewHolder) {
        holder.releaseCountdown()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Starts or refreshes the countdown each time the row appears. The item is looked up by the
     * holder's position, and nothing happens if that position is out of range.
     */
    override fun onViewAttachedToWindow(holder: RechargeShopCoinListAdapterViewHolder) {
        super.onViewAttachedToWindow(holder)
        getItem(holder.position)?.let {
            holder.bindCountdown(it)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RechargeShopCoinListAdapterViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(
                R.layout.recharge_shop_coin_list_item,
                parent,
                false
            ).run {
                RechargeShopCoinListAdapterViewHolder(this, this@RechargeShopCoinListAdapter)
            }
    }

    override fun onBindViewHolder(holder: RechargeShopCoinListAdapterViewHolder, position: Int) {
        getItem(position)?.let {
            holder.bindItem(it)
        }
    }

    /**
     * Returns null for any position outside 0 until items.size, such as -1 or items.size, instead
     * of throwing.
     */
    fun getItem(position: Int): CoinShopItem? {
        return if (position in 0..<items.size) {
            items.getOrNull(position)
        } else {
            null
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
