/*
 * Shows a list of SVIP purchase cards and sends card events back through a CardClickListener.
 * setList swaps in a new list and recomputes hasFreeTrial, which bindCard later reads to decide
 * each card's padding. Binding is split in two: onBindViewHolder fills the static content through
 * bindCard, while the countdown starts in onViewAttachedToWindow and is cancelled in
 * onViewDetachedFromWindow, so a countdown runs only while its card is attached. Buy and question
 * taps go from the holder to the listener with the current adapter position, and are then reported
 * to SensorsData tracking.
 */
package com.tormelin.ereader.pay

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpanBuilder
import com.tormelin.ereader3.tww.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * autoRelease is passed to every holder's SimpleCountdownView in the holder's init block.
 */
class SVIPCardAdapter(private val autoRelease: Boolean = true) :
    RecyclerView.Adapter<SVIPCardAdapter.SVIPCardAdapterViewHolder>() {
    /**
     * setList replaces this list as a whole. Every read goes through getOrNull, so an index
     * outside the list gives null instead of throwing.
     */
    private var cardList = arrayListOf<SVIPCardInfo>()
    private var cardClickListener: CardClickListener? = null
    /**
     * This is 6.5dp converted to pixels. It is computed once, from the application context, when
     * the adapter is built.
     */
    private val padding = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 6.5f)
    /**
     * This value is derived from cardList, so it has to be recomputed whenever the list changes;
     * setList is the only place that does this.
     */
    private var hasFreeTrial = false

    fun setList(list: ArrayList<SVIPCardInfo>?) {
        cardList = list ?: arrayListOf()
        // For example, a list of [free, paid, paid] gives true, so both paid cards get vertical
        // padding in bindCard.
        hasFreeTrial = cardList.any { it.isFreeTrial }
        notifyDataSetChanged()
    }

    fun setCardClickListener(cardClickListener: CardClickListener?){
        this.cardClickListener = cardClickListener
    }

    interface CardClickListener {
        fun onBuyClick(adapter: SVIPCardAdapter, view: View, position: Int)
        fun onQuestionClick(adapter: SVIPCardAdapter, view: View, position: Int)
        fun onCardExpired()
    }

    inner class SVIPCardAdapterViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val backgroundImage: ImageView = rootView.findViewById<ImageView>(R.id.backgroundView)
        val titleText: TextView = rootView.findViewById<TextView>(R.id.titleView)
        val subTitleText: TextView = rootView.findViewById<TextView>(R.id.subTitleView)
        val buyButton: TextView = rootView.findViewById<TextView>(R.id.buyBtn)
        val questionButton: View = rootView.findViewById<View>(R.id.questionBtn)
        val countdownView: SimpleCountdownView =
            rootView.findViewById<SimpleCountdownView>(R.id.countdownView)
        val tipText: TextView = rootView.findViewById<TextView>(R.id.tipView)

        init {
            // The listeners are set once for each holder and read holder.adapterPosition at tap
            // time, so recycled holders report their current position.
            buyButton.setOnClickListener { onBuyClick(this@SVIPCardAdapter, this, it) }
            questionButton.setOnClickListener { onQuestionClick(this@SVIPCardAdapter, this, it) }
            countdownView.setAutoRelease(autoRelease)
        }

        fun releaseCountdown() {
            countdownView.cancelCountdown()
        }

        fun bindCountdown(info: SVIPCardInfo) {
            // The time left is in whole seconds, using integer division. For example, an end time
            // 90,500 ms away gives 90.
            val remainingTime =
                (info.activityEndTime() - System.currentTimeMillis()) / 1000

            // A card that is flagged for exposure shows actLeftTime as fixed text and cancels any
            // running countdown instead of starting one.
            if (info.needExpose && info.actLeftTime > 0) {
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(info.actLeftTime)
                countdownView.cancelCountdown()
            } else if (remainingTime > 0) {
                countdownView.visibility = View.VISIBLE
                // The listener is replaced on every bind, so only the card bound most recently
                // reports expiry when the countdown finishes.
                countdownView.setOnCountdownListener(object :
                    SimpleCountdownView.OnCountdownListener {
                    override fun onFinished() {
                        cardClickListener?.onCardExpired()
                    }
                })
                countdownView.startCountdown(remainingTime)
            } else if (info.actLeftTime > 0) {
                countdownView.visibility = View.GONE
                countdownView.cancelCountdown()
                cardClickListener?.onCardExpired()
            } else {
                countdownView.visibility = View.GONE
                countdownView.cancelCountdown()
            }

            // 倒计时显示与tips显示不能同时出现
            if (countdownView.visibility == View.VISIBLE || info.tipStr.isNullOrBlank()) {
                tipText.gone()
            } else {
                tipText.text = info.tipStr
                tipText.visible()
            }
        }

        @SensorsDataInstrumented
        private fun onBuyClick(adapter: SVIPCardAdapter, holder: SVIPCardAdapterViewHolder, view: View) {
            // adapterPosition can be NO_POSITION (-1) while the holder is being removed, and the
            // value is passed on unchanged. The tracking call runs even when no listener is set.
            adapter.cardClickListener?.onBuyClick(adapter, view, holder.adapterPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        private fun onQuestionClick(adapter: SVIPCardAdapter, holder: SVIPCardAdapterViewHolder, view: View) {
            adapter.cardClickListener?.onQuestionClick(adapter, view, holder.adapterPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        fun bindCard(info: SVIPCardInfo?) {
            // A null card comes only from an index outside cardList. It hides the row instead of
            // leaving stale content in a reused holder.
            if (info == null) {
                rootView.gone()
                return
            }
            rootView.visible()

            // 列表中有免费试用项，则非免费试用项需要padding
            val padding = if (!info.isFreeTrial && hasFreeTrial) this@SVIPCardAdapter.padding else 0
            // Padding is set on every bind, including 0, so a reused holder does not keep the
            // inset left over from another card.
            rootView.setPadding(0, padding, 0, padding)

            // 设置卡片背景
            if (info.isFreeTrial) {
                backgroundImage.setImageDrawable(backgroundImage.context.getDrawable(R.drawable.svip_card_view_free_bg))
            } else {
                backgroundImage.setImageDrawable(backgroundImage.context.getDrawable(R.drawable.svip_card_view_chargeable_bg))
            }

            // 设置标题
            if (info.title.isNullOrBlank()) {
                titleText.gone()
            } else {
                titleText.visible()
                titleText.text = info.title
            }

            // 设置子标题
            subTitleText.maxLines = if (info.isFreeTrial) 2 else 1
            if (info.subTitle.isNullOrBlank()) {
                subTitleText.gone()
            } else {
                subTitleText.visible()
                // subtitle如果需要格式化价格则格式化
                val subTitleString = if (info.subTitleIsPrice && !info.isFreeTrial) {
                    PayBizManager.formatPrice(info.itemId, info.subTitle, code = info.code, isSubs = true)
                } else {
                    info.subTitle
                }
                // The 12sp size, converted to pixels, is passed to applyBracketStyles together
                // with the highlight colour.
                val subTitleTextSize = DisplayUtil.sp2pxInt(subTitleText.context, 12f)
                subTitleText.text = SpanBuilder.applyBracketStyles(
                    subTitleString, Color.parseColor("#ffc703"),
                    false, false, subTitleTextSize
                )
            }

            // 设置按钮
            if (info.btnText.isNullOrBlank()) {
                buyButton.gone()
            } else {
                buyButton.visible()
                // 按钮如果需要格式化价格则格式化
                val btnString = if (info.btnTextIsPrice && !info.isFreeTrial) {
                    PayBizManager.formatPrice(info.itemId, info.btnText, code = info.code, isSubs = true)
                } else {
                    info.btnText
                }
                buyButton.text = btnString
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: SVIPCardAdapterViewHolder) {
        // The countdown is cancelled before super, so nothing keeps ticking for a view that is off
        // screen. onViewAttachedToWindow starts it again.
        holder.releaseCountdown()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * On reattach, the time left is recomputed from the current clock, so a card that was scrolled
     * away and back shows the correct remaining time.
     */
    override fun onViewAttachedToWindow(holder: SVIPCardAdapterViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Reads cardList through getItem, so a holder whose position no longer indexes the
        // current list starts no countdown.
        getItem(holder.adapterPosition)?.let { holder.bindCountdown(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SVIPCardAdapterViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the list itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.svip_card_view_list_item, parent, false
        )
        return SVIPCardAdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: SVIPCardAdapterViewHolder, position: Int) {
        holder.bindCard(cardList.getOrNull(position))
    }

    override fun getItemCount(): Int {
        return cardList.size
    }

    /**
     * Any index outside the list, including NO_POSITION (-1), returns null.
     */
    fun getItem(index: Int): SVIPCardInfo? {
        return cardList.getOrNull(index)
    }
}
