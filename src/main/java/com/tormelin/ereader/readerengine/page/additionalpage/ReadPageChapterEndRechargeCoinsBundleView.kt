/*
 * Shows a chapter-end coin bundle offer inside the reader page and turns its taps into event-bus
 * messages. bind stores the book, chapter, charge info and card. bindPaymentList then picks a
 * payment type, selectMatchingCard swaps the card for the variant matching that type, and
 * bindCardInfo fills the views from the result. Tapping a payment row reruns the matching and the
 * card binding. The countdown is driven separately by refreshCountdown, which the reset hook calls
 * and the hide hook stops. Purchase, gift-detail, exposure and countdown-end requests are posted
 * on LiveEventBus channels rather than handled here.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.kt.withItalicOverhangGuard
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterEndTagChargeInfo
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalReadPageChapterEndRechargeExposure
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayRequestItem
import com.tormelin.ereader.ui.adapter.ReadPageChapterEndRechargePaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpannableStrUtil
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 阅读页章节章末推送超值礼包花币包。
 */
@SuppressLint("ViewConstructor")
class ReadPageChapterEndRechargeCoinsBundleView(context: Context) : AdditionalTxtLineView(context) {

    /**
     * All view fields are lateinit and are assigned by bindViews from the init block, so every
     * other method may use them without checks.
     */
    private lateinit var rootView: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var paymentRecyclerView: RecyclerView
    private lateinit var contentGroupView: ViewGroup
    private lateinit var buyBtn: TextView
    private lateinit var firstRechargeDescView: TextView
    private lateinit var totalView: TextView
    private lateinit var totalEndTextView: TextView
    private lateinit var tagView: TextView
    private lateinit var firstSpaceView: View
    private lateinit var illustrateIconView: ImageView
    private lateinit var secondSpaceView: View
    private lateinit var countdownView: SimpleCountdownView
    private lateinit var onceContentViewGroup: View
    private lateinit var onceTextView: TextView
    private lateinit var onceCoinsView: TextView
    private lateinit var onceGiftCoinsView: TextView
    private lateinit var onceGiftCoinsOriginTextView: TextView
    private lateinit var finalContentViewGroup: View
    private lateinit var finalTextView: TextView
    private lateinit var finalGiftCoinsTextView: TextView
    private lateinit var finalGiftCoinsOriginTextView: TextView
    private lateinit var giftContentView: ImageView
    /**
     * Overlay over the content, made visible only in night mode by updateView.
     */
    private lateinit var contentMaskView: View

    /**
     * The card being displayed. selectMatchingCard replaces it with copies, so after a payment
     * switch it may differ from the object passed to bind.
     */
    private var cardInfo: DailyCoinsBundleBCardInfo? = null
    private var tagChargeInfo: ChapterEndTagChargeInfo? = null
    private var chapterInfo: ReadPageChapterInfo? = null
    /**
     * Empty until bind succeeds; it is sent with the exposure event.
     */
    private var bookId: String = ""

    /**
     * Shared reader settings, read for night mode and title color.
     */
    private val mReadBookControl: ReadBookControl by lazy {
        ReadBookControl.getInstance()
    }

    private val mPaymentListAdapter: ReadPageChapterEndRechargePaymentListAdapter by lazy {
        ReadPageChapterEndRechargePaymentListAdapter().apply {
            // Row taps update both the adapter and selectedPaymentType, then rematch and redraw
            // the card. Storing selectedPosition on the adapter lets bindPaymentList keep this
            // choice when a list of the same size arrives.
            setOnItemClickListener { _, _, position ->
                val item = getItem(position) ?: return@setOnItemClickListener
                selectedPosition = position
                selectedPaymentType = item
                selectMatchingCard()
                bindCardInfo()
            }
        }
    }

    /**
     * 当前选中的支付方式。
     */
    private var selectedPaymentType: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    /**
     * Views must be inflated here because the lateinit fields above are used by every later call.
     */
    init {
        bindViews(context)
    }

