/*
 * Renders a RecyclerView of coin-bundle cards, each with a price button, coin and gift amounts, an
 * optional discount tag, an optional struck-through original amount and a countdown. The adapter
 * owns the item list and one listener, and works out once per setItems whether any item is TLA,
 * which each holder reads while binding to choose its padding. Each holder binds its text,
 * visibility and layout weights, then picks a colour and drawable theme from cardType. Countdowns
 * are not started in onBindViewHolder; they start when a holder is attached to the window and are
 * cancelled when it is detached.
 */
package com.tormelin.ereader.pay

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.withItalicOverhangGuard
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpannableStrUtil

/**
 * The constructor flag is stored so that every holder created later can pass it to its countdown
 * view.
 */
class CoinShopBundleCardBAdapter(autoReleaseCountdown: Boolean = true) : RecyclerView.Adapter<CoinShopBundleCardBAdapter.CoinShopBundleCardAdapterViewHolder>() {

    private val autoRelease: Boolean = autoReleaseCountdown

    private var items = ArrayList<DailyCoinsBundleBCardInfo>()
    private var listener: AdapterListener? = null
    /**
     * True when at least one current item is TLA; bind reads it to add padding to the non-TLA
     * cards, and setItems recomputes it on each list change.
     */
    private var hasTla = false

    /**
     * Returns null instead of throwing for any bad index. This includes RecyclerView.NO_POSITION
     * (-1), which adapterPosition can return for a holder that is not bound, so callers can pass
     * adapterPosition directly.
     */
    fun getItem(position: Int): DailyCoinsBundleBCardInfo? {
        return try {
            items[position]
        } catch (_: Exception) {
            null
        }
    }

    /**
     * A null list becomes an empty one, so getItemCount is 0. The list passed in is kept as the
     * adapter's own list rather than copied into a new one.
     */
    fun setItems(newData: ArrayList<DailyCoinsBundleBCardInfo>?) {
        items = newData ?: arrayListOf()

        hasTla = items.any { it.isTla }

        // The whole list is rebound because a change to hasTla can change the padding of every
        // row, not just the rows that changed.
        this.notifyDataSetChanged()
    }

    fun setListener(listener: AdapterListener?) {
        this.listener = listener
    }

