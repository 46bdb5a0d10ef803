/*
 * Shows a grid of coin packages, lets the user pick one, and starts a payment for it.
 * doOnViewCreated binds the views, renders the help hint, shows the loading state, registers the
 * observer and requests the list from the view model. Each successful page fills the adapter,
 * seeds the selection, starts or cancels the first-order countdown, stores the third-party payment
 * settings and rebuilds the pay-type buttons. A pay-button press reaches pay, which turns the
 * selection and the stored page into a PayRequestItem. When the countdown ends, the banner is
 * hidden and the list is requested again.
 */
package com.tormelin.ereader.pay

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.CommonGridSpaceItemDecoration
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader.model.RechargeCoinItem
import com.tormelin.ereader.model.RechargeCoinItemListPage
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.TextViewCountDownTimer
import com.tormelin.ereader.web.HtmlImageGetter
import com.tormelin.ereader.web.OnLinkClickListener
import com.tormelin.ereader3.tww.R
import com.tormelin.ereader.base.ViewResult

class RechargeCoinFragment : BaseBusFragment()  {

    private lateinit var stateView: MultiStateView
    private lateinit var coinRecyclerView: RecyclerView
    private lateinit var payTypeGroupView: RechargePayTypeGroupView
    private lateinit var payHelpHintView: TextView
    private lateinit var firstOrderCountdownGroupView: View
    private lateinit var countdownView: TextView

    /**
     * Set from the adapter's selection after each load and on each item click; pay does nothing
     * while it is null.
     */
    private var selectedItem: RechargeCoinItem? = null // 当前选中的代币项
    /**
     * Kept so it can be cancelled when a page has no remaining time and in onDestroyView.
     */
    private var countDownTimer: TextViewCountDownTimer<TextView>? = null
    var showThirdPayment = false

    /**
     * Its channel and scene are passed on to PayBizManager.pay.
     */
    private val viewModel : RechargeViewModel by lazy {
        getActivityViewModel(RechargeViewModel::class.java)
    }
    private val coinAdapter : RechargeCoinAdapter by lazy {
        RechargeCoinAdapter()
    }
    /**
     * Holds the last successful page, so pay can read paySource from it; it is an empty page until
     * the first load.
     */
    private var listPage: RechargeCoinItemListPage = RechargeCoinItemListPage()
    /**
     * Only read when the pay type is 5.
     */
    var thirdPaymentUrl = ""

    companion object {
        fun newInstance(): RechargeCoinFragment {
            return RechargeCoinFragment()
        }
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        stateView = view.findViewById(R.id.stateView)
        payTypeGroupView = view.findViewById(R.id.payTypeGroupView)
        payHelpHintView = view.findViewById(R.id.payHelpHintView)
        firstOrderCountdownGroupView = view.findViewById(R.id.firstOrderCountdownGroupView)
        coinRecyclerView = view.findViewById(R.id.coinRecyclerView)
        countdownView = view.findViewById(R.id.countdownView)

        firstOrderCountdownGroupView.isVisible = false
        // The adapter marks the position before the item lookup; selectedItem and the click
        // reports change only when an item exists there.
        coinAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            coinAdapter.setSelectedPosition(position)
            val item = coinAdapter.getItem(position) ?: return@setOnItemClickListener
            selectedItem = item
            SensorsDataHelper.reportCDClick(item.cdTrackPosition)
            ReportManager.clickRechargeItem(item.price)
        }
        coinRecyclerView.apply {
            addItemDecoration(CommonGridSpaceItemDecoration(2, 13, 13))
            adapter = coinAdapter
        }
        val htmlWithImages = resources.getString(com.tormelin.ereader.core.R.string.pay_help_hint_2)
        // The string resource is parsed as HTML, and HtmlImageGetter is passed as the tag handler,
        // with HelpLinkClickListener taking link clicks.
        val spanned = Html.fromHtml(
            htmlWithImages,
            null,
            HtmlImageGetter(HelpLinkClickListener())
        )
        payHelpHintView.text = spanned
        payHelpHintView.isFocusable = false
        //设置TextView可点击
        payHelpHintView.movementMethod = LinkMovementMethod.getInstance()

        // Stays in the loading state until the observer receives its first result.
        stateView.viewState = MultiStateView.ViewState.LOADING