    /**
     * 展示章末支付方式列表，并在数据变化后重新选择匹配的支付方式。
     */
    private fun bindPaymentList() {
        // With no list at all, the previous payment type and card are left untouched.
        val paymentList = tagChargeInfo?.paymentList ?: return
        // With an empty list the type falls back to unspecified and no card matching is attempted.
        if (paymentList.isEmpty()) {
            paymentRecyclerView.gone()
            selectedPaymentType = PaymentTypeInfo(isUnspecified = true)
            return
        }
        // A single option hides the selector and uses index 0. With several options, the old
        // selection is kept only when the new list has as many items as the adapter currently
        // holds. For example, three rows with index 2 chosen followed by three new rows keeps
        // index 2, but four new rows resets to 0. The size check must run before setNewData
        // changes itemCount.
        val selectedPosition = if (paymentList.size == 1) {
            paymentRecyclerView.gone()
            0
        } else {
            if (paymentRecyclerView.visibility != View.VISIBLE) {
                paymentRecyclerView.visible()
            }
            if (paymentList.size == mPaymentListAdapter.itemCount) {
                mPaymentListAdapter.selectedPosition
            } else 0
        }
        selectedPaymentType = paymentList[selectedPosition]
        mPaymentListAdapter.setNewData(paymentList)
        mPaymentListAdapter.selectedPosition = selectedPosition
        // Only the card is updated here; bind calls bindCardInfo afterwards to redraw it.
        selectMatchingCard()
    }

