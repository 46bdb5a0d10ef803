/*
 * Shows one coin recharge offer as a non-cancelable bottom sheet, with a list of payment methods,
 * an offer countdown and a buy button. newInstance stores the recommendation in fields;
 * doOnViewCreated binds the views, applies night colors, observes the view model's expose and
 * refresh results, then calls bindPaymentList. bindPaymentList picks selectedPayment,
 * updateCoinItemForPayment swaps coinShopItem's price data for the matching SKU, and bindCoinItem
 * renders it. Countdown state can trigger exposure or refresh calls on the view model, and their
 * results re-run the same binding path or leave through exitAndJump. coinShopItem and
 * selectedPayment are shared, mutable state written by several of these paths.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.invisible
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.RefreshRechargeRecommendInfo
import com.tormelin.ereader.model.ReturnReadRechargeRecommendInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendPaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.viewmodel.RechargeRecommendViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 阅读器返营销充值推荐 - 金币项
 */
class ReturnReadRechargeRecommendCoinItemFragment : BottomDialogFragment(), View.OnClickListener {

    companion object {

        /**
         * Values are set on fields. isCancelable is false, so back presses and outside taps do not
         * dismiss the sheet, and leaving goes through the close button or exitAndJump.
         */
        fun newInstance(
            bookId: String,
            info: ReturnReadRechargeRecommendInfo,
            closeLink: String,
            inviteFriendsCode: String
        ): ReturnReadRechargeRecommendCoinItemFragment {
            val fragment = ReturnReadRechargeRecommendCoinItemFragment()
            fragment.isCancelable = false
            fragment.bookId = bookId
            fragment.recommendInfo = info
            // coinShopItem starts as the recommendation's item but is later replaced by payment
            // switches and refresh results. recommendInfo keeps supplying the title, payment list
            // and pay source.
            fragment.coinShopItem = info.coinShopItem
            fragment.closeLink = closeLink
            fragment.inviteFriendsCode = inviteFriendsCode
            return fragment
        }
    }

    /** 当前展示的金币项 **/
    private var coinShopItem: CoinShopItem? = null

    /** newInstance 中传入的充值推荐信息 **/
    private var recommendInfo: ReturnReadRechargeRecommendInfo? = null

    /**
     * Passed unchanged to PayBizManager.pay when buying.
     */
    private var bookId: String = ""

    /**
     * exitAndJump only checks whether this is empty; its content is not opened here.
     */
    private var closeLink: String = ""

    /**
     * When not blank, exitAndJump opens it as an action, ahead of the closeLink check.
     */
    private var inviteFriendsCode: String = ""

    private val viewModel: RechargeRecommendViewModel by lazy { getViewModel(RechargeRecommendViewModel::class.java) }

    private val readBookControl: ReadBookControl by lazy { ReadBookControl.getInstance() }

    /**
     * Night mode is read once, when the adapter is first used.
     */
    private val paymentAdapter: ReturnReadRechargeRecommendPaymentListAdapter by lazy {
        ReturnReadRechargeRecommendPaymentListAdapter(readBookControl.isNightMode)
    }

    /** 当前选中支付方式 **/
    private var selectedPayment = PaymentTypeInfo(isUnspecified = true)

    // 视图组件
    private lateinit var rootView: ViewGroup
    private lateinit var topMaskView: View
    private lateinit var closeButton: ImageView
    private lateinit var expText: TextView
    private lateinit var titleText: TextView
    private lateinit var countdownView: SimpleCountdownView
    private lateinit var iconView: ImageView
    private lateinit var plusIconView: ImageView
    private lateinit var coinText: TextView
    private lateinit var coinUnitText: TextView
    private lateinit var giftText: TextView
    private lateinit var giftUnitText: TextView
    private lateinit var giftOrigText: TextView
    private lateinit var coinOnlyText: TextView
    private lateinit var coinOnlyUnitText: TextView
    private lateinit var normalCoinGroup: Group
    private lateinit var onlyCoinGroup: Group
    private lateinit var buyButton: TextView
    private lateinit var paymentRecyclerView: RecyclerView

