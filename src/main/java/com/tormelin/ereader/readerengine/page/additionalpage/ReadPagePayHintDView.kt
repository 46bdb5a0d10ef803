/*
 * Builds the style-2 pay hint of a locked chapter from its preview page and turns taps into
 * LiveEventBus events that the reading activity answers. bind must run first: it stores the book,
 * chapter and preview that the click handler and the companion callbacks read, picks the payment
 * method by the book's choosePaymentIndex, and fills the four lists. Picking another method only
 * records the index and asks for a reload, so the lists are rebuilt by the next bind. The
 * companion functions serve the list and countdown listeners, and each turns an item into a pay
 * request through handlePay with this view's source and chosen payment.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalRechargeShopActivityZoneListItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.ui.adapter.ReadPagePayHintDActivityZoneListAdapter
import com.tormelin.ereader.ui.adapter.ReadPagePayHintDCoinListAdapter
import com.tormelin.ereader.ui.adapter.ReadPagePayHintDPaymentListAdapter
import com.tormelin.ereader.ui.adapter.ReadPagePayHintDSubsListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Pay hint of the new shop's page style 2: the balance and unlock button, then the payment
 * methods, the activity zone (with its countdown), the coin items and the subscriptions, each a list.
 */
class ReadPagePayHintDView(context: Context) : ReadPagePayHintBaseView(context) {
    private val unlockHintView: TextView
    private val balanceView: TextView
    private val payBtn: TextView
    private val activityZoneGroupView: View
    private val activityZoneTitleView: TextView
    private val activityZoneCountdownView: SimpleCountdownView
    private val paymentRecyclerView: RecyclerView
    private val activityZoneRecyclerView: RecyclerView
    private val coinRecyclerView: RecyclerView
    private val subsRecyclerView: RecyclerView
    /**
     * The night mode is read once, when the view is built, so the payment rows keep that theme.
     */
    private val paymentAdapter = ReadPagePayHintDPaymentListAdapter(mReadBookControl.isNightMode)
    private val activityZoneAdapter = ReadPagePayHintDActivityZoneListAdapter()
    private val coinAdapter = ReadPagePayHintDCoinListAdapter()
    private val subsAdapter = ReadPagePayHintDSubsListAdapter()

    /**
     * Set only by bind; onUnlockClick, source, paySource and onSvipCardPay read these, so they
     * need a bound view.
     */
    lateinit var bookInfo: ReadPageBookInfo
    lateinit var chapterInfo: ReadPageChapterInfo
    lateinit var previewPage: ChapterPreviewPage
    /**
     * Stays an empty PaymentTypeInfo when the stored index has no payment method.
     */
    var selectedPayment: PaymentTypeInfo = PaymentTypeInfo()

    init {
        LayoutInflater.from(context).inflate(R.layout.read_page_pay_hint_d_view, this)
        unlockHintView = findViewById(R.id.unlockHintView)
        balanceView = findViewById(R.id.balanceView)
        payBtn = findViewById(R.id.payBtn)
        activityZoneGroupView = findViewById(R.id.activityZoneGroupView)
        activityZoneTitleView = findViewById(R.id.activityZoneTitleView)
        activityZoneCountdownView = findViewById(R.id.activityZoneCountdownView)
        paymentRecyclerView = findViewById(R.id.paymentRecyclerView)
        activityZoneRecyclerView = findViewById(R.id.activityZoneRecyclerView)
        coinRecyclerView = findViewById(R.id.coinRecyclerView)
        subsRecyclerView = findViewById(R.id.subsRecyclerView)
        paymentRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        activityZoneRecyclerView.layoutManager = LinearLayoutManager(context)
        coinRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        subsRecyclerView.layoutManager = LinearLayoutManager(context)
        paymentRecyclerView.adapter = paymentAdapter
        activityZoneRecyclerView.adapter = activityZoneAdapter
        coinRecyclerView.adapter = coinAdapter
        subsRecyclerView.adapter = subsAdapter
        // Each listener holds this view and calls back into the companion functions below.
        activityZoneAdapter.listener = ReadPagePayHintDActivityZoneListAdapterListener(this)
        coinAdapter.setAdapterListener(ReadPagePayHintDCoinListAdapterListener(this))
        subsAdapter.listener = ReadPagePayHintDSubsListAdapterListener(this)
        activityZoneCountdownView.setOnCountdownListener(ReadPagePayHintDActivityZoneCountdownListener(this))
        // Choosing a payment method reloads the page with its items, as the other pay hints do.
        paymentAdapter.setOnItemClickListener { _, _, position ->
            if (position == bookInfo.choosePaymentIndex) return@setOnItemClickListener
            bookInfo.choosePaymentIndex = position
            // Only the index is stored here; the reload leads to a new bind, which reads it to
            // pick the payment and filter the coin items.
            LiveEventBus.get<Unit>("readPageReloadData").post(Unit)
        }
        payBtn.throttleClick({ onUnlockClick() })
    }

