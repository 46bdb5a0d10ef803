/*
 * Displays coin-shop recharge tiers in a RecyclerView, each row showing a title, price, optional
 * subtitle and coupon line with a remotely loaded icon, a tip, a tag and an activity countdown.
 * setItems stores the list and marks default entries as selected, and onBindViewHolder fills the
 * static fields through bindItem. The countdown and the tag are set by bindCountdown when a row
 * attaches and the countdown is cancelled when it detaches. Clicks and countdown expiry reach one
 * ItemClickListener held by the adapter, which the view holders read when the event fires. The
 * autoRelease constructor flag is passed to every row's countdown view.
 */
package com.tormelin.ereader.pay

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpanBuilder
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader3.tww.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * @desc 金币商店充值档位列表的 Adapter
 *
 */
class CoinShopCoinBListAdapter(
    /**倒计时控件是否自动释放*/
    private val autoRelease: Boolean = true
) : RecyclerView.Adapter<CoinShopCoinBListAdapter.CoinShopCoinListAdapterViewHolder>() {

    /**
     * Read by the view holders when a click or countdown event happens, so a listener set after
     * rows exist still receives their events.
     */
    private var itemClickListener: ItemClickListener? = null
    private var items = arrayListOf<CoinShopItem>()

    /**
     * Sets isSelected on the passed items themselves and never clears it, so several defaults end
     * up all selected and a reused list keeps earlier selections. A null list becomes an empty
     * list and the whole list is redrawn.
     */
    fun setItems(list: ArrayList<CoinShopItem>?) {
        list?.run {
            if (this.isNotEmpty()) {
                for (item in this) {
                    if (item.isDefault) {
                        item.isSelected = true
                    }
                }
            }
        }
        // Keeps the caller's list rather than a copy, so later changes by the caller show up here
        // without a notify call.
        this.items = list ?: arrayListOf()
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: ItemClickListener?) {
        this.itemClickListener = listener
    }

    /**
     * Cancels the row's countdown before the view leaves the window, so no timer keeps ticking or
     * calls onCountdownFinished for an off-screen row.
     */
    override fun onViewDetachedFromWindow(holder: CoinShopCoinListAdapterViewHolder) {
        holder.releaseCountdown()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: CoinShopCoinListAdapterViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Reads the list by the holder's adapter position through getItem, so a holder attached
        // before its position is settled starts no countdown; the countdown is started here, not
        // in bind, so it only runs while visible.
        getItem(holder.adapterPosition)?.let { holder.bindCountdown(it) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CoinShopCoinListAdapterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.coin_shop_coin_b_list_item, parent, false)
        return CoinShopCoinListAdapterViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: CoinShopCoinListAdapterViewHolder, position: Int) {
        val item = items[position]
        holder.bindItem(item)
    }

    /**
     * Returns null for any index outside the list, including the negative value an adapter
     * position has while unsettled, so callers need no range check.
     */
    fun getItem(index: Int): CoinShopItem? {
        return if (index in items.indices) {
            items[index]
        } else null
    }

    /**
     * Both branches give the list size, so an empty list yields 0.
     */
    override fun getItemCount(): Int {
        return when {
            items.isEmpty() -> 0
            else -> items.size
        }
    }

    /**
     * Single callback for the adapter: row taps and the end or expiry of an activity countdown.
     */
    interface ItemClickListener {
        /**点击Item*/
        fun onItemClick(
            adapter: CoinShopCoinBListAdapter,
            view: View,
            position: Int,
        )

        /** 倒计时结束或活动已过期时回调 */
        fun onCountdownFinished()
    }

    /**
     * Inner class, so it reads the adapter's autoRelease flag directly while also holding the
     * adapter it reports to.
     */
    inner class CoinShopCoinListAdapterViewHolder(
        view: View,
        val adapter: CoinShopCoinBListAdapter
    ) : RecyclerView.ViewHolder(view) {

        val contentRootView: ViewGroup
        val titleView: TextView
        val priceView: TextView
        val subTitleView: TextView
        val couponExtView: TextView
        val chargeItemTagView: TextView
        val tipView: TextView

        /**倒计时控件*/
        val countdownView: SimpleCountdownView

        init {
            // The position is read when the tap happens, not when the holder is created, so a
            // recycled row reports its current index.
            view.setOnClickListener {
                val itemClickListener = adapter.itemClickListener
                itemClickListener?.onItemClick(
                    adapter,
                    it,
                    position
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }

            contentRootView = view.findViewById(R.id.contentRootView)
            titleView = view.findViewById(R.id.titleView)
            priceView = view.findViewById(R.id.priceView)
            subTitleView = view.findViewById(R.id.subTitleView)
            couponExtView = view.findViewById(R.id.couponExtView)
            chargeItemTagView = view.findViewById(R.id.chargeItemTagView)

            tipView = view.findViewById(R.id.tipView)
            countdownView = view.findViewById(R.id.countdownView)
            // Must run after countdownView is assigned, which is why it comes last in init.
            countdownView.setAutoRelease(autoRelease)
        }

        /**清除计时器*/
        fun releaseCountdown() {
            // Called on detach; bindCountdown starts the timer again when the row is attached.
            countdownView.cancelCountdown()
        }

        /**
         * 根据活动结束时间绑定倒计时*/
        fun bindCountdown(item: CoinShopItem) {
            //活动结束时间倒计时（秒）
            val countTime = (item.activityEndTime() - System.currentTimeMillis()) / 1000

            // 需要曝光且有活动时长时，只显示时长，不计时
            if (item.needExpose && item.actLeftTime > 0) {
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(item.actLeftTime)
                // Cancelled after the text is set so that a timer left from a previous item on
                // this recycled view cannot overwrite the static text.
                countdownView.cancelCountdown()
            } else if (countTime > 0) {
                countdownView.visibility = View.VISIBLE
                // A new listener is set on each bind, so a recycled view reports only for its
                // current item.
                countdownView.setOnCountdownListener(object :
                    SimpleCountdownView.OnCountdownListener {
                    override fun onFinished() {
                        adapter.itemClickListener?.onCountdownFinished()
                    }
                })
                countdownView.startCountdown(countTime)
            } else if (item.actLeftTime > 0) {
                countdownView.visibility = View.GONE
                countdownView.cancelCountdown()
                // Reported while binding, so the listener can fire each time an expired row is
                // attached.
                adapter.itemClickListener?.onCountdownFinished()
            } else {

                countdownView.visibility = View.GONE
                countdownView.cancelCountdown()
            }

            // Depends on the countdown visibility chosen above, so this check must stay after the
            // branch: the tag only takes the slot when the row is selected, the countdown is
            // hidden and the tag has non-blank text.
            if (item.isSelected && countdownView.visibility != View.VISIBLE
                && !item.chargeItemTag.isNullOrBlank()) {
                chargeItemTagView.visibility = View.VISIBLE
                chargeItemTagView.text = item.chargeItemTag
            } else {
                chargeItemTagView.visibility = View.GONE
                chargeItemTagView.text = ""
            }
        }

        @SuppressLint("RestrictedApi")
        fun bindItem(item: CoinShopItem) {
            // Any exception while filling the row is printed and swallowed, leaving the fields set
            // before it in place and the rest unchanged.
            try {
                // Drives the selected look of the row's background; it follows the item's flag as
                // setItems left it.
                contentRootView.isSelected = item.isSelected
                titleView.text = SpannableStrUtil.formatBracketText(item.detail, 18)

                priceView.text = PayBizManager.formatPrice(item.itemId, item.title, code = item.code)

                //附加说明，带远程图标
                val extStr = item.extStr
                if (extStr.isNullOrEmpty()) {
                    subTitleView.run {
                        visibility = View.GONE
                        text = ""
                        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                } else {
                    subTitleView.run {
                        visibility = View.VISIBLE
                        text = item.extStr
                        // Clears any icon left from a previously bound item before the new one
                        // loads, so a recycled row does not briefly show the wrong icon.
                        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                        // The icon is requested at size 30 and applied as the left drawable only
                        // if loading succeeds; on failure the row keeps no icon.
                        val request = ImageRequest.Builder(context).data(item.extIconUrl).size(30)
                            .target(object : Target {
                                override fun onStart(placeholder: Drawable?) {}

                                override fun onSuccess(result: Drawable) {
                                    // Wraps the late update of the view, which happens after the
                                    // load finishes and outside the surrounding try block.
                                    runCatching {
                                        subTitleView.setCompoundDrawablesWithIntrinsicBounds(
                                            result,
                                            null,
                                            null,
                                            null
                                        )
                                    }
                                }

                                override fun onError(error: Drawable?) {

                                }

                            }).crossfade(false).build()
                        // Enqueued asynchronously through the app-wide Coil loader, so bindItem
                        // returns before the icon arrives.
                        Coil.imageLoader(context)
                            .enqueue(request)
                    }
                }

                //优惠信息
                if (item.couponRemark.isNullOrBlank()) {
                    couponExtView.run {
                        visibility = View.GONE
                        text = ""
                        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                } else {
                    couponExtView.run {
                        visibility = View.VISIBLE
                        text = item.couponRemark
                        // Requests item.extIconUrl at size 30 and applies it as the left drawable
                        // once it loads.
                        val request = ImageRequest.Builder(context).data(item.extIconUrl).size(30)
                            .target(object : Target {
                                override fun onStart(placeholder: Drawable?) {}

                                override fun onSuccess(result: Drawable) {
                                    runCatching {
                                        couponExtView.setCompoundDrawablesWithIntrinsicBounds(
                                            result,
                                            null,
                                            null,
                                            null
                                        )
                                    }
                                }

                                override fun onError(error: Drawable?) {

                                }

                            }).crossfade(false).build()
                        Coil.imageLoader(context)
                            .enqueue(request)
                    }
                }

                // A null or blank percentage hides the tip and empties it, so a recycled row does
                // not show the previous item's text.
                item.percentage.run {
                    if (this.isNullOrBlank()) {
                        tipView.visibility = View.GONE
                        tipView.text = ""
                    } else {
                        tipView.visibility = View.VISIBLE
                        tipView.text = item.percentage
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
