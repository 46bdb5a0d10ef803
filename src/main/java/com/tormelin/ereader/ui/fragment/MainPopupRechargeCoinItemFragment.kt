/*
 * Shows one coin recharge offer from the home popup in a bottom dialog, lets the user pick a
 * payment method and starts the purchase. newInstance stores the popup and its coin item, and
 * doOnViewCreated then binds the views, wires the payment list and the observers, and calls
 * bindPaymentList. That call picks the selected payment, swaps coinShopItem for the item as sold
 * with that payment, and renders it through bindCoinItem and bindCountdown. coinShopItem is shared
 * state that refresh results, payment clicks and exposure callbacks all replace or change, and
 * each change is followed by a rebind. A buy with a non-local code records a pending order, and
 * onResume queries it once; the order status observer then closes the dialog or offers a retry.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.invisible
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.MainPopupRechargeCoinItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.pay.PayResultCheckDialogFragment
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendPaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.viewmodel.RechargeRecommendViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 首页充值弹窗 - 金币项
 */
class MainPopupRechargeCoinItemFragment : BottomDialogFragment(), View.OnClickListener {

    /**
     * Sets the fields before any view exists, because doOnViewCreated reads them. Turning off
     * isCancelable means back presses and outside taps do not close the popup, so it closes only
     * through dismissSafely.
     */
    companion object {
        fun newInstance(info: MainPopupRechargeCoinItem, from: String): MainPopupRechargeCoinItemFragment {
            return MainPopupRechargeCoinItemFragment().apply {
                isCancelable = false
                popup = info
                coinShopItem = info.coinShopItem
                fromSource = from
            }
        }
    }

    /**
     * Supplies the title, the payment list and the pay source, while coinShopItem holds the item
     * that is currently shown and bought.
     */
    private var popup: MainPopupRechargeCoinItem? = null
    private var coinShopItem: CoinShopItem? = null
    private var fromSource: String = "0"
    /**
     * While unspecified, updateCoinItemForPayment leaves the coin item as it is.
     */
    private var selectedPayment = PaymentTypeInfo(isUnspecified = true)
    /**
     * Set by a buy with a non-local payment code and cleared in onResume or by the removal event,
     * so it lasts at most until the next resume.
     */
    private var h5RechargeItem: LocalH5RechargeRequestItem? = null
    private var progressDialog: SimpleProgressDialog? = null

    private val viewModel by lazy { getViewModel(RechargeRecommendViewModel::class.java) }
    private val paymentAdapter by lazy { ReturnReadRechargeRecommendPaymentListAdapter(false) }

    private lateinit var rootView: ViewGroup
    private lateinit var expText: TextView
    private lateinit var countdownView: SimpleCountdownView
    private lateinit var coinText: TextView
    private lateinit var giftText: TextView
    private lateinit var giftOrigText: TextView
    private lateinit var coinOnlyText: TextView
    private lateinit var normalCoinGroup: Group
    private lateinit var onlyCoinGroup: Group
    private lateinit var buyButton: TextView
    private lateinit var paymentRecyclerView: RecyclerView