    override fun bind(readPageBookInfo: ReadPageBookInfo, readPageChapterInfo: ReadPageChapterInfo) {
        // Without a preview page the view keeps whatever it showed before, and its lateinit fields
        // may stay unset.
        val previewPage = readPageChapterInfo.previewPage ?: return
        bookInfo = readPageBookInfo
        chapterInfo = readPageChapterInfo
        this.previewPage = previewPage
        val newShopInfo = previewPage.previewInfo.newShopInfo
        unlockHintView.text = previewPage.message.ifBlank { resources.getString(R.string.read_page_unlock_current_chapter_hint) }
        balanceView.text = "${previewPage.money} + ${previewPage.giftMoney}"
        // With too few coins the button shows the charge description, or the charge amount when
        // the description is empty.
        payBtn.text = if (previewPage.isMoneyEnough) resources.getString(R.string.unlock_current_chapter)
        else previewPage.previewInfo.chargeDesc.ifEmpty { previewPage.previewInfo.chargeMoney.toString() }
        val payments = newShopInfo?.paymentList ?: arrayListOf()
        // For example, an index of 2 with two methods in the list gets the empty default, whose
        // minMoney then filters the coin items.
        selectedPayment = payments.getOrNull(readPageBookInfo.choosePaymentIndex) ?: PaymentTypeInfo()
        // The selection is set before the data, so the rows are drawn with it.
        paymentAdapter.selectedPosition = readPageBookInfo.choosePaymentIndex
        paymentAdapter.setNewData(payments)
        // Items cheaper than the chosen method's minimum are not offered with it.
        coinAdapter.setData(ArrayList(newShopInfo?.coinItemList.orEmpty().filter { it.price >= selectedPayment.minMoney }))
        subsAdapter.updateItems(newShopInfo?.subsList)
        val zone = newShopInfo?.activityZoneInfo
        // With no zone or no zone entries the whole group hides and any running countdown stops.
        if (zone == null || zone.mixingAreaList.isEmpty()) {
            activityZoneGroupView.gone()
            activityZoneCountdownView.cancelCountdown()
        } else {
            activityZoneGroupView.visible()
            activityZoneTitleView.text = zone.zoneName
            activityZoneAdapter.setData(ArrayList(zone.mixingAreaList.map {
                LocalRechargeShopActivityZoneListItem(it.coin, it.svip, it.vip, it.newBonus)
            }))
            // The countdown takes milliseconds: 90 seconds left start it at 90000; with no time
            // left only the countdown view hides and the zone list stays.
            if (zone.surplusSeconds > 0) activityZoneCountdownView.startCountdown(zone.surplusSeconds * 1000) else activityZoneCountdownView.gone()
        }
        initView()
    }

    /** Enough coins unlock the chapter; else the recharge link of the preview, or the recharge centre. */
    private fun onUnlockClick() {
        // A newbie unlock comes first, even when the balance is enough; the recharge link comes
        // only when coins are short.
        when {
            previewPage.isNewbieStatus -> LiveEventBus.get<ReadPageChapterInfo>("readPageNewbieUnlockCurrentChapter").post(chapterInfo)
            previewPage.isMoneyEnough -> LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapter").post(chapterInfo)
            previewPage.previewInfo.chargeUrl.isNotBlank() -> handleNdAction(previewPage.previewInfo.chargeUrl, source())
            else -> LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter").post(Unit)
        }
    }

