/*
 * Shows a full-screen bottom dialog that offers one coin bundle card for purchase, with a payment
 * method list, a rolling price, a countdown and a way to start payment. Card data comes first from
 * newInstance and later from page refreshes that the view model sends back through
 * refreshPageLiveData. Choosing a payment swaps the shown card for that payment's SKU variant, and
 * then every view is rebound. The countdown and the exposure reports form a loop with the view
 * model: bindCountdown reports, the view model answers on exposeLiveData or refreshPageLiveData,
 * and the card is rebound. Closing also ends the hosting activity, after opening an invite action
 * or the main screen if one is due.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.systembar.SystemBar
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.ReturnReadRechargeRecommendInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendPaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.viewmodel.RechargeRecommendViewModel
import com.tormelin.ereader.widget.LinearColorTextView
import com.tormelin.ereader.widget.RollingTextView
import com.tormelin.ereader.widget.ShimmerView
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.HashSet

/**
 * Dialog fragment that binds the recharge card and handles the buy and close clicks; all view
 * fields stay null until doOnViewCreated runs.
 */
class ReturnReadRechargeRecommendCoinsBundleFragment : BottomDialogFragment(), View.OnClickListener {

    private var rootContentView: ViewGroup? = null
    private var closeBtn: ImageView? = null
    private var titleView: LinearColorTextView? = null
    private var countdownView: SimpleCountdownView? = null
    private var priceView: RollingTextView? = null
    private var oriPriceView: TextView? = null
    private var periodView: TextView? = null
    private var coinView: LinearColorTextView? = null
    private var plusView: TextView? = null
    private var freeCoinView: LinearColorTextView? = null
    private var descView: TextView? = null
    private var shimmerView: ShimmerView? = null
    private var buyGroupView: View? = null
    private var firstRechargeDescView: TextView? = null
    private var percentView: TextView? = null
    private var markView: TextView? = null
    private var paymentRecyclerView: RecyclerView? = null
    private var nightMaskView: View? = null

