/*
 * A full-screen, non-cancelable dialog offers an SVIP card purchase and lets the user pick a
 * payment channel. newInstance stores popupInfo and svipCardInfo before the view exists.
 * doOnViewCreated binds the views, wires the observers and calls updatePaymentList, which picks a
 * channel. updateSelectedSku then swaps svipCardInfo for the SKU that matches that channel, and
 * bindCardInfo renders it. Tapping buy calls PayBizManager.pay and, for non-local channels,
 * remembers a pending order that onResume queries once through the view model. The
 * orderStatusLiveData observer then dismisses on success or offers a retry.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.systembar.SystemBar
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.StringUtil
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.MainPopupRechargeSVIP
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.pay.PayResultCheckDialogFragment
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendSVIPPaymentListAdapter
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.viewmodel.RechargeRecommendViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlin.math.roundToInt

class MainPopupRechargeSVIPFragment : BaseNoTitleDialogFragment(),
    View.OnClickListener {

    /**
     * 点击购买后记录的待查询订单信息，页面恢复时据此查询支付结果。
     */
    private var localH5RequestItem: LocalH5RechargeRequestItem? = null

    /**
     * 支付结果检查进度显示
     */
    private lateinit var progressDialog: SimpleProgressDialog

    private lateinit var paymentRecyclerView: RecyclerView
    private lateinit var rootContentView: ViewGroup

    private lateinit var tipView: TextView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var buyBtn: View
    private lateinit var buyBtnPriceView: TextView
    private lateinit var buyBtnOriPriceView: TextView
    private lateinit var firstRechargeDescView: TextView

    private lateinit var closeBtn: ImageView
    private lateinit var questionView: ImageView

    /**
     * Starts as popupInfo.svipItem and is replaced by updateSelectedSku with a copy tied to the
     * chosen channel; bindCardInfo, onClick and showRulePopup all read the current value.
     */
    private var svipCardInfo: SVIPCardInfo? = null
    private var popupInfo: MainPopupRechargeSVIP? = null
    private var fromSource = "0"
    /**
     * isUnspecified marks that no channel is chosen; updateSelectedSku then falls back to
     * popupInfo.svipItem.
     */
    private var selectedPayment: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    private val viewModel by lazy {
        getViewModel(RechargeRecommendViewModel::class.java)
    }
    private val paymentAdapter: ReturnReadRechargeRecommendSVIPPaymentListAdapter by lazy {
        ReturnReadRechargeRecommendSVIPPaymentListAdapter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main_popup_recharge_svip
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        questionView = view.findViewById<ImageView>(R.id.questionView)
        closeBtn = view.findViewById<ImageView>(R.id.closeBtn)
        tipView = view.findViewById<TextView>(R.id.tipView)
        titleView = view.findViewById<TextView>(R.id.titleView)
        contentView = view.findViewById<TextView>(R.id.contentView)
        buyBtn = view.findViewById<View>(R.id.buyBtn)
        buyBtnPriceView = view.findViewById<TextView>(R.id.buyBtnPriceView)
        buyBtnOriPriceView = view.findViewById<TextView>(R.id.buyBtnOriPriceView)
        firstRechargeDescView = view.findViewById<TextView>(R.id.firstRechargeDescView)
        paymentRecyclerView = view.findViewById<RecyclerView>(R.id.paymentRecyclerView)
        rootContentView = view.findViewById<ViewGroup>(R.id.rootContentView)

        questionView.setOnClickListener(this)
        closeBtn.setOnClickListener(this)
        buyBtn.setOnClickListener(this)

        // Language ids 1, 2 and 14 get 39, id 7 gets 27 and all others 33; the TextView.textSize
        // setter reads these as sp.
        val fontM = when (CDLanguageBizManager.currentLangId) {
            1,
            2 -> 39f

            7 -> 27f
            14 -> 39f
            else -> 33f
        }
        titleView.textSize = fontM
        // Assigning paintFlags replaces all flags, so anti-aliasing is set again together with the
        // strike-through for the original price.
        buyBtnOriPriceView.paintFlags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG

        // Order matters: the card is re-derived for the new channel before bindCardInfo redraws,
        // so the button and texts show the new SKU.
        paymentAdapter.setOnItemClickListener { adapter, _, position ->
            paymentAdapter.getItem(position)?.let {
                paymentAdapter.setSelectedPosition(position)
                selectedPayment = it
                updateSelectedSku()
                bindCardInfo()
            }
        }
        paymentRecyclerView.adapter = paymentAdapter
        progressDialog = SimpleProgressDialog(requireContext())

        // A success closes the popup. A failure not flagged isRetry opens
        // PayResultCheckDialogFragment, whose callback shows progress and queries the same custom
        // data again. A retry-flagged failure only hides the progress.
        viewModel.orderStatusLiveData.observe(this) {
            progressDialog.dismiss()
            if (it.isSuccess) {
                dismissSafely()
            } else if (!it.isRetry) {
                val fragment = PayResultCheckDialogFragment.newInstance(false) {
                    progressDialog.show()
                    viewModel.getRechargeOrderStatus(it.customData, true, -1, "")
                }
                fragment.show(parentFragmentManager, "payResultCheckDialogFragment")
            }
        }

        // These bus observers use viewLifecycleOwner, so they stop when the view is destroyed.
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess")
            .observe(viewLifecycleOwner) {
                dismissSafely()
            }

        LiveEventBus.get<Unit>("removeLocalH5RechargeRequestItem")
            .observe(viewLifecycleOwner) {
                localH5RequestItem = null
            }

        updatePaymentList()
    }

    /**
     * When popupInfo or its paymentList is null, this returns before updateSelectedSku and
     * bindCardInfo, so no card text is bound here.
     */
    private fun updatePaymentList() {
        val popInfo = popupInfo ?: return
        val paymentList = popInfo.paymentList ?: return
        if (paymentList.isEmpty()) {
            paymentRecyclerView.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            paymentRecyclerView.visible()
            //判断之前没选中过，则执行默认的选中项
            var selectedPosition: Int = paymentAdapter.getSelectedPosition()
            if (paymentList.size == paymentAdapter.itemCount) {
                selectedPayment = paymentList[selectedPosition]
            } else {
                selectedPosition = 0
                selectedPayment = paymentList[selectedPosition]
            }

            // A single channel wraps its content; two or more fill the width.
            paymentRecyclerView.updateLayoutParams {
                width = if (paymentList.size == 1) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    ViewGroup.LayoutParams.MATCH_PARENT
                }
            }

            // Posted so that rootContentView has been laid out. Item width is root width minus
            // list padding, e.g. 1080 − 48 − 48 = 984 px. It is set before the data so items bind
            // with it.
            paymentRecyclerView.post {
                // 根布局宽度 - 列表左右内边距
                val itemWidth =
                    rootContentView.width -
                            paymentRecyclerView.paddingStart -
                            paymentRecyclerView.paddingEnd

                paymentAdapter.setItemWidth(itemWidth)
                paymentAdapter.setNewData(paymentList)
                paymentAdapter.setSelectedPosition(selectedPosition)
            }
        }
        // Runs at once with selectedPayment already set, even though the adapter data arrives
        // later in the posted block.
        updateSelectedSku()
        bindCardInfo()
    }

    private fun bindCardInfo() {
        val cardInfo = svipCardInfo
        cardInfo ?: return
        tipView.text = cardInfo.cornerMarkStr
        titleView.text = cardInfo.title

        // The original price is used only when originalTitle is non-blank. Left empty, it hides
        // the struck price and selects the bracket branch below.
        var localOriPrice = ""
        if (!cardInfo.originalTitle.isNullOrBlank()) {
            localOriPrice = cardInfo.localOriginalPrice
        }

        if (localOriPrice.isNotEmpty() && !cardInfo.localizedSubTitle.isNullOrEmpty()) {
            // 用原价填充本地化副标题
            val str = try {
                // The localized subtitle is a format pattern with the original price as its only
                // argument; a malformed pattern falls back to subTitle.
                String.format(cardInfo.localizedSubTitle.toString(), localOriPrice)
            } catch (e: Exception) {
                e.printStackTrace()
                cardInfo.subTitle
            }
            contentView.text = str
        } else {
            // 去掉中括号，并高亮中括号内的文字
            val numberBegin = cardInfo.subTitle.indexOf("[")
            val numberEnd = cardInfo.subTitle.indexOf("]")
            if (numberBegin == -1 || numberEnd == -1) {
                contentView.text = cardInfo.subTitle
            } else {
                val findStr = cardInfo.subTitle.substring(numberBegin + 1, numberEnd)
                val finalStr = cardInfo.subTitle.replace("[", "").replace("]", "")
                val spannableString = SpannableString(finalStr)
                val index = finalStr.lastIndexOf(findStr)

                if (index != -1) {
                    val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#e62f1b"))
                    spannableString.setSpan(
                        foregroundColorSpan,
                        index,
                        index + findStr.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    contentView.text = spannableString
                } else {
                    contentView.text = finalStr
                }
            }
        }

        // btnText only decides the size branch; when btnTextIsPrice, the button shows localPrice
        // plus pricePeriodStr instead of btnText.
        if (StringUtil.containsDigit(cardInfo.btnText)) {
            // 含数字的大小
            buyBtnPriceView.textSize = 14f

            // 按钮显示价格的情况
            if (cardInfo.btnTextIsPrice) {
                val localPrice = cardInfo.localPrice
                val sizeNumbers = SpannableStrUtil.sizeNumbers(
                    localPrice, 20
                )
                buyBtnPriceView.text = TextUtils.concat(sizeNumbers, cardInfo.pricePeriodStr)
            } else {
                val sizeNumbers = SpannableStrUtil.sizeNumbers(
                    cardInfo.btnText, 20
                )
                buyBtnPriceView.text = sizeNumbers
            }
        } else {
            // 不含数字的大小
            buyBtnPriceView.textSize = 19f
            buyBtnPriceView.text = cardInfo.btnText
        }

        // The struck-through original price carries the same period suffix as the current price.
        if (localOriPrice.isNotBlank()) {
            buyBtnOriPriceView.visible()
            buyBtnOriPriceView.text = localOriPrice + cardInfo.pricePeriodStr
        } else {
            buyBtnOriPriceView.gone()
        }

        val firstRechargeInfo = cardInfo.firstRechargeInfo
        // Shown only for an offer price with a non-blank description. For example "{0} now, then
        // {1}" with "$0.99" and "$4.99" becomes "$0.99 now, then $4.99"; {1} becomes empty when
        // there is no originalTitle. The return skips the gone() below.
        if (cardInfo.isOfferPrice && firstRechargeInfo != null) {
            firstRechargeInfo.description?.let {
                if (it.isNotBlank()) {
                    // 替换{0}开通价，{1}原价
                    val str = it.replace("{0}", cardInfo.localPrice)
                        .replace("{1}", localOriPrice)
                    firstRechargeDescView.text = str
                    firstRechargeDescView.visible()
                    return
                }
            }
        }
        firstRechargeDescView.gone()
    }

    /**
     * Does nothing when no card is set. An unspecified channel restores the popup's original card.
     */
    private fun updateSelectedSku() {
        val cardInfo = svipCardInfo ?: return
        if (selectedPayment.isUnspecified) {
            svipCardInfo = popupInfo?.svipItem
            return
        }

        // 渠道的最小充值金额大于svip套餐金额时，不切换套餐
        if (selectedPayment.minMoney > cardInfo.price) {
            return
        }

        // The matching SKU is looked up by channel code in the current card's list; with no match,
        // only the code is swapped on a copy.
        val item = cardInfo.correspondingSkuItemList.find { it.code == selectedPayment.code }
        svipCardInfo = if (item == null) {
            cardInfo.copy(code = selectedPayment.code)
        } else {
            cardInfo.copyFromPaymentCorrespondingSkuItem(item)
        }
    }

    private fun dismissSafely() {
        // Any exception from dismiss() is swallowed, so late callbacks from the observers or the
        // close button cannot crash the host.
        runCatching {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // With no dialog window there is nothing to size; otherwise the window fills the screen
        // behind transparent status and navigation bars.
        val window = dialog?.window
        window ?: return
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        SystemBar.transparentStatusBar(window)
        SystemBar.transparentNavigationBar(window)
    }

    override fun onResume() {
        super.onResume()
        // Runs after returning from an external payment page, which is when a recorded order can
        // be checked.
        queryPendingOrder()
    }

    override fun onDestroyView() {
        // The progress dialog belongs to this view, so it is closed before teardown; runCatching
        // covers a dialog that is not attached.
        runCatching { progressDialog.dismiss() }
        super.onDestroyView()
    }

    /**
     * 页面恢复时，查询点击购买时记录的订单的支付结果。
     */
    private fun queryPendingOrder() {
        localH5RequestItem?.let {
            progressDialog.show()
            viewModel.getRechargeOrderStatus(it.payCustomData, false, -1, "")
        }
        // Cleared after the query is issued, so each recorded order is queried once on resume;
        // further checks go through the retry dialog.
        localH5RequestItem = null
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.questionView -> {
                showRulePopup()
            }

            R.id.closeBtn -> {
                dismissSafely()
            }

            R.id.buyBtn -> {
                // A previous pending order is dropped first, so only the latest purchase attempt
                // is queried on resume.
                localH5RequestItem = null
                svipCardInfo?.let {
                    // Local recharge codes record nothing, and neither does a card without
                    // payCustomData.
                    if (!PayBizManager.isLocalRechargeCode(it.code)) {
                        // 非本地充值渠道，记录此信息，返回页面后继续查询支付结果
                        if (!it.payCustomData.isNullOrBlank()) {
                            localH5RequestItem = LocalH5RechargeRequestItem(
                                it.code,
                                it.payCustomData!!, -1, ""
                            )
                        }
                    }
                    val paymentTypeInfo = selectedPayment

                    // The card's price goes in as a string, and paySource falls back to an empty
                    // string when popupInfo is null.
                    PayBizManager.pay(
                        activity,
                        0,
                        paymentTypeInfo.code,
                        PayRequestItem(
                            it.id,
                            it.itemId,
                            it.shopItemId.toString(),
                            it.price.toString(),
                            "",
                            "0",
                            popupInfo?.paySource ?: "",
                            it.payCustomData,
                            it.isOfferPrice
                        ),
                        paymentTypeInfo,
                        -1,
                        fromPage = "popInfo",
                        bookId = ""
                    )
                }
            }
        }

        // Tracking runs after every click, whichever branch was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun showRulePopup() {
        val cardInfo = svipCardInfo
        cardInfo ?: return
        // Without rule text no popup is shown.
        if (cardInfo.ruleText.isNullOrEmpty()) return

        val locations = IntArray(2)
        questionView.getLocationInWindow(locations)

        val isRtl = questionView.isConfigurationRtl()
        val context = questionView.context
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.return_read_recharge_recommend_popup_window_view, null, false
        )
        val popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        val targetView: TextView = contentView.findViewById(R.id.ruleView)
        targetView.text = cardInfo.ruleText
        // This ratio of the background's width, plus the start margin, is the point in the popup
        // lined up with the question icon's center.
        val pinRatio = 0.38518518f

        val targetMarginStart =
            ((targetView.layoutParams as ViewGroup.MarginLayoutParams).marginStart +
                    targetView.background.intrinsicWidth * pinRatio)
        // Example: icon left 900 and width 60 give center 930. marginStart 12 and background width
        // 270 give 12 + 104 = 116, so offsetX is 814 in LTR; in RTL on a 1080-wide screen it is
        // 1080 − 930 − 116 = 34.
        val targetCenterX = (locations[0] + questionView.width / 2f)
        val offsetX = if (isRtl) {
            DisplayUtil.getScreenWidth(context) - targetCenterX - targetMarginStart
        } else {
            targetCenterX - targetMarginStart
        }

        // In RTL, Gravity.END makes offsetX count from the right edge. The popup top sits at the
        // icon's bottom minus 10dp, so it overlaps the icon slightly.
        popupWindow.showAtLocation(
            questionView,
            Gravity.TOP or (if (isRtl) Gravity.END else Gravity.START),
            offsetX.roundToInt(),
            locations[1] + questionView.height - 10.getDp()
        )
    }

    companion object {

        /**
         * This factory sets the popup data; the instance is non-cancelable, so it closes only
         * through the close button or a successful payment.
         */
        fun newInstance(
            sourceData: MainPopupRechargeSVIP,
            fromSource: String
        ): MainPopupRechargeSVIPFragment {
            return MainPopupRechargeSVIPFragment().apply {
                isCancelable = false
                this.popupInfo = sourceData
                svipCardInfo = sourceData.svipItem
                this.fromSource = fromSource
            }
        }
    }
}