    /**
     * 101 marks a fixed-price book; this value goes with every pay request and the coin-shop
     * event.
     */
    private fun source() = if (previewPage.isFixedPriceBuy) 101 else -1

    /**
     * Empty when the preview has no new-shop info.
     */
    private val paySource: String
        get() = previewPage.previewInfo.newShopInfo?.paySource.orEmpty()

    /**
     * Unlocks from this view go out with auto-buy off, since the pay observer reads this flag.
     */
    override fun isPayEnabled(): Boolean = false

    override fun setReadProgress(progress: Float) {
    }

    /**
     * Exposed cost keys are ignored by this style.
     */
    override fun setCostKeys(costKeys: ArrayList<String>) {
    }

    override fun initView() {
        unlockHintView.setTextColor(mReadBookControl.titleColor)
        balanceView.setTextColor(mReadBookControl.titleColor)
        activityZoneTitleView.setTextColor(mReadBookControl.titleColor)
    }

    override fun updateView() {
    }

    override fun onPageShow() {
    }

    /** The countdowns stop while the page is away. */
    override fun onPageHide() {
        activityZoneCountdownView.cancelCountdown()
    }

    /** The list rows are clickable through their own views. */
    override fun getClickableView(): ArrayList<View> = arrayListOf<View>(payBtn).apply {
        // Only rows laid out at the time of the call are included.
        for (list in listOf(paymentRecyclerView, activityZoneRecyclerView, coinRecyclerView, subsRecyclerView)) {
            for (i in 0 until list.childCount) add(list.getChildAt(i))
        }
    }

    companion object {
        fun onCoinShopRequest(view: ReadPagePayHintDView) {
            // The activity opens the recharge dialog for this event, whatever the value posted.
            LiveEventBus.get<Int>("readPagePayHintShowCoinShopView").post(view.source())
        }

        fun onCoinItemPay(view: ReadPagePayHintDView, item: CoinShopItem) {
            // Coin items go without an offer-price flag and with an empty recharge extra
            // parameter.
            view.handlePay(item.code, PayRequestItem(item.id, item.itemId, item.shopItemId.toString(), item.price.toString(), "", "0",
                view.paySource, item.payCustomData), view.selectedPayment, view.source(), "")
        }

        fun onNewBonusPay(view: ReadPagePayHintDView, item: DailyCoinsBundleBCardInfo) {
            // The coin bundle pays with its own recharge extra parameter and its offer-price flag.
            view.handlePay(item.code, PayRequestItem(item.id, item.itemId, "${item.shopItemId}", "${item.price}", "", "0",
                view.paySource, item.payCustomData, item.isOfferPrice), view.selectedPayment, view.source(), "rechargeExtParamCoinBundle")
        }

        /** 106 for the VIP card, 107 for the SVIP card; 101 on a fixed-price book. */
        fun onSvipCardPay(view: ReadPagePayHintDView, card: SVIPCardInfo, isVip: Boolean) {
            // A fixed-price book takes 101 whichever card was tapped.
            val payAction = if (view.previewPage.isFixedPriceBuy) 101 else if (isVip) 106 else 107
            view.handlePay(card.code, PayRequestItem(card.id, card.itemId, card.shopItemId.toString(), card.price.toString(), "", "0",
                view.paySource, card.payCustomData, card.isOfferPrice), view.selectedPayment, payAction, "")
        }

        fun onCountdownFinishedRequest(view: ReadPagePayHintDView) {
            // The countdown can end on a view that was never bound; then no event is sent.
            if (view::chapterInfo.isInitialized) {
                LiveEventBus.get<Int>("readPageRechargeItemCountdownFinished").post(view.chapterInfo.chapterIndex)
            }
        }
    }
}
