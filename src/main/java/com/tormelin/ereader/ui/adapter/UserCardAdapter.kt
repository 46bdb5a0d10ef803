/*
 * Feeds a looping list of cards from UserCardModuleInfo entries, each shown as a new-user offer
 * card, a VIP card, or an empty placeholder view. Adapter positions are mapped onto the real list
 * by modulo, so the same cards recur as the user keeps scrolling. Offer cards bind their static
 * content in onBindViewHolder and start a live countdown only once attached to the window. The
 * countdown is cancelled again on detach. Clicks and countdown completion are passed out through
 * the AdapterListener the owner sets.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.user.UserCardModuleInfo
import com.tormelin.ereader.core.business.user.UserNewCardInfo
import com.tormelin.ereader.core.business.user.UserVipCardInfo
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.ui.widget.SimpleCountdownView

class UserCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by setCardList and never null, so the size checks below need no null
     * handling.
     */
    private var cardList: ArrayList<UserCardModuleInfo> = ArrayList()

    var listener: AdapterListener? = null

    /**
     * A null argument clears the list. A full refresh is used because the reported count can jump
     * between 0, 1 and Int.MAX_VALUE.
     */
    fun setCardList(newData: ArrayList<UserCardModuleInfo>?) {
        cardList = newData ?: ArrayList()
        notifyDataSetChanged()
    }

    /**
     * Maps an adapter position to an index in cardList. For example, with 3 cards position 7 gives
     * 1.
     */
    fun toRealPosition(position: Int): Int {
        return if (cardList.isEmpty()) 0 else position % cardList.size
    }

    /**
     * Number of distinct cards, unlike getItemCount, which reports Int.MAX_VALUE once there are
     * two or more.
     */
    fun getRealCount(): Int {
        return cardList.size
    }

    /**
     * Returns null instead of throwing for bad positions. With an empty list, index 0 is out of
     * range and is caught. A negative position keeps its sign under Kotlin's %, so -1 with 3 cards
     * gives index -1, which also fails and yields null.
     */
    fun getItem(position: Int): UserCardModuleInfo? {
        return try {
            val p = toRealPosition(position)
            cardList[p]
        } catch (e: Exception) {
            null
        }
    }

    // With more than one card the list reports a huge count so it can loop endlessly
    override fun getItemCount(): Int {
        return if (cardList.size <= 1) {
            cardList.size
        } else {
            Int.MAX_VALUE
        }
    }

    /**
     * Type 1 is an offer card and 2 a VIP card; when both infos are set, the offer wins. Rows with
     * neither, or with no item, get -1, which onCreateViewHolder turns into a bare empty View.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) ?: return -1
        return if (item.newCardInfo != null) {
            1
        } else if (item.userVIPInfo != null) {
            2
        } else {
            -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        // Binds only when the holder class matches the info that is present. Otherwise the holder
        // is left unchanged.
        if (holder is UserNewCardAdapterViewHolder && item.newCardInfo != null) {
            holder.bindContent(item.newCardInfo)
        } else if (holder is UserVipCardAdapterViewHolder && item.userVIPInfo != null) {
            holder.bindVipCard(item.userVIPInfo)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.user_new_card_item, parent, false)
                UserNewCardAdapterViewHolder(view, this)
            }

            2 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.user_vip_card_item, parent, false)
                UserVipCardAdapterViewHolder(view, this)
            }

            else -> {
                EmptyViewHolder(View(parent.context))
            }
        }
    }

    /**
     * The timer starts here rather than in onBindViewHolder, so only attached cards tick.
     * bindContent has already set the starting text and cancelled any earlier timer.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is UserNewCardAdapterViewHolder) {
            val item = getItem(holder.position) ?: return
            item.newCardInfo?.let { holder.bindCountdown(it) }
        }
    }

    /**
     * Cancelling on detach means a countdown runs only while its card is attached.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is UserNewCardAdapterViewHolder) {
            holder.stopCountdown()
        }
        super.onViewDetachedFromWindow(holder)
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class UserNewCardAdapterViewHolder(itemView: View, val cardAdapter: UserCardAdapter) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Clicking an offer card passes its ndAction string to the adapter's listener. Nothing
         * happens if the item, the action or the listener is null.
         */
        init {
            itemView.setOnClickListener {
                val item = cardAdapter.getItem(position)
                item?.newCardInfo?.ndAction?.let {
                    cardAdapter.listener?.onNdAction(it)
                }
            }
        }

        val countdownView: SimpleCountdownView = itemView.findViewById(R.id.countdownView)
        val contentGroupView: View = itemView.findViewById(R.id.contentGroupView)
        val coinView: TextView = itemView.findViewById(R.id.coinView)
        val coinOriView: TextView = itemView.findViewById(R.id.coinOriView)
        val discountView: TextView = itemView.findViewById(R.id.discountView)
        val descView: TextView = itemView.findViewById(R.id.descView)
        val buyView: TextView = itemView.findViewById(R.id.buyView)

        /**
         * Done once per holder rather than per bind, because neither setting depends on the item.
         */
        init {
            coinOriView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            countdownView.setAutoRelease(true)
        }

        fun stopCountdown() {
            countdownView.cancelCountdown()
        }

        /**
         * Hides the countdown when limitTimeSeconds is 0 or less. With needExpose set, it only
         * shows the starting text and no timer runs. Otherwise a timer starts from
         * limitTimeSeconds, for example from 90, and reports completion through the adapter's
         * listener.
         */
        fun bindCountdown(item: UserNewCardInfo) {
            if (item.limitTimeSeconds > 0) {
                countdownView.visible()
            } else {
                countdownView.gone()
                return
            }
            if (item.needExpose) {
                countdownView.setCountdownText(item.limitTimeSeconds)
                countdownView.cancelCountdown()
            } else {
                countdownView.setOnCountdownListener(object :
                    SimpleCountdownView.OnCountdownListener {
                    override fun onFinished() {
                        cardAdapter.listener?.onCountdownFinished()
                    }
                })
                countdownView.startCountdown(item.limitTimeSeconds)
            }
        }

        /**
         * Fills in the static offer text. The countdown shows its starting value but stays stopped
         * until bindCountdown runs on attach. Cards without a time limit hide the countdown and
         * switch contentGroupView to the background drawn without one.
         */
        fun bindContent(item: UserNewCardInfo) {
            coinView.text = item.total.toString()
            coinOriView.text = item.totalOrigin.toString()
            if (item.bonusProportion.isNullOrBlank()) {
                discountView.visibility = View.GONE
            } else {
                discountView.text = item.bonusProportion
                discountView.visibility = View.VISIBLE
            }
            descView.text = item.title
            buyView.text = item.btnName
            if (item.limitTimeSeconds > 0) {
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(item.limitTimeSeconds)
                countdownView.cancelCountdown()
            } else {
                countdownView.visibility = View.GONE
                countdownView.cancelCountdown()
                contentGroupView.setBackgroundResource(R.drawable.simple_benefits_packet_view_without_countdown_content_bg)
            }
            // The struck-through original price is hidden when it equals the price or is 0, e.g.
            // total 100 with totalOrigin 100; otherwise it is shown.
            if (item.total == item.totalOrigin || item.totalOrigin == 0) {
                coinOriView.visibility = View.GONE
            } else {
                coinOriView.visibility = View.VISIBLE
            }
        }
    }

    inner class UserVipCardAdapterViewHolder(itemView: View, val cardAdapter: UserCardAdapter) :
        RecyclerView.ViewHolder(itemView) {
        val titleIconView: ImageView = itemView.findViewById(R.id.titleIconView)
        val titleView: TextView = itemView.findViewById(R.id.titleView)
        val subTitleView: TextView = itemView.findViewById(R.id.subTitleView)

        fun bindVipCard(item: UserVipCardInfo) {
            titleIconView.loadImage(item.iconUrl)
            titleView.text = item.title
            subTitleView.text = item.subTitle
        }
    }

    /**
     * Implemented by the adapter's owner; every call is skipped while listener is null.
     */
    interface AdapterListener {
        fun onNdAction(ndAction: String)
        fun onCountdownFinished()
    }

}