    /**
     * Layout whose view ids are looked up in doOnViewCreated.
     */
    override fun getLayoutResId(): Int {
        return R.layout.fragment_return_read_recharge_recommend_coin_item
    }

    /**
     * Order matters: views are looked up before any listener or color is applied, and both
     * observers are registered before bindPaymentList. That way an exposure request fired during
     * the first render already has a receiver.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view.findViewById(R.id.rootView)
        topMaskView = view.findViewById(R.id.topMaskView)
        closeButton = view.findViewById(R.id.closeBtn)
        expText = view.findViewById(R.id.expTextView)
        titleText = view.findViewById(R.id.titleView)
        countdownView = view.findViewById(R.id.countdownView)
        iconView = view.findViewById(R.id.iconView)
        plusIconView = view.findViewById(R.id.plusIconView)
        coinText = view.findViewById(R.id.coinView)
        coinUnitText = view.findViewById(R.id.coinUnitView)
        giftText = view.findViewById(R.id.giftView)
        giftUnitText = view.findViewById(R.id.giftUnitView)
        giftOrigText = view.findViewById(R.id.giftOrigView)
        coinOnlyText = view.findViewById(R.id.coinOnlyView)
        coinOnlyUnitText = view.findViewById(R.id.coinOnlyUnitView)
        normalCoinGroup = view.findViewById(R.id.normalCoinViewGroup)
        onlyCoinGroup = view.findViewById(R.id.onlyCoinViewGroup)
        buyButton = view.findViewById(R.id.buyBtn)
        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)

        closeButton.setOnClickListener(this)
        buyButton.setOnClickListener(this)

        // 原价文字加删除线
        giftOrigText.paintFlags =
            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

        // 支付列表适配器
        paymentAdapter.setOnItemClickListener { _, _, position ->
            val payment = paymentAdapter.getItem(position) ?: return@setOnItemClickListener
            // The selection is stored before re-pricing, and re-pricing runs before rendering, so
            // the button shows the price for the newly chosen payment method.
            paymentAdapter.setSelectedPosition(position)
            selectedPayment = payment
            updateCoinItemForPayment()
            bindCoinItem()
        }

        // The adapter gets its data and item width later, in the posted applyPaymentListData call.
        paymentRecyclerView.adapter = paymentAdapter

        // 夜间模式适配
        if (readBookControl.isNightMode) {
            val nightText = Color.parseColor("#DEFFFFFF")
            val nightSubText = Color.parseColor("#61FFFFFF")
            val nightHintText = Color.parseColor("#80FFFFFF")

            rootView.setBackgroundResource(R.drawable.return_read_recharge_recommend_night_bg)
            titleText.setTextColor(nightText)
            expText.setBackgroundResource(R.drawable.return_read_recharge_recommend_tag_night_bg)
            expText.setTextColor(nightHintText)
            closeButton.setImageResource(R.drawable.return_read_recharge_recommend_close_icon_night)
            // The top mask is hidden only in night mode; day mode keeps the layout's default.
            topMaskView.gone()

            countdownView.let {
                it.setContentBg(R.drawable.return_read_recharge_recommend_coin_item_countdown_night_bg)
                val countdownTextColor = Color.parseColor("#B7A891")
                it.setContentTextColor(countdownTextColor)
                it.setDividerDayTextColor(countdownTextColor)
                it.setDividerTextColor(countdownTextColor)
            }

            iconView.setImageResource(R.drawable.return_read_recharge_recommend_coin_item_icon_night)
            plusIconView.setImageResource(R.drawable.return_read_recharge_recommend_coin_item_plus_icon_night)
            coinText.setTextColor(nightText)
            giftText.setTextColor(nightText)
            coinOnlyText.setTextColor(nightText)

            coinUnitText.setTextColor(nightSubText)
            giftUnitText.setTextColor(nightSubText)
            giftOrigText.setTextColor(nightSubText)
            coinOnlyUnitText.setTextColor(nightSubText)

            buyButton.setBackgroundResource(R.drawable.return_read_recharge_recommend_buy_btn_night_bg)
            buyButton.setTextColor(nightText)
        }

        // 曝光回调
        viewModel.exposeLiveData.observe(viewLifecycleOwner) {
            // The expose event carries no data; handleExposeResult clears the item's
            // pending-exposure flag and rebinds the countdown.
            handleExposeResult(it)
        }

        // 刷新页面回调，金币项为空时直接退出充值推荐页面
        viewModel.refreshPageLiveData.observe(viewLifecycleOwner) {
            // A refresh result either replaces the coin item and re-renders, or closes the page
            // when it fails or has no item.
            handleRechargeResult(it)
        }

        // 渲染大标题
        titleText.text = "${recommendInfo?.title ?: ""} "

        // 渲染支付列表
        bindPaymentList()
    }

    /**
     * 渲染每个充值推荐信息
     *
     */
    private fun bindCoinItem() {
        // Nothing is rendered while coinShopItem is null. Text is written to both the
        // coin-with-gift views and the coin-only views, and the two groups then decide which set
        // shows.
        coinShopItem?.let { coinShopItem ->
            // 渲染角标
            if (coinShopItem.percentage.isNullOrBlank()) {
                expText.gone()
            } else {
                expText.visible()
                expText.text =
                    SpannableStrUtil.sizeNumbers(coinShopItem.percentage, 17)
            }

            // 渲染倒计时
            bindCountdown()

            // 渲染充值项金币、赠送、原价
            coinText.text = coinShopItem.detail
            // The same detail text goes into the coin-only view, which is shown when there is no
            // gift text.
            coinOnlyText.text = coinShopItem.detail
            giftText.text = coinShopItem.extStr
            // Plain string equality, so two nulls also count as equal and clear the struck-through
            // original gift text.
            if (coinShopItem.extStr == coinShopItem.originalGiftMoneyStr) {
                // 如果赠金和原价赠金是一样的，就不展示原价赠金
                giftOrigText.text = ""
            } else {
                giftOrigText.text = coinShopItem.originalGiftMoneyStr
            }
            // Example: with a gift text, the coin plus gift group shows; with a blank one, only
            // the coin amount shows. invisible keeps the hidden group's space in the layout.
            if (!coinShopItem.extStr.isNullOrBlank()) {
                onlyCoinGroup.invisible()
                normalCoinGroup.visible()
            } else {
                onlyCoinGroup.visible()
                normalCoinGroup.invisible()
            }

            // 渲染按钮价格
            buyButton.text = SpannableStrUtil.absoluteSizeNumbers(coinShopItem.localPrice, 20)
        }
    }

