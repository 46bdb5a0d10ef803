/*
 * Shows one SVIP card as a full-screen dialog that cannot be cancelled, lets the user choose a
 * payment type, and starts the purchase. newInstance stores the popup data and its default card.
 * doOnViewCreated binds the views and sets up the listeners and observers, then calls
 * updatePaymentList, which picks a payment, derives currentCardInfo through syncSelectedPayment
 * and draws it with refreshCardViews. Tapping the buy area calls PayBizManager.pay and may record
 * a pending H5 request, whose order status onResume queries once. Status results and bus events
 * either close the dialog or offer a check-and-retry dialog.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.systembar.SystemBar
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.MainPopupRechargeSVIP
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.pay.PayResultCheckDialogFragment
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendPaymentListAdapter
import com.tormelin.ereader.viewmodel.RechargeRecommendViewModel
import com.tormelin.ereader.widget.LinearColorTextView
import com.tormelin.ereader.widget.RollingTextView
import com.tormelin.ereader.widget.ShimmerView
import com.jeremyliao.liveeventbus.LiveEventBus

class MainPopupRechargeVIPFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    companion object {

        /**
         * Fills the private fields through property references before the fragment is shown;
         * currentCardInfo starts as the popup's default svipItem.
         */
        fun newInstance(
            info: MainPopupRechargeSVIP,
            from: String,
        ): MainPopupRechargeVIPFragment {
            val fragment = MainPopupRechargeVIPFragment()
            fragment.isCancelable = false
            fragment::popupSvip.set(info)
            fragment::currentCardInfo.set(info.svipItem)
            fragment::fromSource.set(from)
            return fragment
        }
    }

    private val rechargeViewModelLazy = lazy {
        getViewModel(RechargeRecommendViewModel::class.java)
    }

    /**
     * The view model is created on first access through getViewModel.
     */
    private val rechargeViewModel by rechargeViewModelLazy

    private val paymentAdapterLazy = lazy {
        ReturnReadRechargeRecommendPaymentListAdapter(false)
    }

    private val paymentAdapter by paymentAdapterLazy

    private var progressDialog: SimpleProgressDialog? = null

    private var rootContentView: View? = null
    private var closeBtn: ImageView? = null
    private var rootTitleView: LinearColorTextView? = null

    private var titleView: LinearColorTextView? = null
    private var subTitleView: TextView? = null
    private var shimmerView: ShimmerView? = null
    private var buyGroupView: View? = null
    private var priceView: RollingTextView? = null
    private var oriPriceView: TextView? = null
    private var periodView: TextView? = null
    private var firstRechargeDescView: TextView? = null
    private var markView: TextView? = null

    private var paymentRecyclerView: RecyclerView? = null

    /**
     * Starts as an unspecified placeholder, which syncSelectedPayment reads as "use the popup's
     * default card".
     */
    private var selectedPayment: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    /**
     * The card that is drawn and paid for; syncSelectedPayment replaces it with a variant for the
     * selected payment code.
     */
    private var currentCardInfo: SVIPCardInfo? = null
    private var popupSvip: MainPopupRechargeSVIP? = null
    private var fromSource = "0"
    /**
     * Set only by a buy tap and read once in onResume; the "removeLocalH5RechargeRequestItem"
     * event also clears it.
     */
    private var pendingH5Request: LocalH5RechargeRequestItem? = null
    /**
     * Payment codes whose price roll has already played, so each code animates at most once per
     * fragment instance.
     */
    private val animatedCodes = hashSetOf<Int>()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_return_read_recharge_recommend_vip
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        rootContentView = view.findViewById(R.id.rootContentView)

        closeBtn = view.findViewById(R.id.closeBtn)
        rootTitleView = view.findViewById(R.id.rootTitleView)
        titleView = view.findViewById(R.id.titleView)
        subTitleView = view.findViewById(R.id.subTitleView)
        shimmerView = view.findViewById(R.id.shimmerView)
        shimmerView = view.findViewById(R.id.shimmerView)
        buyGroupView = view.findViewById(R.id.buyGroupView)
        priceView = view.findViewById(R.id.priceView)
        oriPriceView = view.findViewById(R.id.oriPriceView)
        periodView = view.findViewById(R.id.periodView)
        firstRechargeDescView = view.findViewById(R.id.firstRechargeDescView)
        markView = view.findViewById(R.id.markView)

        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)


        // 渐变色
        rootTitleView?.setTextColors(Color.parseColor("#c1650c"), Color.parseColor("#723900"))
        titleView?.setTextColors(Color.parseColor("#9f461f"), Color.parseColor("#5a2815"))

        closeBtn?.setOnClickListener(this)
        buyGroupView?.setOnClickListener(this)
        oriPriceView?.apply {
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // syncSelectedPayment must run before refreshCardViews, so the redraw uses the card
        // derived for the newly chosen payment.
        paymentAdapter.setOnItemClickListener { _, _, position ->
            val selected = paymentAdapter.getItem(position) ?: return@setOnItemClickListener
            paymentAdapter.setSelectedPosition(position)
            selectedPayment = selected
            syncSelectedPayment()
            refreshCardViews()
        }
        paymentRecyclerView?.adapter = paymentAdapter

        progressDialog = SimpleProgressDialog(requireContext())
        // Each result hides the progress dialog first. Success closes the popup, and a non-retry
        // failure opens a check dialog whose button queries again with the same customData and the
        // retry flag set. A failed result that is already a retry only hides the progress.
        rechargeViewModel.orderStatusLiveData.observe(this) {
            progressDialog?.dismiss()
            if (it.isSuccess) {
                // 充值成功
                dismissSelf()
            } else if (!it.isRetry) {
                // 充值未完成
                val dialog = PayResultCheckDialogFragment.newInstance(false) {
                    // 需要重试[已点击]按钮
                    progressDialog?.show()
                    rechargeViewModel.getRechargeOrderStatus(it.customData, true, -1, "")
                }
                dialog.show(parentFragmentManager, "payResultCheckDialogFragment")
            }
        }

        // Any "rechargeSuccess" event closes the popup, whichever order produced it.
        LiveEventBus
            .get<LocalRechargeResult>("rechargeSuccess")
            .observe(viewLifecycleOwner) {
                dismissSelf()
            }
        LiveEventBus
            .get<Unit>("removeLocalH5RechargeRequestItem")
            .observe(viewLifecycleOwner) {
                pendingH5Request = null
            }
        // Runs last, after the adapter and its click listener are attached.
        updatePaymentList()
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen and makes both system bars transparent
        // each time the dialog starts.
        dialog?.window?.let {
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            SystemBar.transparentStatusBar(it)
            SystemBar.transparentNavigationBar(it)

        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> dismissSelf()
            R.id.buyGroupView -> {
                // Drops any earlier pending request, so onResume can only query the order from
                // this tap.
                pendingH5Request = null
                val info = currentCardInfo ?: return

                // Codes that PayBizManager does not report as local recharge codes, and that carry
                // non-blank custom data, are remembered so their order status is checked the next
                // time the fragment resumes.
                if (!PayBizManager.isLocalRechargeCode(info.code)) {
                    val customData = info.payCustomData
                    if (!customData.isNullOrBlank()) {
                        pendingH5Request = LocalH5RechargeRequestItem(
                            info.code,
                            customData,
                            -1,
                            ""
                        )
                    }
                }

                // Price and shopItemId are passed as strings; the currency is blank, costType is
                // "0", and paySource comes from the popup, or empty when the popup is null.
                PayBizManager.pay(
                    activity = activity,
                    requestCode = 0,
                    payCode = selectedPayment.code,
                    payRequestItem = PayRequestItem(
                        id = info.id,
                        itemId = info.itemId,
                        shopItemId = info.shopItemId.toString(),
                        price = info.price.toString(),
                        realCurrency = "",
                        costType = "0",
                        paySource = popupSvip?.paySource.orEmpty(),
                        payCustomData = info.payCustomData,
                        isOfferPrice = info.isOfferPrice,
                    ),
                    selectedPayment = selectedPayment,
                    rechargeTarget = -1,
                    fromPage = "popInfo",
                    bookId = "",
                )
            }
        }
    }

    /**
     * Returns without drawing anything when there is no card. The original price is used only when
     * originalTitle is non-blank. For example, with a price of 4.99 and an original price of 9.99,
     * the first draw for a code (when animation is allowed) rolls from 9.99 down to 4.99 and then
     * starts the shimmer. Later draws for that code set 4.99 directly.
     */
    private fun refreshCardViews() {
        val info = currentCardInfo ?: return
        rootTitleView?.text = popupSvip?.title.orEmpty()
        titleView?.text = info.title
        subTitleView?.text = info.subTitle


        val priceStr = info.localPrice
        val oriPriceStr = if (info.originalTitle.isNullOrBlank()) ""
        else info.localOriginalPrice
        if (oriPriceStr.isNullOrBlank()) {
            priceView?.text = priceStr
            // Clears any end callback from an earlier roll, so the shimmer is not started for a
            // static price.
            priceView?.setScrollEndCallBack(null)
            oriPriceView?.gone()
        } else {
            if (animatedCodes.contains(selectedPayment.code) || !AppBizDataManager.canShowAmountAnimation()) {
                priceView?.text = priceStr
                priceView?.setScrollEndCallBack(null)
            } else {
                animatedCodes.add(selectedPayment.code)
                priceView?.setRollingText(oriPriceStr, priceStr)
                priceView?.setScrollEndCallBack(object : RollingTextView.NumberScrollListener {
                    override fun onScrollEnd() {
                        shimmerView?.setShimmerImage(R.drawable.recharge_item_shimmer)
                        shimmerView?.startAnimation()
                    }
                })
                priceView?.startRolling(true)
            }
            oriPriceView?.visible()
            oriPriceView?.text = oriPriceStr
        }
        periodView?.text = info.pricePeriodStr

        // Shown only for offer prices. {0} becomes the current price and {1} the original price,
        // or empty. For example, "First month {0}, then {1}" becomes "First month 4.99, then
        // 9.99".
        val firstDesc = info.firstRechargeInfo?.description
        if (
            info.isOfferPrice &&
            !firstDesc.isNullOrBlank()
        ) {
            firstRechargeDescView?.visible()
            firstRechargeDescView?.text =
                firstDesc.replace("{0}", priceStr)
                    .replace("{1}", oriPriceStr.orEmpty())
        } else {
            firstRechargeDescView?.gone()
        }
        // The corner mark is hidden when its text is null or empty.
        val markText = info.cornerMarkStr
        if (markText.isNullOrEmpty()) {
            markView?.gone()
        } else {
            markView?.visible()
            markView?.text = markText
        }
    }

    /**
     * With no payment list, the selection falls back to the unspecified placeholder, which makes
     * syncSelectedPayment restore the default card.
     */
    private fun updatePaymentList() {
        // 支付方式的展示
        val paymentTypes = popupSvip?.paymentList
        if (paymentTypes.isNullOrEmpty()) {
            paymentRecyclerView?.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            paymentRecyclerView?.visible()
            val oldCurrentIndex = paymentAdapter.getSelectedPosition()
            var currentIndex: Int
            // When the new list has as many entries as the adapter already holds, the old selected
            // position is kept; otherwise the selection resets to the first entry.
            if (paymentTypes.size == paymentAdapter.itemCount) {
                currentIndex = oldCurrentIndex
                selectedPayment = paymentTypes[currentIndex]
            } else {
                currentIndex = 0
                selectedPayment = paymentTypes[currentIndex]
            }

            // A single payment type wraps its content; two or more fill the parent width.
            if (paymentTypes.size == 1) {
                paymentRecyclerView!!.layoutParams =
                    (paymentRecyclerView!!.layoutParams).apply {
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
            } else {
                paymentRecyclerView!!.layoutParams =
                    (paymentRecyclerView!!.layoutParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
            }

            // recyclerView->宽度限制
            paymentRecyclerView?.post {
                val w = rootContentView!!.width
                        .minus(paymentRecyclerView!!.paddingStart)
                        .minus(paymentRecyclerView!!.paddingEnd)
                paymentAdapter.setItemWidth(w)
                paymentAdapter.setNewData(paymentTypes)
                paymentAdapter.setSelectedPosition(currentIndex)
            }
        }
        // These run at once, with the selection picked above, before the posted adapter update
        // applies.
        syncSelectedPayment()
        refreshCardViews()
    }


    /**
     * 用户选择时的 Card, 可能是初始的项 也可切换到替换的
     */
    private fun syncSelectedPayment() {
        // Derives the card from the card currently held, so after one switch the parent is already
        // a derived card; only the unspecified case goes back to svipItem. A payment whose
        // minMoney is above the card's price leaves the card unchanged: for example, a price of 3
        // with a minMoney of 5. A matching SKU item by code supplies the variant; with no match,
        // the card is copied with only its code replaced.
        val parent = currentCardInfo ?: return
        if (selectedPayment.isUnspecified) {
            currentCardInfo = popupSvip?.svipItem
            return
        } else if (selectedPayment.minMoney > parent.price) {
            // 筛选
            return
        }
        val child = parent.correspondingSkuItemList.find {
            it.code == selectedPayment.code
        }
        currentCardInfo = if (null == child) {
            parent.copy(code = selectedPayment.code)
        } else {
            parent.copyFromPaymentCorrespondingSkuItem(child)
        }
    }

    /**
     * Any exception from dismiss is swallowed, so the several close triggers cannot throw here.
     */
    private fun dismissSelf() {
        runCatching {
            dismiss()
        }
    }

    /**
     * One-shot: the request is cleared whether or not one was pending. This first query passes
     * false as the retry flag, while the check dialog's retry passes true.
     */
    private fun retryPendingH5Request() {
        pendingH5Request?.let {
            progressDialog?.show()
            rechargeViewModel.getRechargeOrderStatus(it.payCustomData, false, -1, "")
        }
        pendingH5Request = null
    }

    override fun onResume() {
        super.onResume()
        retryPendingH5Request()
    }

    override fun onDestroyView() {
        // Closes the progress dialog before the view goes away, ignoring any exception.
        runCatching { progressDialog?.dismiss() }
        super.onDestroyView()
    }
}