        observeViewModel()
        viewModel.getRechargeCoinItemList()
    }

    private fun observeViewModel() {
        viewModel.coinItemListPageObservable.observe(viewLifecycleOwner) { result ->
            stateView.viewState = MultiStateView.ViewState.CONTENT
            when (result) {
                is ViewResult.Success -> {
                    val resultData = result.data
                    if (resultData == null) {
                        stateView.viewState = MultiStateView.ViewState.EMPTY
                        // Passing 0 fails the check in startCountdown, so any running timer is
                        // cancelled.
                        startCountdown(0)
                    } else {
                        listPage = resultData
                        coinAdapter.setNewData(resultData.itemList)
                        // Seeding from the adapter lets the user pay without tapping an item
                        // first.
                        selectedItem = coinAdapter.getSelectedItem()

                        // remainingTime is in seconds and is turned into milliseconds inside
                        // startCountdown.
                        startCountdown(resultData.remainingTime)
                        showThirdPayment = resultData.isShowThirdPayment
                        thirdPaymentUrl = resultData.thirdPaymentUrl
                        setupPayTypes()
                    }
                }

                is ViewResult.Error -> {
                    val errorMessage = result.exception?.message
                    if (!errorMessage.isNullOrBlank()) {
                        ToastUtil.showToast(context, errorMessage)
                    }
                }
                is ViewResult.Loading -> {}
            }
        }
    }

    private fun startCountdown(remainingTime:Long) {
        // Only more than one second starts a timer. For example, 90 gives a 90000 ms timer that
        // ticks every 1000 ms, while 1 or 0 cancels the current timer instead.
        if (remainingTime > 1) {
            countDownTimer = object : TextViewCountDownTimer<TextView>(countdownView, remainingTime * 1000, 1000) {
                override fun onTick(textView: TextView, millisUntilFinished: Long) {
                    try {
                        // Each tick writes the remaining time, joined with " : ", into
                        // countdownView.
                        textView.text = DateTimeUtil.getCountdownTimeByMillis(millisUntilFinished, " : ")
                    } catch (_: Exception) {
                    }
                }

                override fun onFinish(textView: TextView) {
                    try {
                        firstOrderCountdownGroupView.isVisible = false
                        // The new response starts a fresh countdown or cancels it, depending on
                        // its remainingTime.
                        viewModel.getRechargeCoinItemList()
                    } catch (_: Exception) {
                    }
                }

            }.apply {
                start()
            }
            firstOrderCountdownGroupView.isVisible = true
        } else {
            countDownTimer?.cancel()
        }
    }

    private fun setupPayTypes() {
        val cdConfigs = CDConfigs
        // Abroad builds use type 3 on Huawei and type 2 elsewhere, both with the third-payment
        // flag; other builds use type 1 without it.
        if (cdConfigs.isAbroad()) {
            if (cdConfigs.isHuawei) {
                payTypeGroupView.setPayType(3, showThirdPayment)
            } else {
                payTypeGroupView.setPayType(2, showThirdPayment) //国际版
            }
        } else {
            payTypeGroupView.setPayType(1)   //国内版
        }

        // The listener is set again on every successful load and forwards the chosen type to pay.
        payTypeGroupView.setOnPayBtnClickListener(object : RechargePayTypeGroupView.OnPayBtnClickListener {
            override fun onPayTypeSelected(type: Int) {
                pay(type)
            }

        })
    }

    private fun pay(type: Int) {
        ReportManager.clickRechargeBtn()
        // The button click is reported before this check, so it is counted even when nothing is
        // selected.
        selectedItem ?: return
        val payRequestItem = PayRequestItem(
            selectedItem!!.id,
            selectedItem!!.itemId,
            selectedItem!!.shopItemId.toString(),
            selectedItem!!.price,
            selectedItem!!.hwItemId,
            "0",
            listPage.paySource,
            selectedItem!!.payCustomData
        )
        // Type 5 pays through the stored thirdPaymentUrl; every other type goes to
        // PayBizManager.pay with the view model's channel and scene.
        if (type == 5) {
            PayBizManager.payByUrl(activity, thirdPaymentUrl, payRequestItem)
        } else {
            PayBizManager.pay(activity, payRequestItem, type, channel = viewModel.channel, scene = viewModel.scene)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recharge_coin
    }


    override fun onDestroyView() {
        // The timer is cancelled before the views are torn down, so its callbacks do not touch
        // views that are gone.
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The exposure event is sent on every resume, not only the first one.
        SensorsDataHelper.reportCDExposure(40020100L)
    }

    /**
     * Passes the resource id of the tapped help link to AppBizUtils.onServiceItemClick.
     */
    internal class HelpLinkClickListener : OnLinkClickListener {
        override fun onItemClick(view: View?, resourceId: Int) {
            AppBizUtils.onServiceItemClick(resourceId)
        }
    }
}