    /**
     * 刷新coinShopItem的价格信息 Price
     */
    private fun updateCoinItemForPayment() {
        // The return statements inside let leave the whole function, because let is inline. Either
        // way, the current item is kept as it is.
        coinShopItem?.let { coinShopItem ->
            if (selectedPayment.isUnspecified) {
                // 如果没有选中支付方式，就还是用当前的金币项
                return
            }
            // 所选支付方式允许的最低可支付金额大于此充值档位的价格时，不做更新
            if (selectedPayment.minMoney > coinShopItem.price) {
                // Example: a payment method with minMoney 10 on an item priced 6 keeps the current
                // item and its price unchanged.
                return
            }
            // 遍历查找与选中支付方式一致的数据对象，如果查询出来为空，就带上选中支付方式的 code 复制一份
            var coinShopItemForPayment =
                coinShopItem.correspondingSkuItemList.find { it.code == selectedPayment.code }
            // With no SKU matching the selected code, the item is copied with its code set to
            // that code; otherwise price fields come from the matching SKU entry.
            this.coinShopItem = if (coinShopItemForPayment == null) {
                // The local coinShopItem is the item as it was on entry; only the field is
                // replaced.
                coinShopItem.copy(code = selectedPayment.code)
            } else {
                coinShopItem.copyFromPaymentCorrespondingSkuItem(coinShopItemForPayment)
            }
        }
    }

