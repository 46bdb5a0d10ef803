/*
 * Renders a chapter-end recharge card for one coin pack, lets the reader pick a payment type, and
 * posts pay, exposure and countdown-finished events on LiveEventBus. bind stores the book, chapter
 * and charge info. It then runs updatePaymentList, which picks the selected payment and calls
 * updateSelectedSku to swap coinShopItem for a copy matching that payment, and only then
 * updateCoinInfo, which draws text, tip and a still countdown. onReset runs updateCountdown, which
 * either shows the server's time and posts an exposure or ticks down from local time; onPageHide
 * stops the ticking. Tapping the card pays with whatever coinShopItem and selectedPayment hold at
 * that moment.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterEndTagChargeInfo
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.LocalReadPageChapterEndRechargeExposure
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayRequestItem
import com.tormelin.ereader.ui.adapter.ReadPageChapterEndRechargePaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadPageChapterEndRechargeCoinItemView(context: Context) : AdditionalTxtLineView(context) {

    private val mPaymentListAdapter by lazy { ReadPageChapterEndRechargePaymentListAdapter() }
    private val mReadBookControl by lazy { ReadBookControl.getInstance() }

    private lateinit var maskView: View
    private lateinit var giftView: TextView
    private lateinit var giftGroupView: ViewGroup
    private lateinit var plusView: ImageView
    private lateinit var coinView: TextView
    private lateinit var contentGroupView: ViewGroup
    private lateinit var buyBtn: TextView
    private lateinit var tipView: TextView
    private lateinit var countdownView: SimpleCountdownView
    private lateinit var cornerGroupView: ViewGroup
    private lateinit var cardGroupView: ViewGroup
    private lateinit var paymentRecyclerView: RecyclerView
    private lateinit var titleView: TextView
    private lateinit var rootView: ViewGroup

    private var coinShopItem: CoinShopItem? = null
    private var chargeInfo: ChapterEndTagChargeInfo? = null
    private var chapterInfo: ReadPageChapterInfo? = null
    private var bookId: String = ""
    /**
     * Stays unspecified until a non-empty payment list is bound, and goes back to unspecified when
     * a bound list is empty.
     */
    private var selectedPayment: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.read_page_chapter_end_recharge_coin_item, this)
        rootView = view.findViewById(R.id.rootView)
        titleView = view.findViewById(R.id.titleView)
        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)

        cardGroupView = view.findViewById(R.id.cardGroupView)
        cornerGroupView = view.findViewById(R.id.cornerGroupView)
        countdownView = view.findViewById(R.id.countdownView)
        tipView = view.findViewById(R.id.tipView)

        buyBtn = view.findViewById(R.id.buyBtn)
        contentGroupView = view.findViewById(R.id.contentGroupView)
        coinView = view.findViewById(R.id.coinView)
        plusView = view.findViewById(R.id.plusView)
        giftGroupView = view.findViewById(R.id.giftGroupView)
        giftView = view.findViewById(R.id.giftView)
        maskView = view.findViewById(R.id.maskView)

        // The SKU is re-derived before the coin text is redrawn, so the price and labels shown
        // follow the payment just tapped.
        mPaymentListAdapter.setOnItemClickListener { _, _, position ->
            val item = mPaymentListAdapter.getItem(position) ?: return@setOnItemClickListener

            mPaymentListAdapter.selectedPosition = position
            selectedPayment = item
            updateSelectedSku()

            updateCoinInfo()
        }
        paymentRecyclerView.adapter = mPaymentListAdapter

        // Does nothing until bind has set an item. It sends the current coinShopItem, which may be
        // the copy made by updateSelectedSku, with its code and the selected payment.
        cardGroupView.throttleClick {
            val item = coinShopItem ?: return@throttleClick
            LiveEventBus.get<Any>("readPageChapterEndRechargeDoPay")
                .post(
                    ReadPagePayRequestItem(
                        item.code, PayRequestItem(
                            item.id,
                            item.itemId,
                            item.shopItemId.toString(),
                            item.price.toString(),
                            "",
                            "0",
                            chargeInfo?.paySource ?: "",
                            item.payCustomData,
                        ),
                        selectedPayment, 105, "",
                    )
                )
        }

        // Applies day or night styling at construction, before any data is bound.
        updateView()
    }

    private fun updatePaymentList() {
        val chargeInfo = chargeInfo ?: return
        val paymentList = chargeInfo.paymentList ?: return
        // Starts from the adapter's current selection so that a re-bind can keep the reader's
        // earlier choice.
        var selectedPaymentPosition = mPaymentListAdapter.selectedPosition
        // A null list returns at the line above and leaves selectedPayment as it was. An empty
        // list resets it to unspecified and skips the SKU update.
        if (paymentList.isEmpty()) {
            // 支持项为空,不显示支付方式列表
            paymentRecyclerView.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
            return
        } else if (paymentList.size == 1) {
            // 只有一项支付方式,不显示支付方式列表
            paymentRecyclerView.gone()
            // A single option is selected at index 0 even though its list stays hidden.
            selectedPaymentPosition = 0
        } else {
            if (paymentRecyclerView.visibility != View.VISIBLE) {
                paymentRecyclerView.visible()
            }
        }
        // itemCount still reflects the old data here, because setNewData runs below. Example: the
        // adapter held 3 items with position 2 selected; a new list of 3 keeps index 2, while a
        // new list of 2 resets to 0. On the first bind itemCount is 0, so any non-empty list
        // selects index 0.
        if (paymentList.size == mPaymentListAdapter.itemCount) {
            selectedPayment = paymentList[selectedPaymentPosition]
        } else {
            selectedPayment = paymentList[0]
            selectedPaymentPosition = 0
        }

        mPaymentListAdapter.setNewData(paymentList)
        mPaymentListAdapter.selectedPosition = selectedPaymentPosition
        updateSelectedSku()
    }

    private fun updateCountdown() {
        val coinShopItem = coinShopItem ?: return

        // When exposure is needed, the server's remaining time is shown as still text with no
        // ticking. The exposure event carries chapterIndex -1 if no chapter is bound.
        if (coinShopItem.needExpose && coinShopItem.actLeftTime > 0) {
            // 曝光时,展示服务端数据
            countdownView.visible()
            countdownView.setCountdownText(coinShopItem.actLeftTime)
            countdownView.cancelCountdown()

            LiveEventBus.get<Any>("readPageChapterEndRechargeExpose")
                .post(
                    LocalReadPageChapterEndRechargeExposure(
                        bookId = bookId,
                        chapterIndex = chapterInfo?.chapterIndex ?: -1,
                        costKey = coinShopItem.costKey
                    )
                )
        } else {
            // 用本地时间更新
            val remainingTime = coinShopItem.realActivityLeftTime()
            // Otherwise the countdown ticks from the item's locally derived remaining time and
            // posts the finished event when it ends.
            if (remainingTime > 0) {
                countdownView.visible()
                countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                    override fun onFinished() {
                        postCountdownFinished()
                    }
                })
                countdownView.startCountdown(remainingTime)
            } else if (coinShopItem.actLeftTime > 0) {
                // 未曝光时,服务端判断未结束活动,则直接隐藏
                countdownView.gone()
                // The server still reports time left, but the local time has run out, so the same
                // finished event is posted at once.
                postCountdownFinished()
            } else {
                // Both times are zero or less: the countdown is hidden and no event is posted.
                countdownView.gone()
                countdownView.cancelCountdown()
            }
        }

        // Must run after the countdown visibility is set, since it reads that visibility.
        updateTipBackground()
    }

    private fun updateCoinInfo() {
        val coinShopItem = coinShopItem ?: return
        // The percentage tip shows only for non-blank text; a null value counts as blank here.
        if (coinShopItem.percentage?.isNotBlank() == true) {
            tipView.visible()
            tipView.text = coinShopItem.percentage
        } else {
            tipView.gone()
        }

        // Shows the remaining time as still text and cancels any running countdown. Ticking starts
        // only in updateCountdown, via onReset.
        val remainingTime = coinShopItem.realActivityLeftTime()
        if (remainingTime > 0) {
            countdownView.visible()
            countdownView.setCountdownText(remainingTime)
            countdownView.cancelCountdown()
        } else {
            countdownView.gone()
            countdownView.cancelCountdown()
        }

        updateTipBackground()
        coinView.text = coinShopItem.detail
        // The plus sign and gift row are shown or hidden together, keyed on non-blank extStr.
        if (coinShopItem.extStr?.isNotBlank() == true) {
            plusView.visible()
            giftGroupView.visible()
            giftView.text = coinShopItem.extStr
        } else {
            plusView.gone()
            giftGroupView.gone()
        }
        // The button shows localPrice, while the pay request sends price.
        buyBtn.text = coinShopItem.localPrice
    }

    fun bind(readPageBookInfo: ReadPageBookInfo, readPageChapterInfo: ReadPageChapterInfo) {
        // A blank bookId or a missing coinShopItem returns before any field is set, so the card
        // keeps whatever it showed before.
        if (readPageChapterInfo.bookId.isNullOrBlank()) return
        val coinShopItem = readPageChapterInfo.chapterEndPushPage?.chapterEndTagChargeInfo?.coinShopItem ?: return
        this.bookId = readPageBookInfo.id
        this.chapterInfo = readPageChapterInfo
        this.chargeInfo =
            readPageChapterInfo.chapterEndPushPage?.chapterEndTagChargeInfo
        this.coinShopItem = this.chargeInfo?.coinShopItem
        this.chargeInfo?.run {
            titleView.text = title
        }

        // The payment list is updated first so the SKU copy is in place before the coin text is
        // drawn from it.
        updatePaymentList()
        updateCoinInfo()
    }

    private fun postCountdownFinished() {
        chapterInfo?.run {
            // Posts the chapterIndex only; nothing is posted before a chapter is bound.
            LiveEventBus.get<Any>("readPageChapterEndRechargeCountdownFinished").post(chapterIndex)
        }
    }

    private fun updateSelectedSku() {
        val chargeInfo = chargeInfo ?: return
        val coinShopItem = coinShopItem ?: return
        // If the payment's minMoney exceeds the item price, the item is left as is. For example,
        // minMoney 10 against price 6 keeps the previous code and SKU.
        if (selectedPayment.minMoney > coinShopItem.price) return

        // If no SKU has the payment's code, only the code is replaced on a copy. Otherwise the
        // copy takes the matching SKU's data.
        val sku = coinShopItem.correspondingSkuItemList.find { item -> item.code == selectedPayment.code }
        if (sku == null) {
            this.coinShopItem = coinShopItem.copy(code = selectedPayment.code)
        } else {
            this.coinShopItem = coinShopItem.copyFromPaymentCorrespondingSkuItem(sku)
        }
    }

    private fun updateTipBackground() {
        // The tip uses the _right_bg drawable when the countdown is visible beside it, and
        // _left_bg when it is not. The content gets a 7dp top inset whenever either one shows.
        val tipVisible = tipView.visibility == View.VISIBLE
        val countdownVisible = countdownView.visibility == View.VISIBLE
        if (tipVisible) {
            if (countdownVisible) {
                tipView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_coin_item_tip_right_bg)
            } else {
                tipView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_coin_item_tip_left_bg)
            }
        }
        if (!tipVisible && !countdownVisible) {
            contentGroupView.setPadding(0, 0, 0, 0)
        } else {
            contentGroupView.setPadding(0, getDp(7), 0, 0)
        }
    }

    override fun initView() {
    }

    override fun onPageShow() {
    }

    /**
     * Stops the ticking; onReset later restarts it through updateCountdown.
     */
    override fun onPageHide() {
        countdownView.cancelCountdown()
    }

    override fun onReset() {
        // updateCountdown is the only path that posts the exposure event or starts a ticking
        // countdown.
        updateCountdown()
    }

    override fun updateView() {
        mPaymentListAdapter.notifyDataSetChanged()

        // Night mode uses a fixed grey title and shows the mask overlay. Day mode uses the
        // reader's title colour and hides the mask.
        if (mReadBookControl.isNightMode) {
            // 夜间模式
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_night_bg)
            titleView.setTextColor(Color.parseColor("#5e5e5e"))
            maskView.visible()
        } else {
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_bg)
            titleView.setTextColor(mReadBookControl.titleColor)
            maskView.gone()
        }
    }

    /** The payments, then the card; the reader hands them its page's taps. */
    override fun getClickableView(): ArrayList<View> {
        // Only the payment rows currently attached to the RecyclerView are included.
        return ArrayList((0 until paymentRecyclerView.childCount).map { paymentRecyclerView.getChildAt(it) } + cardGroupView)
    }

}