    /**
     * Cancels the ticking countdown before the row leaves the screen, so rows off screen do not
     * keep counting or fire onCountdownFinished.
     */
    override fun onViewDetachedFromWindow(holder: CoinShopBundleCardAdapterViewHolder) {
        holder.stopCountdown()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * The countdown is restarted here, not in onBindViewHolder, so it only runs while the row is
     * visible and is rebuilt on each re-attach from the item's remaining time.
     */
    override fun onViewAttachedToWindow(holder: CoinShopBundleCardAdapterViewHolder) {
        super.onViewAttachedToWindow(holder)

        // If adapterPosition is NO_POSITION or stale, getItem returns null and the countdown is
        // left as it was.
        getItem(holder.adapterPosition)?.let { holder.updateCountdown(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoinShopBundleCardAdapterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.coin_shop_bundle_b_card_list_item, parent, false)
        return CoinShopBundleCardAdapterViewHolder(view, this)
    }

    /**
     * Only content and theme are bound here; the countdown is handled by onViewAttachedToWindow,
     * which runs after binding when the row appears.
     */
    override fun onBindViewHolder(holder: CoinShopBundleCardAdapterViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Keeps a reference to its adapter so clicks and countdown callbacks can reach the adapter's
     * current listener and its hasTla flag.
     */
    class CoinShopBundleCardAdapterViewHolder(itemView: View, private val adapter: CoinShopBundleCardBAdapter) : RecyclerView.ViewHolder(itemView) {
        /**
         * Five dp converted to pixels with the application context; used as both the top and
         * bottom padding of a non-TLA card when the list also holds TLA cards.
         */
        val topPadding =
            DisplayUtil.dpToPx(CDApplication.appContext, 5f)

        private val rootView = itemView.findViewById<ViewGroup>(R.id.rootView)

        private val countdownView: SimpleCountdownView =
            itemView.findViewById(R.id.countdownView)

        private val contentRootView = itemView.findViewById<ViewGroup>(R.id.contentRootView)
        private val buyBtn: TextView = itemView.findViewById(R.id.buyBtn)
        private val giftContentView: ImageView = itemView.findViewById(R.id.giftContentViewGroup)

        private val onceContentViewGroup: ViewGroup = itemView.findViewById(R.id.onceContentViewGroup)

        private val finalContentViewGroup: ViewGroup = itemView.findViewById(R.id.finalContentViewGroup)

        private val cardTitleGroup: ViewGroup = itemView.findViewById(R.id.cardTitleGroup)

        private val totalView: TextView = itemView.findViewById(R.id.totalView)
        private val totalEndView: TextView = itemView.findViewById(R.id.totalEndTextView)

        private val onceCoinsView: TextView = itemView.findViewById(R.id.onceCoinsView)
        private val onceGiftCoinsView: TextView = itemView.findViewById(R.id.onceGiftCoinsView)
        private val onceGiftCoinsOriginView: TextView = itemView.findViewById(R.id.onceGiftCoinsOriginTextView)

        private val finalGiftCoinsView: TextView = itemView.findViewById(R.id.finalGiftCoinsTextView)
        private val finalGiftCoinsOriginView: TextView = itemView.findViewById(R.id.finalGiftCoinsOriginTextView)

        private val tagView: TextView = itemView.findViewById(R.id.tagView)

        private val onceTextView: TextView = itemView.findViewById(R.id.onceTextView)
        private val finalTextView: TextView = itemView.findViewById(R.id.finalTextView)

        private val firstSpaceView: View = itemView.findViewById(R.id.firstSpaceView)
        private val secondSpaceView: View = itemView.findViewById(R.id.secondSpaceView)

        private val illustrateIconView: ImageView = itemView.findViewById(R.id.illustrateIconView)

        /**
         * All three click targets send the same callback, and the listener tells them apart by the
         * view argument. The listener is read at click time, so a setListener call made after the
         * holder exists still takes effect.
         */
        init {
            illustrateIconView.setOnClickListener {
                adapter.listener?.onItemClick(adapter, it, adapterPosition)
            }

            giftContentView.setOnClickListener {
                adapter.listener?.onItemClick(adapter, it, adapterPosition)
            }

            rootView.setOnClickListener {
                adapter.listener?.onItemClick(adapter, it, adapterPosition)
            }

            // Each holder's countdown view gets the adapter-wide flag given in the constructor.
            countdownView.setAutoRelease(adapter.autoRelease)
        }

        fun stopCountdown() {
            countdownView.cancelCountdown()
        }

        /**
         * Four cases decide the countdown. When needExpose is set and actLeftTime is positive,
         * actLeftTime is shown as static text and nothing ticks. When realActivityLeftTime is
         * positive, a live countdown starts. When the live time has run out but actLeftTime is
         * still positive, the countdown is hidden and the listener is told it finished. Otherwise
         * the countdown is hidden without notice. The two spacer views swap with the countdown's
         * visibility, so the card's vertical spacing stays the same either way.
         */
        fun updateCountdown(item: DailyCoinsBundleBCardInfo) {
            if (item.needExpose && item.actLeftTime > 0L) {
                firstSpaceView.visibility = View.GONE
                secondSpaceView.visibility = View.VISIBLE
                countdownView.visibility = View.VISIBLE
                countdownView.setCountdownText(item.actLeftTime)
                // Any countdown left from an earlier binding of this recycled view is cancelled,
                // so the static text stays frozen.
                countdownView.cancelCountdown()
                return
            }


            // From here on the decision uses realActivityLeftTime() rather than the raw
            // actLeftTime. The two can disagree, and the else branch below handles that case.
            val time = item.realActivityLeftTime()

            if (time > 0L) {
                countdownView.visibility = View.VISIBLE
                firstSpaceView.visibility = View.GONE
                secondSpaceView.visibility = View.VISIBLE
                // Setting the listener and starting the countdown are posted to the view's message
                // queue, so they run after the current attach and layout pass rather than during
                // it.
                countdownView.post {
                    countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                        override fun onFinished() {
                            // 处理倒计时结束
                            adapter.listener?.onCountdownFinished()
                        }
                    })
                    countdownView.startCountdown(time)
                }
            } else {
                // Example: actLeftTime is 30000 but realActivityLeftTime() returns 0. The row
                // hides the countdown and calls onCountdownFinished at once, and it does so again
                // on every re-attach while the item is unchanged.
                if ((item.actLeftTime) > 0L) {
                    countdownView.visibility = View.GONE
                    firstSpaceView.visibility = View.VISIBLE
                    secondSpaceView.visibility = View.GONE
                    countdownView.cancelCountdown()
                    adapter.listener?.onCountdownFinished()
                    return
                }

                countdownView.visibility = View.GONE
                firstSpaceView.visibility = View.VISIBLE
                secondSpaceView.visibility = View.GONE
                countdownView.cancelCountdown()
            }
        }

        @SuppressLint("RestrictedApi")
        fun bind(item: DailyCoinsBundleBCardInfo) {
            try {
                // Padding applies only to non-TLA cards in a list that also holds TLA cards. In a
                // list of one TLA card and two others, the two others get topPadding above and
                // below, and the TLA card gets 0. In a list with no TLA cards, no card is padded.
                var verticalPadding = 0
                if (!item.isTla && adapter.hasTla) {
                    verticalPadding = topPadding
                }
                itemView.setPadding(0, verticalPadding, 0, verticalPadding)
              
                // Price and period are joined with no separator before formatting.
                val priceStr = item.localPrice + item.pricePeriodStr

                buyBtn.text = SpannableStrUtil.formatBracketText(priceStr, 18)
                totalView.text = item.totalStr.withItalicOverhangGuard()
                totalEndView.text = itemView.context.getString(R.string.simple_benefits_packet_total).withItalicOverhangGuard()

                // 单次赠送 - 金额
                if (!item.atOnceGetMoneyStr.isNullOrBlank()) {
                    onceCoinsView.visibility = View.VISIBLE
                    onceCoinsView.text = item.atOnceGetMoneyStr
                } else {
                    onceCoinsView.visibility = View.GONE
                }

                // 单次赠送 - 赠送券
                if (!item.atOnceGetGiftStr.isNullOrBlank()) {
                    onceGiftCoinsView.visibility = View.VISIBLE
                    onceGiftCoinsView.text = item.atOnceGetGiftStr
                } else {
                    onceGiftCoinsView.visibility = View.GONE
                }

                // 单次赠送 - 删除线
                if (item.isTla && item.atOnceGetGift != item.atOnceGetGiftOrigin
                    && !item.atOnceGetGiftOriginStr.isNullOrBlank()) {
                    onceContentViewGroup.setPadding(
                        4.getDp(),
                        0,
                        4.getDp(),
                        15.getDp()
                    )
                    onceGiftCoinsOriginView.visibility = View.VISIBLE
                    onceGiftCoinsOriginView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    onceGiftCoinsOriginView.text = item.atOnceGetGiftOriginStr

                } else {
                    // Bottom padding is reset to 0 here because recycled views may still carry the
                    // 15dp from an earlier TLA binding.
                    onceContentViewGroup.setPadding(
                        4.getDp(),
                        0,
                        4.getDp(),
                        0
                    )
                    onceGiftCoinsOriginView.visibility = View.GONE
                }

                // 最终赠送 - 赠送券
                if (!item.finalMonthGetGiftStr.isNullOrBlank()) {
                    finalContentViewGroup.visibility = View.VISIBLE
                    finalGiftCoinsView.text = item.finalMonthGetGiftStr
                    // The day count and the localized word for days are joined with a space.
                    finalTextView.text = "${item.canSignDays} ${itemView.resources.getString(R.string.days)}"
                    // 最终赠送 - 删除线
                    if (item.isTla && item.finalMonthGetGift != item.finalMonthGetGiftOrigin) {
                        if (!item.finalMonthGetGiftOriginStr.isNullOrBlank()) {
                            finalGiftCoinsOriginView.visibility = View.VISIBLE
                            finalGiftCoinsOriginView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                            finalGiftCoinsOriginView.text = item.finalMonthGetGiftOriginStr
                        } else {
                            finalGiftCoinsOriginView.visibility = View.GONE
                        }

                    } else {
                        finalGiftCoinsOriginView.visibility = View.GONE
                    }

                } else {
                    finalContentViewGroup.visibility = View.GONE
                }

                // 金额内容区域
                val onceLayoutParams = onceContentViewGroup.layoutParams as LinearLayout.LayoutParams
                val finalLayoutParams = finalContentViewGroup.layoutParams as LinearLayout.LayoutParams

                // 礼包信息
                if (item.extCardRewards != null && item.extCardRewards!!.isNotEmpty()) {
                    giftContentView.visibility = View.VISIBLE
                } else {
                    giftContentView.visibility = View.GONE
                }

                // 限制内容区域宽度
                if (item.extCardRewards != null && item.extCardRewards!!.isNotEmpty()
                    && !item.atOnceGetGiftStr.isNullOrBlank()) {
                    onceLayoutParams.weight = 153f
                    finalLayoutParams.weight = 86f

                } else {
                    onceLayoutParams.weight = 166f
                    finalLayoutParams.weight = 127f
                }
                // Assigning the layout params back makes the view request a new layout, so the new
                // weights take effect.
                onceContentViewGroup.layoutParams = onceLayoutParams
                finalContentViewGroup.layoutParams = finalLayoutParams

                // 折扣
                if (!item.extPercent.isNullOrBlank()) {
                    tagView.visibility = View.VISIBLE
                    // A trailing space is added after the discount text.
                    tagView.text = "${item.extPercent} "
                } else {
                    tagView.visibility = View.GONE
                }

                val cardType = item.cardType

                // The defaults give theme 1. Every branch of the when below overwrites all of
                // these values except btnTextColor, which only type 4 changes. Any cardType other
                // than 2, 3 or 4, including 1, ends up with theme 1.
                var cardBgId: Int = R.drawable.coin_shop_bundle_b_card_bg_1
                var btnBgId: Int = R.drawable.daily_coins_bundle_list_item_btn_bg_1
                var btnTextColor: Int = Color.WHITE
                var tagBgId: Int = R.drawable.daily_coins_bundle_list_item_discount_bg_1
                var illustrateIconId: Int = R.drawable.coin_shop_bundle_b_card_illustrate_icon_1
                var countdownBgId: Int = R.drawable.daily_coins_bundle_count_down_bg_1
                var contentBgId: Int = R.drawable.daily_coins_bundle_content_bg_1

                var headerTextColor: Int = Color.parseColor("#78176b")
                var contentTextColor: Int = Color.parseColor("#7d4275")
                var tagSymbolTextColor: Int = Color.parseColor("#7d4275")
                var delTextColor: Int = Color.parseColor("#cc7d4275")
                var levelOtherTextColor: Int = Color.parseColor("#b87cb0")
                var levelDivideTextColor: Int = Color.parseColor("#b87cb0")
                var levelTextColor: Int = Color.parseColor("#b87cb0")

                // key holds colour strings that are assembled before parsing. An alpha pair joined
                // to a six-digit RGB value gives the #AARRGGBB form that Color.parseColor accepts.
                var key = ""

                when (cardType) {
                    2 -> {
                        cardBgId = R.drawable.coin_shop_bundle_b_card_bg_2
                        btnBgId = R.drawable.daily_coins_bundle_list_item_btn_bg_2
                        tagBgId = R.drawable.daily_coins_bundle_list_item_discount_bg_2
                        countdownBgId = R.drawable.daily_coins_bundle_count_down_bg_2
                        contentBgId = R.drawable.daily_coins_bundle_content_bg_2

                        // 标题
                        headerTextColor = Color.parseColor("#883f03")
                        // 内容
                        contentTextColor = Color.parseColor("#883f03")
                        // 优惠
                        key = "#99".plus("724138")
                        tagSymbolTextColor = Color.parseColor(key)
                        // 删除线
                        key = "#cc".plus("883f03")
                        delTextColor = Color.parseColor(key)
                        key = "#be8c60"
                        levelOtherTextColor = Color.parseColor(key)
                        levelDivideTextColor = Color.parseColor(key)
                        levelTextColor = Color.parseColor(key)
                        illustrateIconId = R.drawable.coin_shop_bundle_b_card_illustrate_icon_2
                    }

                    3 -> {
                        cardBgId = R.drawable.coin_shop_bundle_b_card_bg_3
                        btnBgId = R.drawable.daily_coins_bundle_list_item_btn_bg_3
                        tagBgId = R.drawable.daily_coins_bundle_list_item_discount_bg_3
                        countdownBgId = R.drawable.daily_coins_bundle_count_down_bg_3
                        contentBgId = R.drawable.daily_coins_bundle_content_bg_3

                        // 标题
                        headerTextColor = Color.parseColor("#fedcbb")
                        // 内容
                        contentTextColor = Color.parseColor("#fedcbb")
                        // 优惠
                        key = "#99".plus("d4a272")
                        tagSymbolTextColor = Color.parseColor(key)
                        // 删除线
                        key = "#cc".plus("dead7e")
                        delTextColor = Color.parseColor(key)
                        key = "#c69e8f"
                        levelOtherTextColor = Color.parseColor(key)
                        levelDivideTextColor = Color.parseColor(key)
                        levelTextColor = Color.parseColor(key)
                        illustrateIconId = R.drawable.coin_shop_bundle_b_card_illustrate_icon_3
                    }

                    4 -> {
                        cardBgId = R.drawable.coin_shop_bundle_b_card_bg_4
                        btnBgId = R.drawable.daily_coins_bundle_list_item_btn_bg_4
                        tagBgId = R.drawable.daily_coins_bundle_list_item_discount_bg_4
                        countdownBgId = R.drawable.daily_coins_bundle_count_down_bg_4
                        contentBgId = R.drawable.daily_coins_bundle_content_bg_4

                        // 标题
                        headerTextColor = Color.parseColor("#ffeed3")
                        // 内容
                        contentTextColor = Color.parseColor("#ffdca9")
                        // 优惠
                        key = "#99".plus("ffdca9")
                        tagSymbolTextColor = Color.parseColor(key)
                        // 删除线
                        key = "#cc".plus("978365")
                        delTextColor = Color.parseColor(key)
                        key = "#bab7b1"
                        levelOtherTextColor = Color.parseColor(key)
                        levelDivideTextColor = Color.parseColor(key)
                        levelTextColor = Color.parseColor(key)
                        illustrateIconId = R.drawable.coin_shop_bundle_b_card_illustrate_icon_4
                        // btn
                        btnTextColor = Color.parseColor("#252339")
                    }

                    else -> {
                        cardBgId = R.drawable.coin_shop_bundle_b_card_bg_1
                        btnBgId = R.drawable.daily_coins_bundle_list_item_btn_bg_1
                        tagBgId = R.drawable.daily_coins_bundle_list_item_discount_bg_1
                        countdownBgId = R.drawable.daily_coins_bundle_count_down_bg_1
                        contentBgId = R.drawable.daily_coins_bundle_content_bg_1

                        illustrateIconId = R.drawable.coin_shop_bundle_b_card_illustrate_icon_1

                        // 标题
                        headerTextColor = Color.parseColor("#78176b")
                        // 内容
                        contentTextColor = Color.parseColor("#7d4275")
                        // 优惠
                        key = "#99".plus("7d4275")
                        tagSymbolTextColor = Color.parseColor(key)
                        // 删除线
                        key = "#cc".plus("7d4275")
                        delTextColor = Color.parseColor(key)
                        key = "#b87cb0"
                        levelOtherTextColor = Color.parseColor(key)
                        levelDivideTextColor = Color.parseColor(key)
                        levelTextColor = Color.parseColor(key)
                    }
                }

                // 卡片内容区背景
                contentRootView.setBackgroundResource(cardBgId)
                totalView.setTextColor(headerTextColor)
                totalEndView.setTextColor(headerTextColor)
                // The once and final label texts use the tag-symbol colour, not the content
                // colour.
                onceTextView.setTextColor(tagSymbolTextColor)
                finalTextView.setTextColor(tagSymbolTextColor)
                onceCoinsView.setTextColor(contentTextColor)
                onceGiftCoinsView.setTextColor(contentTextColor)
                finalGiftCoinsView.setTextColor(contentTextColor)
                // The struck-through original amounts get their own colour and, further down, the
                // tag background, so they look like labels.
                onceGiftCoinsOriginView.setTextColor(delTextColor)
                finalGiftCoinsOriginView.setTextColor(delTextColor)

                // 内容区域背景
                onceContentViewGroup.setBackgroundResource(contentBgId)
                finalContentViewGroup.setBackgroundResource(contentBgId)
                // The gift image shares its background with the two amount groups, so the three
                // content areas match within each theme.
                giftContentView.setBackgroundResource(contentBgId)

                // 按钮背景
                buyBtn.setBackgroundResource(btnBgId)
                buyBtn.setTextColor(btnTextColor)

                // 标签背景
                finalGiftCoinsOriginView.setBackgroundResource(tagBgId)
                onceGiftCoinsOriginView.setBackgroundResource(tagBgId)

                // 说明图标
                illustrateIconView.setImageResource(illustrateIconId)

                // 倒计时
                countdownView.setContentBg(countdownBgId)

                // The countdown gets the same colour for its digits, dividers and hint text in
                // every theme, since each theme sets all three from one key.
                countdownView.setContentTextColor(levelTextColor)
                countdownView.setDividerTextColor(levelDivideTextColor)
                countdownView.setContentHintTextColor(levelOtherTextColor)
            } catch (_: Exception) {}
        }
    }

    /**
     * Callback for the host. onItemClick receives the adapter, the view that was tapped (root,
     * gift image or illustrate icon) and the holder's adapterPosition, which may be NO_POSITION.
     * onCountdownFinished carries no item, so the host has to work out which card expired.
     */
    interface AdapterListener {
        fun onItemClick(adapter: CoinShopBundleCardBAdapter, view: View, position: Int)
        fun onCountdownFinished()
    }
}