    /**
     * 按 rv 可用宽度设置 item 宽度，再设置数据和选中下标
     *
     * @param paymentList 支付列表数据源
     * @param selectPosition 选中的数据源下标
     */
    private fun applyPaymentListData(
        paymentList: ArrayList<PaymentTypeInfo>?,
        selectPosition: Int
    ) {
        // Relies on rootView already being laid out, which is why the caller posts this. A zero
        // width before layout would be passed straight to the adapter.
        val itemWidth =
            (rootView.width - paymentRecyclerView.paddingStart - paymentRecyclerView.paddingEnd)
        // The width is set before the data so that items bound by setNewData use it.
        paymentAdapter.setItemWidth(itemWidth)
        // 设置数据
        paymentAdapter.setNewData(paymentList)
        // 取到的选中的原来的值，使其仍然选中本次的相同的库存
        paymentAdapter.setSelectedPosition(selectPosition)
    }

    /**
     * Used both on first render and after every successful refresh. It re-chooses selectedPayment,
     * then re-prices and re-renders the coin item.
     */
    private fun bindPaymentList() {
        var paymentSelectedIndex = 0
        val paymentList = recommendInfo?.paymentList
        // With no payment methods, the list is hidden and selectedPayment becomes unspecified, so
        // updateCoinItemForPayment leaves the item as it is.
        if (paymentList.isNullOrEmpty()) {
            paymentRecyclerView.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            paymentRecyclerView.visible()
            // 缓存当前选中的
            paymentSelectedIndex = paymentAdapter.getSelectedPosition()
            // 如果是同一个，就使用原来的，如果更新了库存，则使用首个
            selectedPayment = if (paymentList.size == paymentAdapter.itemCount) {
                paymentList[paymentSelectedIndex]
            } else {
                paymentSelectedIndex = 0
                paymentList[paymentSelectedIndex]
            }
            if (paymentList.size == 1) {
                // One method uses a wrap-content list width; several use the full width. The
                // adapter's own data and selection are applied only after layout, so
                // selectedPayment is already set when the item renders below.
                val params = paymentRecyclerView.layoutParams
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                paymentRecyclerView.layoutParams = params
            } else {
                val params = paymentRecyclerView.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                paymentRecyclerView.layoutParams = params
            }
            // post 到布局之后才能拿到父布局的宽度
            paymentRecyclerView.post { applyPaymentListData(paymentList, paymentSelectedIndex) }
        }
        // Runs on both branches: with no payment list selectedPayment is unspecified, which
        // keeps the current item before rendering.
        updateCoinItemForPayment()
        // Rendering follows the re-pricing step so prices reflect selectedPayment.
        bindCoinItem()
    }

    /**
     * Three cases. A pending exposure with time left shows a static time, cancels any countdown
     * and asks the view model to expose the item. Otherwise, if time remains, a live countdown
     * runs and refreshes the page when it finishes. If no time remains, the countdown is hidden,
     * and a refresh is requested only when actLeftTime was still positive.
     */
    private fun bindCountdown() {
        coinShopItem?.let {
            if (it.needExpose && it.actLeftTime > 0) {
                // 待曝光：只展示剩余时间，不开始倒计时
                countdownView.visible()
                countdownView.setCountdownText(it.actLeftTime)
                countdownView.cancelCountdown()
                // 触发一次曝光事件
                viewModel.exposeRechargeItem(it.costKey)
            } else {
                // Remaining time is computed by the item itself, not taken straight from
                // actLeftTime.
                val leftTime = it.realActivityLeftTime()
                if (leftTime > 0) {
                    countdownView.visible()
                    countdownView.setOnCountdownListener(object :
                        SimpleCountdownView.OnCountdownListener {
                        override fun onFinished() {
                            this@ReturnReadRechargeRecommendCoinItemFragment.reportCoinItemExpose()
                        }
                    })
                    // Each rebind installs a new listener and restarts from leftTime.
                    countdownView.startCountdown(leftTime)
                } else {
                    // Example: actLeftTime 60 but no remaining time left hides the countdown and
                    // requests a refresh at once; actLeftTime 0 only hides it.
                    if (it.actLeftTime > 0) {
                        countdownView.gone()
                        countdownView.cancelCountdown()
                        reportCoinItemExpose()
                    } else {
                        countdownView.gone()
                        countdownView.cancelCountdown()
                    }
                }
            }
        }
    }