    /**
     * Card currently on screen, which may be a per-payment copy of baseCardInfo; baseCardInfo
     * holds the unswapped card from newInstance or the latest successful refresh.
     */
    private var cardInfo: DailyCoinsBundleBCardInfo? = null
    private var baseCardInfo: DailyCoinsBundleBCardInfo? = null
    private var recommendInfo: ReturnReadRechargeRecommendInfo? = null
    private var bookId: String = ""
    private var closeLink: String = ""
    private var inviteFriendsCode = ""
    /**
     * Starts as unspecified, and bindPaymentList returns it to unspecified whenever the
     * recommendation has no payment list.
     */
    private var selectedPayment: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)
    private val primaryTextColor: Int = Color.parseColor("#914500")
    private val secondaryTextColor: Int = Color.parseColor("#512700")
    /**
     * Payment codes whose price roll-up has already played in this fragment instance.
     */
    private val animatedCodes: HashSet<Int> = hashSetOf()

    private val rechargeViewModel by lazy { getViewModel(RechargeRecommendViewModel::class.java) }
    private val readBookControl by lazy { ReadBookControl.getInstance() }
    private val paymentAdapter by lazy { ReturnReadRechargeRecommendPaymentListAdapter(false) }

    override fun getLayoutResId() = R.layout.fragment_return_read_recharge_recommend_coins_bundle

    /**
     * Finds the views and sets their static styling, wires the payment list and both view model
     * observers, and then does a first bind with the data from newInstance.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        rootContentView = view.findViewById(R.id.rootContentView)
        closeBtn = view.findViewById(R.id.closeBtn)
        titleView = view.findViewById(R.id.titleView)
        countdownView = view.findViewById(R.id.countdownView)
        priceView = view.findViewById(R.id.priceView)
        oriPriceView = view.findViewById(R.id.oriPriceView)
        periodView = view.findViewById(R.id.periodView)
        coinView = view.findViewById(R.id.coinView)
        plusView = view.findViewById(R.id.plusView)
        freeCoinView = view.findViewById(R.id.freeCoinView)
        descView = view.findViewById(R.id.descView)
        shimmerView = view.findViewById(R.id.shimmerView)
        buyGroupView = view.findViewById(R.id.buyGroupView)
        firstRechargeDescView = view.findViewById(R.id.firstRechargeDescView)
        percentView = view.findViewById(R.id.percentView)
        markView = view.findViewById(R.id.markView)
        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)
        nightMaskView = view.findViewById(R.id.nightMaskView)

        titleView?.setTextColors(Color.parseColor("#c1650c"), Color.parseColor("#723900"))
        coinView?.setTextColors(primaryTextColor, secondaryTextColor)
        freeCoinView?.setTextColors(primaryTextColor, secondaryTextColor)

        // The title is set only here, from the recommendation info, so later card refreshes leave
        // it unchanged.
        recommendInfo?.title.orEmpty().also { titleView?.text = it }

        closeBtn?.setOnClickListener(this)
        buyGroupView?.setOnClickListener(this)
        oriPriceView?.apply {
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        if (readBookControl.isNightMode) {
            nightMaskView?.visible()
        }

        // A tap selects the row, records its payment, swaps the card for that payment and rebinds;
        // a null item leaves everything as it is.
        paymentAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item = paymentAdapter.getItem(position)
            if (item != null) {
                paymentAdapter.setSelectedPosition(position)
                selectedPayment = item
                selectCardInfo()
                bindCardInfo()
            }
        })
        paymentRecyclerView?.adapter = paymentAdapter

        // Exposure ack: a card flagged needExpose is cleared and stamped with the current time, so
        // the bindCountdown call that follows takes the running-countdown branch rather than
        // reporting again.
        rechargeViewModel.exposeLiveData.observe(viewLifecycleOwner) {
            runCatching {
                val cardInfo = this.cardInfo ?: return@observe
                if (cardInfo.needExpose) {
                    cardInfo.needExpose = false
                    cardInfo.lastUpdateTime = System.currentTimeMillis()
                }
                bindCountdown()
            }
        }
        // A success that carries a card replaces both the shown and the base card and rebinds
        // through the payment list, so the current payment's variant is picked again; a missing
        // card or an error closes the dialog.
        rechargeViewModel.refreshPageLiveData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is ViewResult.Loading -> {
                    // do nothing
                }

                is ViewResult.Success -> {
                    if (result.data?.cardInfo == null) {
                        // 如果接口失败就自动关闭弹窗
                        closeDialog()
                        return@observe
                    }
                    cardInfo = result.data?.cardInfo
                    baseCardInfo = cardInfo
                    bindPaymentList()
                }

                is ViewResult.Error -> {
                    // 如果接口失败就自动关闭弹窗
                    closeDialog()
                }
            }

        }

        // First bind, based on the card and payment list passed to newInstance.
        bindPaymentList()
    }

    /**
     * Fills every card view from cardInfo; with no card it leaves the views as they are. Each
     * optional string hides its view when it is null or empty, and the method ends by refreshing
     * the countdown.
     */
    private fun bindCardInfo() {
        val cardInfo = this.cardInfo ?: return
        coinView?.text = cardInfo.atOnceGetMoneyStr
        if (cardInfo.atOnceGetGiftStr.isNullOrEmpty()) {
            plusView?.gone()
            freeCoinView?.gone()
        } else {
            plusView?.visible()
            freeCoinView?.visible()
            freeCoinView?.text = cardInfo.atOnceGetGiftStr
        }
        if (cardInfo.finalMonthGetGiftStr.isNullOrEmpty()) {
            descView?.gone()
        } else {
            descView?.visible()
            val desc = CDApplication.appContext.resources.getString(
                R.string.check_in_get_coin_rule,
                cardInfo.canSignDays
            )
            // Worked example: with desc "A{0}B" and gift "x", index is 1, the text becomes "A
            // xB", the image span covers the second space at 2..3, and the later insert at 3 gives
            // "A   xB", placing the icon between single spaces and right before the gift text.
            val index = desc.indexOf("{0}")
            if (index != -1) {
                try {
                    val spannable = SpannableStringBuilder(
                        desc.replace(
                            "{0}",
                            cardInfo.finalMonthGetGiftStr
                        )
                    )
                    val drawable = descView!!.context.resources.getDrawable(R.drawable.recharge_shop_icon_free_coin_small)
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    val horizontalImageSpan = ImageSpan(drawable, ImageSpan.ALIGN_CENTER)
                    spannable.insert(index, "  ")
                    spannable.setSpan(
                        horizontalImageSpan,
                        index + 1,
                        index + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannable.insert(index + 2, " ")
                    descView?.text = spannable
                } catch (e: Exception) {
                    descView?.text = desc
                }
            } else {
                descView?.text = desc
            }
        }

        val price = cardInfo.localPrice
        // The original price counts only when the card has an original title, so a blank title
        // hides the struck-through price and skips the roll-up.
        val oriPrice = if (cardInfo.originalTitle.isNullOrBlank()) "" else cardInfo.localOriginalPrice.orEmpty()
        if (oriPrice.isNotBlank()) {
            // The rolling price runs at most once per payment code for this fragment. Going back
            // to a code already in animatedCodes, or the amount animation not due, shows the
            // final price at once.
            if (animatedCodes.contains(selectedPayment.code) || !AppBizDataManager.canShowAmountAnimation()) {
                priceView?.text = price
                priceView?.setScrollEndCallBack(null)
            } else {
                animatedCodes.add(selectedPayment.code)
                // Rolls the digits from the original price down to the current price; once the
                // roll ends, the shimmer effect plays over the card.
                priceView?.setTextAnimated(oriPrice, price)
                priceView?.setScrollEndCallBack(object : RollingTextView.NumberScrollListener {
                    override fun onScrollEnd() {
                        shimmerView?.let {
                            it.setShimmerImage(R.drawable.recharge_item_shimmer)
                            it.startAnimation()
                        }
                    }

                })
                priceView?.startScroll(true)
            }
            oriPriceView?.visible()
            oriPriceView?.text = oriPrice
        } else {
            priceView?.text = price
            priceView?.setScrollEndCallBack(null)
            oriPriceView?.gone()
        }

        periodView?.text = cardInfo.pricePeriodStr
        // Shown only for offer prices that have a description; {0} becomes the current price and
        // {1} the original price, which is an empty string when no original title exists.
        if (cardInfo.isOfferPrice && !cardInfo.firstRechargeInfo?.description.isNullOrBlank()) {
            firstRechargeDescView?.text = cardInfo.firstRechargeInfo.description
                .replace("{0}", price)
                .replace("{1}", oriPrice)
            firstRechargeDescView?.visible()
        } else {
            firstRechargeDescView?.gone()
        }
        if (cardInfo.extPercent.isNullOrEmpty()) {
            percentView?.gone()
        } else {
            percentView?.visible()
            percentView?.text =
                SpannableStrUtil.verticalAlignNumbers(cardInfo.extPercent, 18)
        }
        if (cardInfo.cornerMarkStr.isNullOrEmpty()) {
            markView?.gone()
        } else {
            markView?.visible()
            markView?.text = cardInfo.cornerMarkStr
        }

        bindCountdown()
    }

    /**
     * Picks which card variant to show for selectedPayment and stores it in cardInfo without
     * rebinding; callers follow it with bindCardInfo.
     */
    private fun selectCardInfo() {
        val cardInfo = this.cardInfo ?: return
        // With no payment chosen, the card is reset to the base card from newInstance or the
        // latest page refresh. This undoes any earlier per-payment swap.
        if (selectedPayment.isUnspecified) {
            this.cardInfo = baseCardInfo
            return
        }
        // A payment whose minimum exceeds the card price keeps the current card; for example,
        // minMoney 5 against price 3 returns with no swap.
        if (selectedPayment.minMoney > cardInfo.price) {
            return
        }
        // Prefers the SKU item whose code matches the payment and copies its data into the card;
        // with no match, the card is copied with only its code changed.
        this.cardInfo =
            cardInfo.correspondingSkuItemList.find { it.code == selectedPayment.code }?.let {
                cardInfo.copyFromPaymentCorrespondingSkuItem(it)
            } ?: cardInfo.copy(code = selectedPayment.code)
    }

    /**
     * Shows or hides the payment list, decides selectedPayment, and then swaps and rebinds the
     * card.
     */
    private fun bindPaymentList() {
        val paymentList = recommendInfo?.paymentList
        if (paymentList.isNullOrEmpty()) {
            paymentRecyclerView?.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            paymentRecyclerView?.visible()
            // The old selection is kept only when the new list has the same size as the adapter's
            // current data; otherwise the first payment is selected. On the first call, before the
            // posted setNewData has run, the sizes normally differ, so this picks position 0.
            var position = paymentAdapter.getSelectedPosition()
            if (paymentList.size == paymentAdapter.itemCount) {
                selectedPayment = paymentList[position]
            } else {
                position = 0
                selectedPayment = paymentList[0]
            }
            // A single payment wraps its content, while several payments fill the width.
            val layoutParams = paymentRecyclerView!!.layoutParams
            layoutParams.width =
                if (paymentList.size == 1) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            paymentRecyclerView!!.layoutParams = layoutParams
            // Posted so the root view has been laid out and its width can size the items; the data
            // therefore reaches the adapter after selectCardInfo and bindCardInfo below have
            // already run.
            paymentRecyclerView?.post {
                paymentAdapter.setItemWidth(
                    (rootContentView?.width ?: 0) - (paymentRecyclerView?.paddingStart
                        ?: 0) - (paymentRecyclerView?.paddingEnd ?: 0))
                paymentAdapter.setNewData(paymentList)
                paymentAdapter.setSelectedPosition(position)
            }
        }
        selectCardInfo()
        bindCardInfo()
    }

    /**
     * Decides among three states: a static countdown that waits for an exposure ack, a live
     * ticking countdown, or none.
     */
    private fun bindCountdown() {
        val cardInfo = this.cardInfo ?: return
        // First showing: display the remaining time without ticking and send the exposure report;
        // exposeLiveData later clears needExpose and calls back here.
        if (cardInfo.needExpose && cardInfo.actLeftTime > 0) {
            countdownView?.visible()
            countdownView?.setCountdownText(cardInfo.actLeftTime)
            countdownView?.cancelCountdown()
            // 执行曝光数据埋点上报
            rechargeViewModel.exposeRechargeItem(cardInfo.costKey)
            return
        }
        val realActivityLeftTime = cardInfo.realActivityLeftTime()
        // While time remains, the countdown ticks, and when it finishes it asks for a page refresh
        // to load the next card.
        if (realActivityLeftTime > 0) {
            countdownView?.visible()
            countdownView?.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinished() {
                    reportExpose()
                }
            })
            countdownView?.startCountdown(realActivityLeftTime)
        } else if (cardInfo.actLeftTime > 0) {
            countdownView?.gone()
            countdownView?.cancelCountdown()
            reportExpose()
        } else {
            countdownView?.gone()
            countdownView?.cancelCountdown()
        }
    }

    /**
     * Asks the view model to refresh the page for this card's cost key; the result comes back
     * through refreshPageLiveData.
     */
    private fun reportExpose() {
        val cardInfo = this.cardInfo ?: return
        rechargeViewModel.refreshPage(cardInfo.costKey, 2)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buyGroupView -> {
                if (cardInfo == null) return
                // For non-local payment codes whose card has custom pay data, a recharge request
                // item is posted on the event bus under the read-page key before payment starts.
                if (!PayBizManager.isLocalRechargeCode(selectedPayment.code)) {
                    if (!cardInfo!!.payCustomData.isNullOrBlank()) {
                        LiveEventBus.get<LocalH5RechargeRequestItem>("readPageSaveLocalH5RechargeRequestItem")
                            .post(
                                LocalH5RechargeRequestItem(
                                    selectedPayment.code,
                                    cardInfo!!.payCustomData,
                                    100,
                                    ""
                                )
                            )
                    }
                }

                // Starts payment with the card shown at the time of the click, so a swapped
                // per-payment variant is what gets paid for.
                PayBizManager.pay(
                    activity,
                    0,
                    selectedPayment.code,
                    PayRequestItem(
                        id = cardInfo!!.id,
                        itemId = cardInfo!!.itemId,
                        shopItemId = cardInfo!!.shopItemId.toString(),
                        price = cardInfo!!.price.toString(),
                        realCurrency = "",
                        costType = "0",
                        paySource = recommendInfo?.paySource.orEmpty(),
                        payCustomData = cardInfo!!.payCustomData,
                        isOfferPrice = cardInfo!!.isOfferPrice
                    ),
                    selectedPayment,
                    100,
                    fromPage = "returnRecommend",
                    bookId = bookId
                )
            }

            R.id.closeBtn -> {
                closeDialog()
            }
        }
    }
    /**
     * Dismisses the dialog, then may open a follow-up, and finishes the host activity in every
     * case.
     */
    private fun closeDialog() {
        // Read before anything is marked, so the check reflects state from before this close.
        val readBook = AppBizUtils.hasHandledDay0CloseLink()
        runCatching {
            this.dismiss()
        }
        // An invite code takes priority and is opened every time; the main screen is started only
        // when a close link exists and the close link has not been handled yet. Both paths mark it
        // handled.
        if (!inviteFriendsCode.isNullOrBlank()) {
            AppBizUtils.markDay0CloseLinkHandled()
            NdActionUtil.openAction(activity, inviteFriendsCode)
        } else if (!closeLink.isNullOrEmpty() && !readBook) {
            MainActivity.start(context)
            AppBizUtils.markDay0CloseLinkHandled()
        }
        activity?.finish()
    }

    /**
     * Stops the ticking countdown so its finish callback cannot fire reportExpose after the views
     * are gone.
     */
    override fun onDestroyView() {
        runCatching {
            countdownView?.cancelCountdown()
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to the full screen and makes both system bars transparent.
        dialog?.window?.let {
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            SystemBar.transparentStatusBar(it)
            SystemBar.transparentNavigationBar(it)
        }
    }


    companion object {
        /**
         * Not cancelable, so back presses and outside taps do nothing; the dialog closes only
         * through the close button or a failed refresh. The shown card and the base card start out
         * as the same object.
         */
        fun newInstance(
            bookId: String,
            info: ReturnReadRechargeRecommendInfo,
            closeLink: String,
            inviteFriendsCode: String
        ): ReturnReadRechargeRecommendCoinsBundleFragment {
            val fragment = ReturnReadRechargeRecommendCoinsBundleFragment()
            fragment.isCancelable = false
            fragment.bookId = bookId
            fragment.recommendInfo = info
            fragment.cardInfo = info.cardInfo
            fragment.baseCardInfo = info.cardInfo
            fragment.closeLink = closeLink
            fragment.inviteFriendsCode = inviteFriendsCode
            return fragment
        }
    }

}
