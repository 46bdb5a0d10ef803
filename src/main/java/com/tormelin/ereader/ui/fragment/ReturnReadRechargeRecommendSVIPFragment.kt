/*
 * Shows a bottom dialog that offers a recommended SVIP card, lets the user pick a payment method
 * and starts payment for the chosen card. newInstance stores the recommendation, and
 * doOnViewCreated binds the views and calls bindPaymentList. That call picks a payment, then calls
 * updateSelectedSku to swap in the card variant for that payment, and bindCardInfo to render it.
 * Each tap on a payment item runs the same two steps again. Closing the dialog may open an invite
 * action or the main screen, and then finishes the host activity.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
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
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.StringUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.ReturnReadRechargeRecommendInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendSVIPPaymentListAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.util.SpannableStrUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

class ReturnReadRechargeRecommendSVIPFragment : BottomDialogFragment(), View.OnClickListener {

    companion object {
        /**
         * Creates the dialog with the recommendation's default svipItem as the card to show.
         * Because isCancelable is false, back and outside touches do not dismiss it, so only the
         * close button or a purchase ends it.
         */
        fun newInstance(
            bookId: String,
            recommendInfo: ReturnReadRechargeRecommendInfo,
            closeLink: String,
            inviteFriendsCode: String
        ): ReturnReadRechargeRecommendSVIPFragment {
            return ReturnReadRechargeRecommendSVIPFragment().apply {
                isCancelable = false
                this.bookId = bookId
                this.recommendInfo = recommendInfo
                this.svipCardInfo = recommendInfo.svipItem
                this.closeLink = closeLink
                this.inviteFriendsCode = inviteFriendsCode
            }
        }
    }

    /**
     * These views are lateinit and are assigned in doOnViewCreated, so reading them before that
     * throws.
     */
    private lateinit var rootView: View
    private lateinit var questionView: ImageView
    private lateinit var closeBtn: ImageView
    private lateinit var maskView: View
    private lateinit var tipView: TextView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var buyBtn: View
    private lateinit var buyBtnPriceView: TextView
    private lateinit var buyBtnOriPriceView: TextView
    private lateinit var firstRechargeDescView: TextView
    private lateinit var paymentRecycler: RecyclerView

    /**
     * The card currently on screen, which updateSelectedSku replaces per payment method;
     * recommendInfo keeps the untouched default in svipItem.
     */
    private var svipCardInfo: SVIPCardInfo? = null
    private var recommendInfo: ReturnReadRechargeRecommendInfo? = null
    private var bookId: String = ""
    private var closeLink: String = ""
    private var inviteFriendsCode: String = ""

    private val readBookControl: ReadBookControl by lazy {
        ReadBookControl.getInstance()
    }
    private val paymentListAdapter: ReturnReadRechargeRecommendSVIPPaymentListAdapter by lazy {
        ReturnReadRechargeRecommendSVIPPaymentListAdapter()
    }
    /**
     * Starts as an unspecified payment, so the default card is used until bindPaymentList or a tap
     * picks a real method.
     */
    private var selectedPayment: PaymentTypeInfo =
        PaymentTypeInfo(isUnspecified = true)

    override fun getLayoutResId(): Int {
        return R.layout.fragment_return_read_recharge_recommend_svip
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view.findViewById(R.id.rootView)
        questionView = view.findViewById(R.id.questionView)
        closeBtn = view.findViewById(R.id.closeBtn)
        maskView = view.findViewById(R.id.maskView)
        tipView = view.findViewById(R.id.tipView)
        titleView = view.findViewById(R.id.titleView)
        contentView = view.findViewById(R.id.contentView)
        buyBtn = view.findViewById(R.id.buyBtn)
        buyBtnPriceView = view.findViewById(R.id.buyBtnPriceView)
        buyBtnOriPriceView = view.findViewById(R.id.buyBtnOriPriceView)
        firstRechargeDescView = view.findViewById(R.id.firstRechargeDescView)
        paymentRecycler = view.findViewById(R.id.paymentRecyclerView)

        questionView.setOnClickListener(this)
        closeBtn.setOnClickListener(this)
        buyBtn.setOnClickListener(this)
        titleView.let {
            // Title size depends only on the current language id, with 34f for ids not listed.
            val textSize = when (CDLanguageBizManager.currentLangId) {
                1, 2 -> 39f
                14 -> 39f
                7 -> 28f
                else -> 34f
            }
            it.textSize = textSize
        }
        // Strikes through the original price so it reads as the price before the discount.
        buyBtnOriPriceView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

        // Selecting an item first updates the adapter highlight, then swaps the card for that
        // payment and redraws it. The card must change before bindCardInfo runs, or the old prices
        // would be shown.
        paymentListAdapter.setOnItemClickListener { _, _, position ->
            val item = paymentListAdapter.getItem(position) ?: return@setOnItemClickListener
            paymentListAdapter.setSelectedPosition(position)
            selectedPayment = item
            updateSelectedSku()
            bindCardInfo()
        }
        paymentRecycler.adapter = paymentListAdapter
        // bindPaymentList runs before scheduleHeightSync so that the payment list's own deferred
        // sync also gets queued once the list is filled.
        bindPaymentList()
        scheduleHeightSync()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.questionView -> {
                showRulePopup()
            }
            R.id.closeBtn -> {
                closeAndNavigate()
            }
            R.id.buyBtn -> {
                // Nothing happens when no card is set.
                val candidate = svipCardInfo
                if (candidate == null) return
                // For payment codes that are not local recharge codes, and only when the card
                // carries custom pay data, a LocalH5RechargeRequestItem is posted on the event bus
                // before payment starts.
                if (!PayBizManager.isLocalRechargeCode(selectedPayment.code)) {
                    if (!candidate.payCustomData.isNullOrBlank()) {
                        val reportLocalH5RequestItem =
                            LocalH5RechargeRequestItem(
                                selectedPayment.code,
                                candidate.payCustomData,
                                107,
                                ""
                            )
                        LiveEventBus.get<LocalH5RechargeRequestItem>("readPageSaveLocalH5RechargeRequestItem")
                            .post(reportLocalH5RequestItem)
                    }
                }
                // Builds the pay request from the current card, with the shop item id and price
                // turned into strings. The selected payment is passed both as a code and as the
                // full PaymentTypeInfo.
                PayBizManager.pay(
                    activity,
                    0,
                    selectedPayment.code,
                    PayRequestItem(
                        candidate.id,
                        candidate.itemId,
                        candidate.shopItemId.toString(),
                        candidate.price.toString(),
                        "",
                        "0",
                        recommendInfo?.paySource ?: "",
                        candidate.payCustomData,
                        candidate.isOfferPrice
                    ),
                    selectedPayment,
                    107,
                    fromPage = "returnRecommend",
                    bookId = bookId
                )
            }
        }
    }

    private fun closeAndNavigate() {
        // The handled flag is read before anything marks it, so the check further down sees the
        // state from before this close.
        val day0CloseLinkHandledAlready = AppBizUtils.hasHandledDay0CloseLink()
        runCatching {
            dismiss()
        }
        // An invite code takes priority: it marks the flag as handled and opens the action
        // whatever the flag was. Otherwise the main screen opens only if a close link exists and
        // the flag was not already set. In every case the host activity is finished afterwards.
        if (inviteFriendsCode.isNotBlank()) {
            AppBizUtils.markDay0CloseLinkHandled()
            NdActionUtil.openAction(activity, inviteFriendsCode)
        } else {
            if (closeLink.isNotEmpty() && !day0CloseLinkHandledAlready) {
                MainActivity.start(context)
                AppBizUtils.markDay0CloseLinkHandled()
            }
        }
        activity?.finish()
    }

    private fun bindCardInfo() {
        val data = svipCardInfo ?: return

        tipView.text = data.cornerMarkStr

        titleView.text = data.title

        // The original price is shown only when the card has an originalTitle; otherwise it stays
        // empty, which hides the struck-through view and leaves {1} blank below.
        val oriPrice = data.run {
            if (originalTitle.isNullOrBlank()) {
                ""
            } else {
                localOriginalPrice
            }
        }
        val subTitleLocalRes = data.localizedSubTitle

        // When both a localized subtitle pattern and an original price exist, the price is
        // formatted into the pattern. A pattern that fails to format falls back to the plain
        // subtitle.
        if (!oriPrice.isNullOrEmpty() && !subTitleLocalRes.isNullOrEmpty()) {
            contentView.text = try {
                String.format(subTitleLocalRes, oriPrice)
            } catch (e: Exception) {
                e.printStackTrace()
                data.subTitle
            }
        } else {
            // The part between "[" and "]" is highlighted and the brackets are removed
            val contentText = data.subTitle
            val startIndex = contentText.indexOf("[")
            val endIndex = contentText.indexOf("]")
            if (startIndex == -1 || endIndex == -1) {
                contentView.text = data.subTitle
            } else {
                val needHighlighter = contentText.substring(startIndex + 1, endIndex)
                val text = contentText.replace("[", "").replace("]", "")
                val spanText = SpannableString(text)
                val highlighterStartIndex = text.lastIndexOf(needHighlighter)
                // If the bracketed text cannot be found in the stripped string, it is shown
                // without a span.
                if (highlighterStartIndex == -1) {
                    contentView.text = text
                } else {
                    spanText.setSpan(
                        ForegroundColorSpan(Color.parseColor("#e62f1b")),
                        highlighterStartIndex,
                        highlighterStartIndex + needHighlighter.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    contentView.text = spanText
                }
            }
        }

        // When the button text contains a digit, the base size drops to 14f and the digits are
        // enlarged to 20. If btnTextIsPrice is set, the localized price plus its period suffix
        // replaces btnText entirely.
        if (StringUtil.containsDigit(data.btnText)) {
            buyBtnPriceView.textSize = 14f
            val sizedLocalPrice = if (data.btnTextIsPrice) {
                val localPrice = data.localPrice
                val sizedLocalPrice = SpannableStrUtil.sizeNumbers(localPrice, 20)
                TextUtils.concat(sizedLocalPrice, data.pricePeriodStr)
            } else {
                SpannableStrUtil.sizeNumbers(data.btnText, 20)
            }
            buyBtnPriceView.text = sizedLocalPrice
        } else {
            buyBtnPriceView.textSize = 20f
            buyBtnPriceView.text = data.btnText
        }

        if (oriPrice.isNullOrBlank()) {
            buyBtnOriPriceView.gone()
        } else {
            buyBtnOriPriceView.visible()
            buyBtnOriPriceView.text = "${oriPrice}${data.pricePeriodStr}"
        }

        // The first-recharge line is shown only for offer prices that carry a non-blank
        // description. In that description, {0} becomes the local price and {1} becomes the
        // original price, or empty.
        if (data.isOfferPrice && data.firstRechargeInfo != null) {
            val firstRechargeDesc: String? = data.firstRechargeInfo?.description
            if (firstRechargeDesc.isNullOrBlank()) {
                firstRechargeDescView.gone()
            } else {
                val desc = firstRechargeDesc
                    .replace("{0}", data.localPrice)
                    .replace("{1}", oriPrice.orEmpty())
                firstRechargeDescView.text = desc
                firstRechargeDescView.visible()
            }
        } else {
            firstRechargeDescView.gone()
        }
    }

    /**
     * Derives the card to show from the one currently shown. With an unspecified payment it resets
     * to the recommendation's default svipItem.
     */
    private fun updateSelectedSku() {
        val data = svipCardInfo ?: return
        if (selectedPayment.isUnspecified) {
            val defaultSkuInfo = recommendInfo?.svipItem
            svipCardInfo = defaultSkuInfo
            return
        }
        // A payment whose minimum amount is above the card price leaves the current card
        // unchanged.
        if (selectedPayment.minMoney > data.price) return
        // A SKU matched by payment code replaces the card's fields. Without a match, the card is
        // kept with only its code changed to the payment's code.
        val correspondingSkuItem =
            data.correspondingSkuItemList.find { it.code == selectedPayment.code }
        svipCardInfo = if (correspondingSkuItem == null) {
            data.copy(code = selectedPayment.code)
        } else {
            data.copyFromPaymentCorrespondingSkuItem(correspondingSkuItem)
        }
    }

    /**
     * If there is no recommendation or no payment list, it returns early, so the card is not
     * re-derived or redrawn here. An empty list hides the recycler and falls back to an
     * unspecified payment.
     */
    private fun bindPaymentList() {
        val data = recommendInfo ?: return
        val logos = data.paymentList ?: return
        val isHidePaymentRecycler = logos.isEmpty()
        if (isHidePaymentRecycler) {
            paymentRecycler.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            paymentRecycler.visible()
            // The previous selection is kept only when the new list has as many items as the
            // adapter already holds. On the first bind the adapter is still empty, so a non-empty
            // list always starts at position 0.
            var selectPosition = paymentListAdapter.getSelectedPosition()
            val isEqualAdapterLogoListSize = logos.size == paymentListAdapter.itemCount
            if (isEqualAdapterLogoListSize) {
                selectedPayment = logos[selectPosition]
            } else {
                selectPosition = 0
                selectedPayment = logos[0]
            }
            val layoutParams = paymentRecycler.layoutParams
            // A single logo wraps its content, while several logos fill the width.
            layoutParams.width = if (logos.size == 1) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
            paymentRecycler.layoutParams = layoutParams
            // Posted so that rootView has been laid out and has a real width. Item width is the
            // root width minus the recycler's start and end padding. The data and selection are
            // applied only then, and the mask height is synced again because the list can change
            // the dialog height.
            paymentRecycler.post {
                val screenWidth = rootView.width
                val paymentRecyclerViewWidth = screenWidth -
                    paymentRecycler.paddingStart -
                    paymentRecycler.paddingEnd
                paymentListAdapter.setItemWidth(paymentRecyclerViewWidth)
                paymentListAdapter.setNewData(logos)
                paymentListAdapter.setSelectedPosition(selectPosition)
                scheduleHeightSync()
            }
        }
        // These run right away, before the posted list update, so the card follows the
        // selectedPayment chosen above.
        updateSelectedSku()
        bindCardInfo()
    }

    private fun scheduleHeightSync() {
        // In night mode the mask covers the whole dialog
        if (readBookControl.isNightMode) {
            // Posted so the root has its final height when the mask copies it.
            rootView.post {
                matchMaskHeight()
            }
        }
    }

    /**
     * Gives the mask the root's height and shows it. Any exception thrown here is caught and
     * dropped.
     */
    private fun matchMaskHeight() = kotlin.runCatching {
        maskView.updateLayoutParams { height = rootView.height }
        maskView.visible()
    }

    private fun showRulePopup() {
        val popupWindowY: Int
        // No popup is shown without a non-empty rule text.
        val ruleText = svipCardInfo?.ruleText ?: return
        if (ruleText.isEmpty()) return
        val questionViewPos = IntArray(2)
        questionView.getLocationInWindow(questionViewPos)
        val isRtl = questionView.isConfigurationRtl()
        val ruleContentView = LayoutInflater.from(questionView.context)
            .inflate(R.layout.return_read_recharge_recommend_popup_window_view, null, false)
        val ruleWindow = PopupWindow(ruleContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val ruleView = ruleContentView.findViewById<TextView>(R.id.ruleView)
        ruleView.text = svipCardInfo?.ruleText
        // Offset of the arrow inside the bubble background
        val arrowMarginStart = ruleView.background.intrinsicWidth * 0.38518518f
        // The arrow should sit under the question icon's centre. An icon at x 600 with width 40
        // gives 620, and in RTL on a 1080-wide screen that is mirrored to 460.
        var arrowMarginStartTemp = questionViewPos[0] + questionView.width / 2f
        if (isRtl) {
            val screenWidth = DisplayUtil.getScreenWidth(questionView.context)
            arrowMarginStartTemp = screenWidth - arrowMarginStartTemp
        }
        // The popup sits just below the icon: the icon's window y plus its height.
        popupWindowY = questionViewPos[1] + questionView.height
        (ruleView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Shifts the bubble so its arrow lines up with the icon centre, for example 620 minus
            // 104 gives 516. The value never goes below 0.
            marginStart = (arrowMarginStartTemp - arrowMarginStart).roundToInt().coerceAtLeast(0)
            ruleView.layoutParams = this
        }
        // The gravity matches the layout direction, so the marginStart computed above is measured
        // from the same screen edge in LTR and RTL.
        val logGravity = if (isRtl) Gravity.TOP or Gravity.END else Gravity.TOP or Gravity.START
        ruleWindow.showAtLocation(questionView, logGravity, 0, popupWindowY)
    }
}