    /**
     * The result arrives in refreshPageLiveData and is handled by handleRechargeResult.
     */
    private fun reportCoinItemExpose() {
        coinShopItem?.let {
            viewModel.refreshPage(it.costKey, 1)
        }
    }

    /**
     * Clears needExpose only the first time and stamps lastUpdateTime with the current time. The
     * countdown is then rebound and takes the non-exposure branch. runCatching discards any
     * exception from this.
     */
    private fun handleExposeResult(unit: Unit) {
        runCatching {
            coinShopItem?.apply {
                if (this.needExpose) {
                    this.needExpose = false
                    this.lastUpdateTime = System.currentTimeMillis()
                }
                bindCountdown()
            }
        }
    }

    /**
     * Loading changes nothing on screen. Both an error and a success without a coin item close the
     * page.
     */
    private fun handleRechargeResult(result: ViewResult<RefreshRechargeRecommendInfo>) {
        when (result) {
            is ViewResult.Error -> {
                exitAndJump()
            }

            is ViewResult.Loading -> {

            }

            is ViewResult.Success -> {
                if (result.data?.coinShopItem == null) {
                    // 如果金币项为空，直接退出充值推荐页面
                    exitAndJump()
                } else {
                    // 更新数据并刷新
                    this.coinShopItem = result.data!!.coinShopItem
                    // The new item goes through the same payment selection and re-pricing as the
                    // first render, so its price matches the chosen method.
                    bindPaymentList()
                }
            }
        }
    }

    override fun onDestroyView() {
        // runCatching also absorbs the exception thrown when the lateinit view was never assigned.
        // The countdown is cancelled before the base class tears the view down.
        runCatching { countdownView?.cancelCountdown() }
        super.onDestroyView()

    }

    /**
     * Close leaves through exitAndJump; buy starts payment with the current item and payment
     * method.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                exitAndJump()
            }

            R.id.buyBtn -> {
                approvePayment()
            }
        }
    }

    /**
     * The handled flag is read before anything marks it. A non-blank invite code always opens its
     * action and marks the flag. Otherwise MainActivity starts only when closeLink is set and the
     * flag was not yet marked. In every case the host activity is finished.
     */
    fun exitAndJump() {
        val hasHandledDay0CloseLink = AppBizUtils.hasHandledDay0CloseLink()
        // A failing dismiss is swallowed so the jump and finish still happen.
        runCatching { dismiss() }
        if (inviteFriendsCode.isNotBlank()) {
            AppBizUtils.markDay0CloseLinkHandled()
            NdActionUtil.openAction(activity, inviteFriendsCode)
        } else if (closeLink.isNotEmpty() && !hasHandledDay0CloseLink) {
            MainActivity.start(context)
            AppBizUtils.markDay0CloseLinkHandled()
        }
        activity?.finish()
    }

    private fun approvePayment() {
        // Without a coin item the buy tap does nothing.
        val item = coinShopItem ?: return
        // Only for payment codes that PayBizManager does not count as local recharge, and only
        // when custom pay data exists, is the request posted on the event bus before paying.
        if (!PayBizManager.isLocalRechargeCode(selectedPayment.code) && !item.payCustomData.isNullOrBlank()) {
            LiveEventBus.get<LocalH5RechargeRequestItem>("readPageSaveLocalH5RechargeRequestItem")
                .post(
                    LocalH5RechargeRequestItem(
                        selectedPayment.code,
                        item.payCustomData!!,
                        100,
                        ""
                    )
                )
        }
        // Item ids and price are passed as strings, and a missing pay source becomes an empty
        // string.
        PayBizManager.pay(
            this.activity,
            0,
            selectedPayment.code,
            PayRequestItem(
                item.id,
                item.itemId,
                item.shopItemId.toString(),
                item.price.toString(),
                "",
                "0",
                recommendInfo?.paySource ?: "",
                item.payCustomData
            ),
            selectedPayment,
            100,
            fromPage = "returnRecommend",
            bookId = bookId
        )
    }
}