    override fun getLayoutResId() = R.layout.fragment_return_read_recharge_recommend_coin_item

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view.findViewById(R.id.rootView)
        expText = view.findViewById(R.id.expTextView)
        countdownView = view.findViewById(R.id.countdownView)
        coinText = view.findViewById(R.id.coinView)
        giftText = view.findViewById(R.id.giftView)
        giftOrigText = view.findViewById(R.id.giftOrigView)
        coinOnlyText = view.findViewById(R.id.coinOnlyView)
        normalCoinGroup = view.findViewById(R.id.normalCoinViewGroup)
        onlyCoinGroup = view.findViewById(R.id.onlyCoinViewGroup)
        buyButton = view.findViewById(R.id.buyBtn)
        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)
        view.findViewById<View>(R.id.closeBtn).setOnClickListener(this)
        buyButton.setOnClickListener(this)
        // Strikes through the original gift amount, which is shown next to the current gift.
        giftOrigText.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        // With no popup or title, the view gets a single space.
        view.findViewById<TextView>(R.id.titleView).text = "${popup?.title ?: ""} "

        // A click re-derives the item for the new payment before rebinding, so price and code
        // follow the payment.
        paymentAdapter.setOnItemClickListener { _, _, position ->
            val payment = paymentAdapter.getItem(position) ?: return@setOnItemClickListener
            paymentAdapter.setSelectedPosition(position)
            selectedPayment = payment
            updateCoinItemForPayment()
            bindCoinItem()
        }
        paymentRecyclerView.adapter = paymentAdapter
        progressDialog = SimpleProgressDialog(requireContext())

        // After an exposure is reported, needExpose is cleared so the next bindCountdown runs the
        // live countdown instead of reporting again. Any exception is swallowed by runCatching.
        viewModel.exposeLiveData.observe(viewLifecycleOwner) {
            runCatching {
                coinShopItem?.apply {
                    if (needExpose) {
                        needExpose = false
                        lastUpdateTime = System.currentTimeMillis()
                    }
                    bindCountdown()
                }
            }
        }
        // A refresh with no coin item means the offer is gone, so the popup closes.
        viewModel.refreshPageLiveData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is ViewResult.Success -> {
                    // bindPaymentList runs after the item is replaced, so the refreshed item is
                    // adapted to the selected payment again before it is drawn.
                    coinShopItem = result.data?.coinShopItem ?: return@observe dismissSafely()
                    bindPaymentList()
                }
                is ViewResult.Error -> dismissSafely()
                is ViewResult.Loading -> {}
            }
        }
        // Every result hides the progress dialog. A success closes the popup, and a failure
        // without isRetry opens a check dialog whose action queries again with true as the second
        // argument.
        viewModel.orderStatusLiveData.observe(this) { result ->
            progressDialog?.dismiss()
            if (result.isSuccess) {
                dismissSafely()
            } else if (!result.isRetry) {
                PayResultCheckDialogFragment.newInstance(false) {
                    progressDialog?.show()
                    viewModel.getRechargeOrderStatus(result.customData, true, -1, "")
                }.show(parentFragmentManager, "payResultCheckDialogFragment")
            }
        }
        // A recharge success reported from anywhere closes this popup, and the removal event drops
        // the pending order so onResume does not query it.
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").observe(viewLifecycleOwner) { dismissSafely() }
        LiveEventBus.get<Unit>("removeLocalH5RechargeRequestItem").observe(viewLifecycleOwner) { h5RechargeItem = null }

        // Runs the first full bind: payment selection, item adaptation, then rendering.
        bindPaymentList()
    }

    /**
     * Renders the current item. An item with no gift text shows only the coin group, and using
     * invisible rather than gone keeps the layout the same size in both cases.
     */
    private fun bindCoinItem() {
        val item = coinShopItem ?: return
        if (item.percentage.isBlank()) {
            expText.gone()
        } else {
            expText.visible()
            expText.text = SpannableStrUtil.sizeNumbers(item.percentage, 17)
        }
        bindCountdown()
        coinText.text = item.detail
        coinOnlyText.text = item.detail
        giftText.text = item.extStr
        // The original gift is struck through only when it differs from the current gift; when
        // both strings match, the field is left empty.
        giftOrigText.text = if (item.extStr == item.originalGiftMoneyStr) "" else item.originalGiftMoneyStr
        if (item.extStr.isNotBlank()) {
            onlyCoinGroup.invisible()
            normalCoinGroup.visible()
        } else {
            onlyCoinGroup.visible()
            normalCoinGroup.invisible()
        }
        buyButton.text = SpannableStrUtil.absoluteSizeNumbers(item.localPrice, 20)
    }

    /** The item as sold with the selected payment: its SKU for that code, else a copy carrying the code. */
    private fun updateCoinItemForPayment() {
        val item = coinShopItem ?: return
        if (selectedPayment.isUnspecified) {
            return
        }
        // A payment that needs more than the item's price keeps the item unchanged; with minMoney
        // 10 and a price of 6, no SKU is looked up.
        if (selectedPayment.minMoney > item.price) return
        val sku = item.correspondingSkuItemList.find { it.code == selectedPayment.code }
        // Without a matching SKU, the item is copied with only the payment's code changed, so the
        // buy call sends that code.
        coinShopItem = if (sku == null) item.copy(code = selectedPayment.code) else item.copyFromPaymentCorrespondingSkuItem(sku)
    }

    private fun bindPaymentList() {
        val paymentList = popup?.paymentList
        if (paymentList.isNullOrEmpty()) {
            paymentRecyclerView.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            paymentRecyclerView.visible()
            // The adapter's selection is kept only when the list is as long as the adapter's data.
            // On the first bind the adapter holds 0 items against, say, 3 payments, so index 0 is
            // selected.
            var index = paymentAdapter.getSelectedPosition()
            if (paymentList.size != paymentAdapter.itemCount) index = 0
            selectedPayment = paymentList[index]
            // A single payment wraps its width, while several fill the row.
            paymentRecyclerView.layoutParams = paymentRecyclerView.layoutParams.apply {
                width = if (paymentList.size == 1) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            }
            // the item width needs the root's measured width
            paymentRecyclerView.post {
                // Each item gets the root's full inner width, minus the list's horizontal padding.
                paymentAdapter.setItemWidth(rootView.width - paymentRecyclerView.paddingStart - paymentRecyclerView.paddingEnd)
                paymentAdapter.setNewData(paymentList)
                paymentAdapter.setSelectedPosition(index)
            }
        }
        // Also runs when there are no payments; the payment is then unspecified and the item is
        // rendered unchanged.
        updateCoinItemForPayment()
        bindCoinItem()
    }

    /**
     * Chooses one of three states. An item not yet exposed shows its remaining time frozen and
     * asks the view model to report the exposure. An item with time left runs a countdown that
     * refreshes the page when it ends. An expired item hides the countdown.
     */
    private fun bindCountdown() {
        val item = coinShopItem ?: return
        if (item.needExpose && item.actLeftTime > 0) {
            countdownView.visible()
            countdownView.setCountdownText(item.actLeftTime)
            // Stops any countdown that is already running, so the frozen value stays on screen
            // until the exposure callback rebinds.
            countdownView.cancelCountdown()
            viewModel.exposeRechargeItem(item.costKey)
            return
        }
        val leftTime = item.realActivityLeftTime()
        if (leftTime > 0) {
            countdownView.visible()
            countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinished() {
                    viewModel.refreshPage(item.costKey, 1)
                }
            })
            countdownView.startCountdown(leftTime)
            return
        }
        countdownView.gone()
        countdownView.cancelCountdown()
        // When the offer had time left but realActivityLeftTime is used up, the page is refreshed
        // at once instead of waiting for a countdown.
        if (item.actLeftTime > 0) viewModel.refreshPage(item.costKey, 1)
    }

    override fun onResume() {
        super.onResume()
        // a pending H5 order is queried once on return
        h5RechargeItem?.let {
            progressDialog?.show()
            viewModel.getRechargeOrderStatus(it.payCustomData, false, -1, "")
        }
        // Cleared even when nothing was pending, so a later resume never queries the same order
        // twice.
        h5RechargeItem = null
    }

    /**
     * dismiss can throw, for example after the state has been saved; runCatching swallows that.
     */
    private fun dismissSafely() {
        runCatching { dismiss() }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> dismissSafely()
            R.id.buyBtn -> {
                // Clearing first means a buy with a local code leaves no pending order for
                // onResume.
                h5RechargeItem = null
                val item = coinShopItem ?: return
                // Only non-local codes that carry custom data are remembered, because onResume
                // queries the order by that data.
                if (!PayBizManager.isLocalRechargeCode(item.code) && item.payCustomData.isNotBlank()) {
                    h5RechargeItem = LocalH5RechargeRequestItem(item.code, item.payCustomData, -1, "")
                }
                PayBizManager.pay(
                    activity, 0, selectedPayment.code,
                    PayRequestItem(
                        item.id, item.itemId, item.shopItemId.toString(), item.price.toString(), "", "0",
                        popup?.paySource ?: "", item.payCustomData
                    ),
                    selectedPayment, -1, null, "popInfo", ""
                )
            }
        }
    }

    /**
     * Stops the countdown so that its finish listener cannot call refreshPage after the views are
     * gone. runCatching also covers a view that was never created, where the lateinit field is
     * unset.
     */
    override fun onDestroyView() {
        runCatching { countdownView.cancelCountdown() }
        runCatching { progressDialog?.dismiss() }
        super.onDestroyView()
    }
}
