/*
 * Shows a coins-bundle offer in a full-screen bottom dialog: the coin and gift amounts, the price
 * with an optional struck-through original price and rolling animation, a check-in description, an
 * extra percentage, a corner mark, a countdown and a list of payment methods. newInstance must set
 * the bundle, card and source before the dialog is shown. doOnViewCreated wires the view-model and
 * event-bus observers and then calls bindPaymentList, which picks a payment, derives the card
 * through updateSelectedSku and renders it through bindCardInfo, ending in bindCountdown. The
 * mutable state is cardInfo, selectedPayment, h5RechargeItem and animatedCodes. A purchase goes
 * through PayBizManager.pay, and for non-local payment codes the order status is queried once the
 * page resumes.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.systembar.SystemBar
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.MainPopupRechargeCoinsBundle
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.pay.PayResultCheckDialogFragment
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendPaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.viewmodel.RechargeRecommendViewModel
import com.tormelin.ereader.widget.LinearColorTextView
import com.tormelin.ereader.widget.RollingTextView
import com.tormelin.ereader.widget.ShimmerView
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.HashSet

class MainPopupRechargeCoinsBundleFragment : BottomDialogFragment(), View.OnClickListener {

    /**
     * Shown while an order status query runs, from retryH5Recharge or the result-check dialog, and
     * hidden when orderStatusLiveData emits or the view is destroyed.
     */
    private var progressDialog: SimpleProgressDialog? = null

    private var paymentRecyclerView: RecyclerView? = null // 支付列表

    private var cornerMarkView: TextView? = null // 角标
    private var percentView: TextView? = null // 额外百分比
    private var originalPriceView: TextView? = null // 原价
    private var periodView: TextView? = null // 周期
    private var priceView: RollingTextView? = null // 价格，有滚动
    private var firstRechargeDescView: TextView? = null // 价格描述
    private var buyGroupView: View? = null // 立即购买按钮
    private var shimmerView: ShimmerView? = null // 立即购买按钮闪烁效果

    private var descView: TextView? = null // 打卡领币数量
    private var freeCoinView: LinearColorTextView? = null // 赠币数量
    private var plusView: TextView? = null // 赠币符号
    private var coinView: LinearColorTextView? = null // 充值的币数量
    private var countdownView: SimpleCountdownView? = null // 倒计时视图
    private var titleView: LinearColorTextView? = null
    private var closeButton: ImageView? = null // 关闭按钮
    /**
     * Its measured width sets the width of the payment list items.
     */
    private var rootView: ViewGroup? = null

    /**
     * The card being rendered. It starts as the bundle's card, is replaced by page refresh
     * results, and is replaced again by updateSelectedSku with a copy matching the selected
     * payment.
     */
    private var cardInfo: DailyCoinsBundleBCardInfo? = null
    /**
     * Supplies the title, the payment list and the pay source. In the shown code it is assigned
     * only in newInstance.
     */
    private var bundle: MainPopupRechargeCoinsBundle? = null
    private var fromSource: String = "0"

    /**
     * Created on the first getViewModel call, which happens in doOnViewCreated.
     */
    private val viewModelLazy = lazy {
        getViewModel(RechargeRecommendViewModel::class.java)
    }

    /**
     * One adapter instance is kept for the fragment, so its selected position survives a rebinding
     * of the payment list.
     */
    private val adapterLazy = lazy {
        return@lazy ReturnReadRechargeRecommendPaymentListAdapter(false)
    }
    /**
     * A placeholder meaning that no payment is chosen. updateSelectedSku leaves the card alone
     * while this flag is set.
     */
    private var selectedPayment = PaymentTypeInfo(isUnspecified = true)
    /**
     * The pending H5 purchase whose order status is queried on the next onResume. It is cleared at
     * each buy click, by the removal event and after the query is sent.
     */
    private var h5RechargeItem: LocalH5RechargeRequestItem? = null

    /**
     * Start and end colours of the gradient on the coin and gift amount texts.
     */
    private val colorStart = Color.parseColor("#914500")
    private val colorEnd = Color.parseColor("#512700")

    /**
     * Payment codes whose price has already rolled, so each code animates at most once per
     * fragment instance.
     */
    private val animatedCodes = HashSet<Int>()

    override fun getLayoutResId() = R.layout.fragment_return_read_recharge_recommend_coins_bundle

    companion object {

        fun newInstance(
            info: MainPopupRechargeCoinsBundle,
            from: String
        ): MainPopupRechargeCoinsBundleFragment {
            // With isCancelable false, back presses and outside touches do not close the dialog,
            // so it closes through the dismissSafely calls.
            return MainPopupRechargeCoinsBundleFragment().apply {
                isCancelable = false
                bundle = info
                cardInfo = info.cardInfo
                fromSource = from
            }
        }
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view.findViewById(R.id.rootContentView)
        closeButton = view.findViewById(R.id.closeBtn)
        titleView = view.findViewById(R.id.titleView)
        countdownView = view.findViewById(R.id.countdownView)
        priceView = view.findViewById(R.id.priceView)
        originalPriceView = view.findViewById(R.id.oriPriceView)
        periodView = view.findViewById(R.id.periodView)
        coinView = view.findViewById(R.id.coinView)
        plusView = view.findViewById(R.id.plusView)
        freeCoinView = view.findViewById(R.id.freeCoinView)
        descView = view.findViewById(R.id.descView)
        shimmerView = view.findViewById(R.id.shimmerView)
        buyGroupView = view.findViewById(R.id.buyGroupView)
        firstRechargeDescView = view.findViewById(R.id.firstRechargeDescView)
        percentView = view.findViewById(R.id.percentView)
        cornerMarkView = view.findViewById(R.id.markView)
        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)

        // 标题
        titleView?.setTextColors(Color.parseColor("#c1650c"), Color.parseColor("#723900"))
        coinView?.setTextColors(colorStart, colorEnd)
        freeCoinView?.setTextColors(colorStart, colorEnd)

        val bundleTitle = bundle?.title ?: ""
        titleView?.text = bundleTitle

        closeButton?.setOnClickListener(this)
        buyGroupView?.setOnClickListener(this)

        // Adds strike-through to the existing paint flags of the original price text.
        originalPriceView?.paintFlags = originalPriceView?.paintFlags?.or(Paint.STRIKE_THRU_TEXT_FLAG) ?: 0

        // A click on a null item is ignored. Otherwise the adapter highlights the position, the
        // card is recomputed for that payment and redrawn.
        getAdapter().setOnItemClickListener { _, _, position ->
            val item = getAdapter().getItem(position) ?: return@setOnItemClickListener
            getAdapter().setSelectedPosition(position)
            selectedPayment = item
            updateSelectedSku()
            bindCardInfo()
        }

        paymentRecyclerView?.adapter = getAdapter()
        // Built here because it needs the attached context.
        progressDialog = SimpleProgressDialog(requireContext())

        // 曝光后刷新倒计时
        getViewModel().exposeLiveData.observe(viewLifecycleOwner, { _ ->
            try {
                // The first exposure emission clears needExpose and stamps lastUpdateTime, so the
                // following bindCountdown skips the exposure branch and uses realActivityLeftTime.
                // Any error here is swallowed.
                cardInfo?.let {
                    if (it.needExpose) {
                        it.needExpose = false
                        it.lastUpdateTime = System.currentTimeMillis()
                    }
                    bindCountdown()
                }
            } catch (_: Throwable) {
            }
        })

        getViewModel().refreshPageLiveData.observe(viewLifecycleOwner, { result ->
            when (result) {
                is ViewResult.Loading -> {
                }

                is ViewResult.Success -> {
                    // A refresh without a card closes the popup. Otherwise the new card goes
                    // through bindPaymentList, so updateSelectedSku is applied to it again for the
                    // current payment.
                    val cardInfo = result.data?.cardInfo
                    if (cardInfo == null) {
                        dismissSafely()
                        return@observe
                    }
                    this.cardInfo = cardInfo
                    bindPaymentList()
                }

                is ViewResult.Error -> {
                    dismissSafely()
                }
            }

        })

        // 订单状态查询结果
        getViewModel().orderStatusLiveData.observe(this) { result ->
            progressDialog?.dismiss()
            // A success closes the popup. A failure that is not a retry offers a check dialog
            // whose callback sends the query again with true. A result with isRetry set only hides
            // the progress dialog.
            if (result.isSuccess) {
                dismissSafely()
            } else if (!result.isRetry) {
                PayResultCheckDialogFragment.newInstance(false) {
                    progressDialog?.show()
                    getViewModel().getRechargeOrderStatus(
                        result.customData,
                        true,
                        -1,
                        "rechargeExtParamCoinBundle"
                    )
                }.show(parentFragmentManager, "payResultCheckDialogFragment")
            }
        }

        // A recharge success posted anywhere on the event bus also closes this popup.
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").observe(viewLifecycleOwner) {
            dismissSafely()
        }

        // Dropping the pending request stops onResume from querying it.
        LiveEventBus.get<Unit>("removeLocalH5RechargeRequestItem")
            .observe(viewLifecycleOwner) {
                h5RechargeItem = null
            }

        // First render, using the card and payment list from the bundle.
        bindPaymentList()

    }

    /**
     * Derives the card for the selected payment. It does nothing while no payment is chosen, or
     * when the payment's minMoney exceeds the card price: with minMoney 10 and price 5, the
     * current card stays. When the card lists a SKU item with the same code, the card is copied
     * from that item. Otherwise only its code is replaced with the payment's code.
     */
    private fun updateSelectedSku() {
        cardInfo?.let {

            // With no payment method chosen, the card stays as it is, the bundle's own or a
            // refreshed one.
            if (selectedPayment.isUnspecified) {
                return
            }

            if (selectedPayment.minMoney > it.price) {
                return
            }

            val selectedItem =
                it.correspondingSkuItemList.find { item -> item.code == selectedPayment.code }

            cardInfo = if (selectedItem == null) {
                it.copy(
                    code = selectedPayment.code
                )
            } else {
                it.copyFromPaymentCorrespondingSkuItem(selectedItem)
            }
        }
    }

    /**
     * An empty or missing list hides the list and resets the payment to unspecified. A list with
     * the same size as the adapter's current data is treated as a rebind and keeps the selected
     * index. Any other size starts at 0: on the first call the adapter is empty, so 3 payments
     * select index 0.
     */
    private fun bindPaymentList() {
        val data = bundle?.paymentList
        if (data.isNullOrEmpty()) {
            paymentRecyclerView?.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            paymentRecyclerView?.visible()
            var currentSelectedIndex = getAdapter().getSelectedPosition()
            if (data.size == getAdapter().itemCount) {
                selectedPayment = data[currentSelectedIndex]
            } else {
                currentSelectedIndex = 0
                selectedPayment = data[0]
            }

            val recyclerView = paymentRecyclerView

            // A single payment wraps its content. Several payments fill the width.
            recyclerView?.layoutParams = recyclerView?.layoutParams?.apply {
                width = if (data.size == 1) ViewGroup.LayoutParams.WRAP_CONTENT else
                    ViewGroup.LayoutParams.MATCH_PARENT
            }

            // Posted so rootView has been laid out and reports a real width. The item width is
            // that width minus the list's horizontal padding. The adapter data is therefore
            // replaced after layout, while the payment and card below update at once.
            recyclerView?.post {
                val width =
                    rootView!!.width - recyclerView.paddingStart - recyclerView.paddingEnd
                getAdapter().setItemWidth(width)

                getAdapter().setNewData(data)
                getAdapter().setSelectedPosition(currentSelectedIndex)
            }
        }
        // Runs in both branches, so the card is redrawn even when the list is hidden.
        updateSelectedSku()
        bindCardInfo()
    }

    private fun bindCardInfo() {
        val item = cardInfo ?: return

        // 充值币
        coinView?.text = item.atOnceGetMoneyStr

        // 赠币
        if (!item.atOnceGetGiftStr.isNullOrEmpty()) {
            plusView?.visible()
            freeCoinView?.visible()
            freeCoinView?.text = item.atOnceGetGiftStr
        } else {
            plusView?.gone()
            freeCoinView?.gone()
        }

        // 打卡领币数量
        if (item.finalMonthGetGiftStr.isNullOrEmpty()) {
            descView?.gone()
        } else {
            descView?.visible()

            val text = CDApplication.appContext.resources.getString(
                R.string.check_in_get_coin_rule,
                item.canSignDays
            )

            // The check-in string is formatted with canSignDays first. If no "{0}" placeholder
            // remains, it is shown as is.
            val index = text.indexOf("{0}")

            if (index == -1) {
                descView?.text = text
            } else {
                try {
                    val ssb = SpannableStringBuilder(
                        text.replace(
                            "{0}",
                            item.finalMonthGetGiftStr.toString()
                        )
                    )
                    val freeDrawable = descView!!.context.resources.getDrawable(
                        R.drawable.recharge_shop_icon_free_coin_small
                    )
                    freeDrawable.setBounds(
                        0,
                        0,
                        freeDrawable.intrinsicWidth,
                        freeDrawable.intrinsicHeight
                    )
                    val imageSpan = ImageSpan(freeDrawable, ImageSpan.ALIGN_CENTER)

                    // Two spaces are inserted at the placeholder, the second one carries the icon,
                    // and one more space follows. For "a{0}b" with gift X, the steps give "a  Xb",
                    // then the icon on index 2, then "a", space, icon, space, "X", "b". Exclusive
                    // bounds keep the later insert out of the span.
                    ssb.insert(index, "  ")
                    ssb.setSpan(imageSpan, index + 1, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ssb.insert(index + 2, " ")
                    descView?.text = ssb
                } catch (ex: Exception) {
                    descView?.text = text
                }
            }
        }


        // 原价
        val currentPrice = item.localPrice

        // An original price counts only when both originalTitle and localOriginalPrice are
        // non-blank.
        val hasDiscount = item.originalTitle?.isNotBlank() == true

        val localOriginalPrice = if (hasDiscount) item.localOriginalPrice else ""

        val originalPrice = localOriginalPrice.takeIf {
            it?.isNotBlank() == true
        }

        originalPrice?.let {
            // The first bind for a code, when AppBizDataManager allows amount animation, rolls the
            // price text between the original and current prices. The shimmer on the buy button
            // starts when the scroll ends.
            if (!animatedCodes.contains(selectedPayment.code) && AppBizDataManager.canShowAmountAnimation()) {
                animatedCodes.add(selectedPayment.code)
                priceView?.setRollingText(it, currentPrice)
                priceView?.setScrollEndCallBack(object : RollingTextView.NumberScrollListener {
                    override fun onScrollEnd() {
                        shimmerView?.setShimmerImage(R.drawable.recharge_item_shimmer)
                        shimmerView?.startAnimation()
                    }
                })
                priceView?.startRolling(true)
            } else {
                // Later binds show the price directly and clear the callback, so an earlier scroll
                // does not start the shimmer.
                priceView?.text = currentPrice
                priceView?.setScrollEndCallBack(null)
            }

            originalPriceView?.visible()
            originalPriceView?.text = originalPrice
        } ?: run {
            priceView?.text = currentPrice
            priceView?.setScrollEndCallBack(null)
            originalPriceView?.gone()
        }

        periodView?.text = item.pricePeriodStr

        // 首充描述
        val firstRechargeDescription: String? =
            item.firstRechargeInfo?.description?.takeIf {
                // The description is shown only for an offer price. With "{0} instead of {1}", a
                // current price of 4.99 and an original of 9.99, the text becomes "4.99 instead of
                // 9.99". Without a discount, "{1}" becomes empty.
                item.isOfferPrice && it.isNotBlank()
            }

        if (firstRechargeDescription == null) {
            firstRechargeDescView?.gone()
        } else {
            val resultText = firstRechargeDescription.replace("{0}", currentPrice)
                .replace("{1}", localOriginalPrice ?: "")
            firstRechargeDescView?.text = resultText
            firstRechargeDescView?.visible()
        }

        // 额外百分比
        item.extPercent.takeIf {
            !it.isNullOrEmpty()
        }?.let {
            percentView?.visible()
            // Formatted at size 18 in bold by SpannableStrUtil.
            percentView?.text = SpannableStrUtil.formatBracketText(
                item.extPercent,
                18,
                bold = true
            )
        } ?: run {
            percentView?.gone()
        }

        // 角标
        item.cornerMarkStr.takeIf {
            !it.isNullOrEmpty()
        }?.let {
            cornerMarkView?.visible()
            cornerMarkView?.text = it
        } ?: run {
            cornerMarkView?.gone()
        }

        // Every card bind also re-evaluates the countdown.
        bindCountdown()
    }

    override fun onResume() {
        super.onResume()
        // After returning from an H5 payment page, the order status of the recorded request is
        // queried.
        retryH5Recharge()
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen and both system bars are made transparent.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            SystemBar.transparentStatusBar(this)
            SystemBar.transparentNavigationBar(this)
        }
    }

    /**
     * 根据曝光状态和剩余时间显示或隐藏倒计时。
     */
    private fun bindCountdown() {
        // There are four cases. An unexposed card with time left shows a frozen actLeftTime and
        // asks the view model to expose the costKey; exposeLiveData later calls back here. If
        // realActivityLeftTime is positive, a live countdown runs and its end triggers a refresh.
        // If only actLeftTime is positive, the view is hidden and the page refreshed. Otherwise
        // the view is hidden.
        val info = cardInfo ?: return

        if (info.needExpose && info.actLeftTime > 0) {
            countdownView?.visible()
            countdownView?.setCountdownText(info.actLeftTime)
            countdownView?.cancelCountdown()

            getViewModel().exposeRechargeItem(
                info.costKey
            )

            return
        }

        val realTime = info.realActivityLeftTime()
        if (realTime > 0) {
            countdownView?.visible()
            countdownView?.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinished() {
                    onCountdownFinished()
                }
            })
            countdownView?.startCountdown(realTime)
            return
        }

        if (info.actLeftTime > 0) {
            countdownView?.gone()
            countdownView?.cancelCountdown()
            reportExpose()
            return
        }

        countdownView?.gone()
        countdownView?.cancelCountdown()
    }

    private fun dismissSafely() {
        // Any Throwable from dismiss is ignored, because observers and clicks call this after the
        // popup may already be closing.
        try {
            dismiss()
        } catch (_: Throwable) {
        }
    }

    private fun reportExpose() {
        // Asks the view model to refresh with the card's costKey and 2. The answer arrives through
        // refreshPageLiveData.
        cardInfo?.let {
            getViewModel().refreshPage(
                it.costKey,
                2
            )
        }
    }

    /**
     * Both getters force their lazy values, so repeated calls share one instance.
     */
    private fun getViewModel(): RechargeRecommendViewModel = viewModelLazy.value

    private fun getAdapter(): ReturnReadRechargeRecommendPaymentListAdapter = adapterLazy.value

    private fun retryH5Recharge() {
        h5RechargeItem?.let {
            progressDialog?.show()
            // Sends the recorded custom data with false as the second argument, then clears the
            // record so each purchase is queried once.
            getViewModel().getRechargeOrderStatus(
                it.payCustomData,
                false,
                -1,
                "rechargeExtParamCoinBundle"
            )
        }
        h5RechargeItem = null
    }

    private fun onCountdownFinished() {
        reportExpose()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                dismissSafely()
            }

            R.id.buyGroupView -> {
                // Clears any earlier purchase before starting a new one.
                h5RechargeItem = null

                val data = cardInfo ?: return

                // 记录 H5 充值请求，回到页面时查询订单状态
                if (!PayBizManager.isLocalRechargeCode(data.code)) {
                    data.payCustomData?.takeIf { it.isNotBlank() }?.let {
                        h5RechargeItem =
                            LocalH5RechargeRequestItem(data.code, data.payCustomData!!, -1, "")
                    }
                }

                // Pays with the selected payment's code and a request built from the current card,
                // using the bundle's pay source or an empty string. When no payment is chosen, the
                // placeholder's code is passed.
                PayBizManager.pay(
                    activity,
                    0,
                    selectedPayment.code,
                    PayRequestItem(
                        data.id,
                        data.itemId,
                        data.shopItemId.toString(),
                        data.price.toString(),
                        "",
                        "0",
                        bundle?.paySource ?: "",
                        data.payCustomData,
                        data.isOfferPrice
                    ),
                    selectedPayment,
                    -1, null,
                    "popInfo",
                    ""
                )
            }
        }
    }

    override fun onDestroyView() {
        // Each teardown step has its own guard, so a failure in stopping the countdown still lets
        // the progress dialog close and super run.
        try {
            countdownView?.cancelCountdown()
        } catch (_: Throwable) {
        }
        try {
            progressDialog?.dismiss()
        } catch (_: Throwable) {
        }
        super.onDestroyView()
    }
}