    /**
     * 绑定当前卡片的价格、套餐、原价标签、优惠说明和赠豆入口状态。
     */
    private fun bindCardInfo() {
        val card = cardInfo ?: return
        // The struck-through original gift amount appears only when the isTla flag is set, the
        // gift differs from its origin value, and an origin string exists. The same three
        // conditions apply to the final-month amount.
        val showOnceGiftOrigin = with(card) {
            isTla && atOnceGetGift != atOnceGetGiftOrigin && !atOnceGetGiftOriginStr.isNullOrBlank()
        }
        val showFinalGiftOrigin = with(card) {
            isTla && finalMonthGetGift != finalMonthGetGiftOrigin && !finalMonthGetGiftOriginStr.isNullOrBlank()
        }
        contentGroupView.layoutParams.also {
            // The content block is 151dp tall when either origin line is shown, leaving room for
            // the extra row, and 141dp otherwise.
            it.height = getDp(if (showOnceGiftOrigin || showFinalGiftOrigin) 151 else 141)
            // Reassigning the layout params makes the view apply the changed height.
            contentGroupView.layoutParams = it
        }
        // Price followed by its period text, for example "4.99" and "/week" give "4.99/week",
        // which SpannableStrUtil formats for the button.
        val payItemStr = """${card.localPrice}${card.pricePeriodStr}"""
        if (card.originalTitle.isNullOrBlank()) {
            buyBtn.text = SpannableStrUtil.boldSizedNumbers(payItemStr, 18)
        } else {
            // When an original title exists, it is appended after a space. The strikethrough, the
            // 12dp size and the color each span its full length, so only the appended part is
            // styled this way.
            val buyBtnStr = SpannableStringBuilder(SpannableStrUtil.boldSizedNumbers(payItemStr, 18))
            val displayText = SpannableString(card.originalTitle)
            displayText.setSpan(
                StrikethroughSpan(),
                0,
                card.originalTitle.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            displayText.setSpan(
                AbsoluteSizeSpan(12, true),
                0,
                card.originalTitle.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            displayText.setSpan(
                ForegroundColorSpan(Color.parseColor("#99ffffff")),
                0,
                card.originalTitle.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            buyBtnStr.append(" ")
            buyBtnStr.append(displayText)
            buyBtn.text = buyBtnStr
        }
        val firstRechargeDesc = card.firstRechargeInfo?.description
        // The description is shown only for offer prices. "{0}" becomes the offer's local price
        // and "{1}" the local original price, so "Now {0}, was {1}" with 0.99 and 4.99 reads "Now
        // 0.99, was 4.99".
        if (card.isOfferPrice && !firstRechargeDesc.isNullOrBlank()) {
            val desc = firstRechargeDesc
                .replace("{0}", card.localPrice)
                .replace("{1}", card.localOriginalPrice)
            firstRechargeDescView.text = desc
            firstRechargeDescView.visible()
        } else firstRechargeDescView.gone()
        // The total and its trailing label both pass through withItalicOverhangGuard.
        totalView.text = card.totalStr.withItalicOverhangGuard()
        totalEndTextView.text =
            resources.getString(R.string.simple_benefits_packet_total).withItalicOverhangGuard()
        // Each amount line is hidden when its string is blank, rather than showing empty text.
        if (!card.atOnceGetMoneyStr.isNullOrBlank()) {
            onceCoinsView.visible()
            onceCoinsView.text = card.atOnceGetMoneyStr
        } else onceCoinsView.gone()
        if (!card.atOnceGetGiftStr.isNullOrBlank()) {
            onceGiftCoinsView.visible()
            onceGiftCoinsView.text = card.atOnceGetGiftStr
            if (showOnceGiftOrigin) {
                onceGiftCoinsOriginTextView.visible()
                // Assigning paintFlags replaces the view's whole flag set with strikethrough plus
                // antialiasing.
                onceGiftCoinsOriginTextView.paintFlags =
                    (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                onceGiftCoinsOriginTextView.text = card.atOnceGetGiftOriginStr
            } else onceGiftCoinsOriginTextView.gone()
        } else {
            // Without an immediate gift amount, its origin line is hidden too, whatever
            // showOnceGiftOrigin says.
            onceGiftCoinsView.gone()
            onceGiftCoinsOriginTextView.gone()
        }
        if (!card.finalMonthGetGiftStr.isNullOrBlank()) {
            finalContentViewGroup.visible()
            // Day count followed by the localized days word, for example "7" and the days string.
            finalTextView.text = "${card.canSignDays} ${resources.getString(R.string.days)}"
            finalGiftCoinsTextView.text = card.finalMonthGetGiftStr
            if (showFinalGiftOrigin) {
                finalGiftCoinsOriginTextView.visible()
                finalGiftCoinsOriginTextView.paintFlags =
                    (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                finalGiftCoinsOriginTextView.text = card.finalMonthGetGiftOriginStr
            } else finalGiftCoinsOriginTextView.gone()
        } else finalContentViewGroup.gone()
        val onceLayoutParams = onceContentViewGroup.layoutParams as LinearLayout.LayoutParams
        val finalLayoutParams = finalContentViewGroup.layoutParams as LinearLayout.LayoutParams
        // These weights split the row's spare width between the two groups in LinearLayout.
        // Without extra rewards the gift icon is hidden and the split is 161:124. With rewards the
        // icon shows and the split is 153:85, leaving the icon its share.
        if (card.extCardRewards.isNullOrEmpty()) {
            giftContentView.gone()
            onceLayoutParams.weight = 161f
            finalLayoutParams.weight = 124f
        } else {
            giftContentView.visible()
            onceLayoutParams.weight = 153f
            finalLayoutParams.weight = 85f
        }
        // Setting the params back is what makes the new weights take effect in layout.
        onceContentViewGroup.layoutParams = onceLayoutParams
        finalContentViewGroup.layoutParams = finalLayoutParams
        if (card.extPercent.isNullOrBlank()) {
            tagView.gone()
        } else {
            tagView.visible()
            // A space is appended after the percentage text.
            tagView.text = "${card.extPercent} "
        }
        // Here the countdown only shows static text and any running timer is cancelled. A live
        // countdown is started only by refreshCountdown. The two spacers swap so that exactly one
        // is visible.
        val activityLeftTime = card.realActivityLeftTime()
        if (activityLeftTime > 0) {
            countdownView.visible()
            countdownView.setCountdownText(activityLeftTime)
            countdownView.cancelCountdown()
            firstSpaceView.gone()
            secondSpaceView.visible()
        } else {
            countdownView.gone()
            countdownView.cancelCountdown()
            firstSpaceView.visible()
            secondSpaceView.gone()
        }
    }

    private fun bindViews(context: Context) {
        // With this view passed as parent, the layout is attached to it and the returned root is
        // this view itself.
        val root = LayoutInflater.from(context).inflate(R.layout.read_page_chapter_end_recharge_coins_bundle, this)
        rootView = root.findViewById(R.id.rootView)
        titleView = root.findViewById(R.id.titleView)
        paymentRecyclerView = root.findViewById(R.id.paymentRecyclerView)
        contentGroupView = root.findViewById(R.id.contentGroupView)
        buyBtn = root.findViewById(R.id.buyBtn)
        firstRechargeDescView = root.findViewById(R.id.firstRechargeDescView)
        totalView = root.findViewById(R.id.totalView)
        totalEndTextView = root.findViewById(R.id.totalEndTextView)
        tagView = root.findViewById(R.id.tagView)
        firstSpaceView = root.findViewById(R.id.firstSpaceView)
        illustrateIconView = root.findViewById(R.id.illustrateIconView)
        secondSpaceView = root.findViewById(R.id.secondSpaceView)
        countdownView = root.findViewById(R.id.countdownView)
        onceContentViewGroup = root.findViewById(R.id.onceContentViewGroup)
        onceTextView = root.findViewById(R.id.onceTextView)
        onceCoinsView = root.findViewById(R.id.onceCoinsView)
        onceGiftCoinsView = root.findViewById(R.id.onceGiftCoinsView)
        onceGiftCoinsOriginTextView = root.findViewById(R.id.onceGiftCoinsOriginTextView)
        finalContentViewGroup = root.findViewById(R.id.finalContentViewGroup)
        finalTextView = root.findViewById(R.id.finalTextView)
        finalGiftCoinsTextView = root.findViewById(R.id.finalGiftCoinsTextView)
        finalGiftCoinsOriginTextView = root.findViewById(R.id.finalGiftCoinsOriginTextView)
        giftContentView = root.findViewById(R.id.giftContentView)
        contentMaskView = root.findViewById(R.id.contentMaskView)
        // The adapter is attached before updateView runs, so its notifyDataSetChanged has a
        // target.
        paymentRecyclerView.adapter = mPaymentListAdapter
        contentGroupView.throttleClick({
            // The payment request takes the card as matched at tap time plus the currently
            // selected payment type. paySource falls back to an empty string when no charge info
            // is bound.
            val currentCardInfo = cardInfo ?: return@throttleClick
            LiveEventBus.get<ReadPagePayRequestItem>("readPageChapterEndRechargeDoPay").post(
                ReadPagePayRequestItem(
                    payCodeServer = currentCardInfo.code,
                    payRequestItem = PayRequestItem(
                        id = currentCardInfo.id,
                        itemId = currentCardInfo.itemId,
                        shopItemId = currentCardInfo.shopItemId.toString(),
                        price = currentCardInfo.price.toString(),
                        realCurrency = "",
                        costType = "0",
                        paySource = tagChargeInfo?.paySource ?: "",
                        payCustomData = currentCardInfo.payCustomData,
                        isOfferPrice = currentCardInfo.isOfferPrice
                    ),
                    paymentTypeInfo = selectedPaymentType,
                    rechargeTarget = 105,
                    rechargeExtParam = ""
                )
            )
        })
        illustrateIconView.throttleClick({
            // Both the help icon and the gift image post the same card on the same channel, so
            // either tap opens the same gift view.
            cardInfo?.let {
                LiveEventBus.get<DailyCoinsBundleBCardInfo>("readPageShowDailyCoinsBundleGiftView")
                    .post(it)
            }
        })
        giftContentView.throttleClick({
            cardInfo?.let {
                LiveEventBus.get<DailyCoinsBundleBCardInfo>("readPageShowDailyCoinsBundleGiftView")
                    .post(it)
            }
        })
        updateView()
    }

    /**
     * 根据当前选中的支付方式匹配卡片对应的商品信息。
     */
    private fun selectMatchingCard() {
        // Nothing changes without bound data, or when the selected type's minMoney is above the
        // card price. For example, minMoney 5 against price 3 keeps the card and its old code.
        if (tagChargeInfo == null || cardInfo == null || selectedPaymentType.minMoney > cardInfo!!.price) {
            return
        }
        // The search starts from the current cardInfo, which earlier calls may already have
        // replaced. The first SKU whose code equals the payment type's code wins.
        val targetSku = cardInfo!!.correspondingSkuItemList.firstOrNull {
            it?.code == selectedPaymentType.code
        }
        // Without a matching SKU, only the code is switched to the payment type's code and every
        // other field stays the same.
        cardInfo = if (targetSku == null) {
            cardInfo?.copy(
                code = selectedPaymentType.code,
            )
        } else {
            cardInfo?.copyFromPaymentCorrespondingSkuItem(targetSku)
        }
    }

    /**
     * 刷新倒计时，需要曝光时上报章末充值位曝光。
     */
    fun refreshCountdown() {
        // Nothing happens without a card. actLeftTime is the raw remaining time, while
        // realActivityLeftTime is computed by the card.
        val activityLeftTime = cardInfo?.actLeftTime ?: return
        // While the card still needs exposure, the timer is frozen at static text and an exposure
        // event is posted. The chapter index is -1 when no chapter is bound. The event is posted
        // again on every call for as long as needExpose stays true.
        if (cardInfo?.needExpose == true && activityLeftTime > 0) {
            countdownView.visible()
            countdownView.setCountdownText(activityLeftTime)
            countdownView.cancelCountdown()
            LiveEventBus.get<LocalReadPageChapterEndRechargeExposure>("readPageChapterEndRechargeExpose")
                .post(
                    LocalReadPageChapterEndRechargeExposure(
                        bookId = bookId,
                        chapterIndex = chapterInfo?.chapterIndex ?: -1,
                        costKey = cardInfo!!.costKey
                    )
                )
            firstSpaceView.gone()
            secondSpaceView.visible()
        } else {
            val realActivityLeftTime = cardInfo?.realActivityLeftTime() ?: return
            // When real time remains, a live countdown starts and reports its end through
            // postCountdownFinished.
            if (realActivityLeftTime > 0) {
                countdownView.visible()
                countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                    override fun onFinished() {
                        postCountdownFinished()
                    }
                })
                countdownView.startCountdown(realActivityLeftTime)
                firstSpaceView.gone()
                secondSpaceView.visible()
            } else if (activityLeftTime > 0) {
                countdownView.gone()
                postCountdownFinished()
                firstSpaceView.visible()
                secondSpaceView.gone()
            } else {
                countdownView.gone()
                countdownView.cancelCountdown()
                firstSpaceView.visible()
                secondSpaceView.gone()
            }
        }
    }

    private fun postCountdownFinished() {
        // Without a bound chapter, no finished event is posted.
        val index = chapterInfo?.chapterIndex ?: return
        LiveEventBus.get<Int>("readPageChapterEndRechargeCountdownFinished")
            .post(index)
    }

    override fun updateView() {
        // The payment rows are rebound along with the frame so they follow a day or night switch.
        mPaymentListAdapter.notifyDataSetChanged()
        if (mReadBookControl.isNightMode) {
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_night_bg)
            // Night mode uses a fixed title color and shows the mask. Day mode takes the title
            // color from the reader settings.
            titleView.setTextColor(Color.parseColor("#5e5e5e"))
            contentMaskView.visible()
        } else {
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_bg)
            titleView.setTextColor(mReadBookControl.titleColor)
            contentMaskView.gone()
        }
    }

    override fun initView() = Unit

    override fun onPageShow() = Unit

    override fun onPageHide() {
        // Stops the running timer when the page leaves view. onReset calls refreshCountdown, which
        // can start it again.
        countdownView.cancelCountdown()
    }

    override fun onReset() {
        refreshCountdown()
    }

    /** The payments, the gift icons, then the card; the reader hands them its page's taps. */
    override fun getClickableView(): ArrayList<View> =
        ArrayList((0 until paymentRecyclerView.childCount).map { paymentRecyclerView.getChildAt(it) } + illustrateIconView + giftContentView + contentGroupView)

    /**
     * 绑定书籍与章节信息，并展示章末充值卡。
     */
    fun bind(bookInfo: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        // bind does nothing unless the chapter has a non-blank book id, a chapter-end page and
        // card info, so a failed call keeps the previous binding. The stored bookId comes from
        // bookInfo, not from the chapter.
        val chapterBookId = chapterInfo.bookId ?: return
        if (chapterBookId.isBlank()) return
        val chapterEndPage = chapterInfo.chapterEndPushPage ?: return
        val cardInfo = chapterEndPage.chapterEndTagChargeInfo?.cardInfo ?: return
        this@ReadPageChapterEndRechargeCoinsBundleView.bookId = bookInfo.id
        this@ReadPageChapterEndRechargeCoinsBundleView.chapterInfo = chapterInfo
        // All state must be stored before bindPaymentList runs, because matching reads both
        // tagChargeInfo and cardInfo.
        this@ReadPageChapterEndRechargeCoinsBundleView.tagChargeInfo =
            chapterInfo.chapterEndPushPage?.chapterEndTagChargeInfo
        this@ReadPageChapterEndRechargeCoinsBundleView.cardInfo = cardInfo
        tagChargeInfo?.let { titleView.text = it.title }
        // The payment list is bound first so the card drawn by bindCardInfo is the one matched to
        // the selected payment type.
        bindPaymentList()
        bindCardInfo()
    }

}
