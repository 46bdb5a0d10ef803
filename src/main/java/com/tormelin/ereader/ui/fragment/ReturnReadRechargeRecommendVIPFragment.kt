/*
 * A full-screen, non-cancelable bottom dialog that offers a returning reader one VIP card, lets
 * them pick a payment method and starts the purchase. newInstance stores the book id,
 * recommendation, links and the recommendation's vipItem as the starting card. doOnViewCreated
 * binds views and calls updatePaymentList, which picks the payment type, then runs
 * updateSvipCardInfo to derive the card for that type and updatePriceViews to render it. Tapping a
 * payment item repeats those last two steps. The buy area posts an H5 recharge request when needed
 * and then calls PayBizManager.pay; the close button dismisses the dialog, may open an invite
 * page, and finishes the host activity.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.systembar.SystemBar
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.PaymentCorrespondingSkuItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.ReturnReadRechargeRecommendInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendPaymentListAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.widget.LinearColorTextView
import com.tormelin.ereader.widget.RollingTextView
import com.tormelin.ereader.widget.ShimmerView
import com.jeremyliao.liveeventbus.LiveEventBus

class ReturnReadRechargeRecommendVIPFragment : BottomDialogFragment(), View.OnClickListener {

    companion object {
        fun newInstance(
            bookId: String,
            recommendInfo: ReturnReadRechargeRecommendInfo,
            closeLink: String,
            inviteFriendsCode: String
        ): ReturnReadRechargeRecommendVIPFragment {
            // With isCancelable false, back presses and outside taps do not dismiss the dialog, so
            // closing goes through onCloseClicked.
            return ReturnReadRechargeRecommendVIPFragment().apply {
                isCancelable = false
                this.bookId = bookId
                this.recommendInfo = recommendInfo
                // The card starts as the recommendation's vipItem; updateSvipCardInfo later
                // replaces it with copies adjusted for the chosen payment code.
                this.svipCardInfo = recommendInfo.vipItem
                this.closeLink = closeLink
                this.inviteFriendsCode = inviteFriendsCode
            }
        }
    }

    override fun getLayoutResId() = R.layout.fragment_return_read_recharge_recommend_vip

    //根布局
    private var rootContentView: View? = null

    /**
     * View references are null until doOnViewCreated binds them, so every use goes through safe
     * calls.
     */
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

    //黑夜模式效果
    private var nightMaskView: View? = null

    //当前选中的 SvipCardInfo
    private var svipCardInfo: SVIPCardInfo? = null

    private var recommendInfo: ReturnReadRechargeRecommendInfo? = null

    private var bookId = ""

    /**
     * Used only when inviteFriendsCode is blank, and ignored if it is empty.
     */
    private var closeLink = ""

    /**
     * When not blank, this code wins over closeLink in onCloseClicked and is opened on every
     * close.
     */
    private var inviteFriendsCode = ""

    private val readBookControl by lazy { ReadBookControl.getInstance() }

    private val paymentAdapter by lazy {
        ReturnReadRechargeRecommendPaymentListAdapter(false)
    }

    /**
     * Stays unspecified until updatePaymentList picks an entry, and returns to unspecified when
     * the list is null or empty.
     */
    private var selectedPaymentType = PaymentTypeInfo(isUnspecified = true)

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
        nightMaskView = view.findViewById(R.id.nightMaskView)

        rootTitleView?.setTextColors(
            Color.parseColor("#c1650c"),
            Color.parseColor("#723900")
        )

        titleView?.setTextColors(
            Color.parseColor("#9f461f"),
            Color.parseColor("#5a2815")
        )

        closeBtn?.setOnClickListener(this)
        buyGroupView?.setOnClickListener(this)

        // The mask is only shown here, based on the night mode at view creation.
        if (readBookControl.isNightMode) {
            nightMaskView?.visible()
        }

        oriPriceView?.apply {
            // Adds the strike-through flag while keeping any paint flags already set.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // Null items are ignored. updateSvipCardInfo must run before updatePriceViews, because the
        // price views read the card it replaces.
        paymentAdapter.setOnItemClickListener { _, _, position ->
            val curPaymentType = paymentAdapter.getItem(position)
            if (curPaymentType != null) {
                paymentAdapter.setSelectedPosition(position)

                selectedPaymentType = curPaymentType
                updateSvipCardInfo()
                updatePriceViews()
            }
        }

        paymentRecyclerView?.adapter = paymentAdapter

        updatePaymentList()
    }

    //已播放过价格滚动动画的支付方式
    private val animatedCodes = HashSet<Int>()

    /**
     * Returns early with no card. The original price is shown only when originalTitle is not blank
     * and localOriginalPrice is not empty. For example, original "9.99" and local "4.99" roll from
     * 9.99 to 4.99 the first time for that code if animation is allowed, then start the shimmer.
     */
    private fun updatePriceViews() {
        val svipCardInfo = this.svipCardInfo ?: return

        rootTitleView?.text = recommendInfo?.title.orEmpty()
        titleView?.text = svipCardInfo.title
        subTitleView?.text = svipCardInfo.subTitle

        val local = svipCardInfo.localPrice
        val curOriLocal = if (svipCardInfo.originalTitle.isNullOrBlank()) {
            ""
        } else {
            svipCardInfo.localOriginalPrice.orEmpty()
        }

        if (curOriLocal.isNotBlank()) {
            if (!animatedCodes.contains(selectedPaymentType.code) && AppBizDataManager.canShowAmountAnimation()) {
                animatedCodes.add(selectedPaymentType.code)
                priceView?.setRollingText(curOriLocal, local)
                priceView?.setScrollEndCallBack(
                    object : RollingTextView.NumberScrollListener {
                        override fun onScrollEnd() {
                            shimmerView?.setShimmerImage(R.drawable.recharge_item_shimmer)
                            shimmerView?.startAnimation()
                        }
                    }
                )
                priceView?.startRolling(true)
            } else {
                priceView?.text = local
                // Dropping the callback keeps a shimmer listener set for an earlier animated code
                // from firing for a static price.
                priceView?.setScrollEndCallBack(null)
            }
            oriPriceView?.visible()
            oriPriceView?.text = curOriLocal
        } else {
            priceView?.text = local
            priceView?.setScrollEndCallBack(null)
            oriPriceView?.gone()
        }

        periodView?.text = svipCardInfo.pricePeriodStr

        val description = svipCardInfo.firstRechargeInfo?.description
        // Placeholder {0} becomes the local price and {1} the original price. For example, "First
        // month {0}, then {1}" becomes "First month 4.99, then 9.99"; {1} turns empty when no
        // original price is shown.
        if (svipCardInfo.isOfferPrice && !description.isNullOrBlank()) {
            firstRechargeDescView?.text =
                description.replace("{0}", local).replace("{1}", curOriLocal)
            firstRechargeDescView?.visible()
        } else {
            firstRechargeDescView?.gone()
        }

        if (svipCardInfo.cornerMarkStr.isNullOrEmpty()) {
            markView?.gone()
        } else {
            markView?.visible()
            markView?.text = svipCardInfo.cornerMarkStr
        }
    }

    /**
     * Three cases: an unspecified payment type resets to the vipItem. A payment type whose
     * minMoney exceeds the card price, such as 10 against 5, keeps the current card. Otherwise the
     * first SKU in correspondingSkuItemList with the same code is applied. If none matches, the
     * card is only given the new code. Copies are built from the current card, not from vipItem.
     */
    private fun updateSvipCardInfo() {
        val svipCardInfo = this.svipCardInfo ?: return
        if (selectedPaymentType.isUnspecified) {
            this.svipCardInfo = recommendInfo?.vipItem
        } else if (selectedPaymentType.minMoney > svipCardInfo.price) {
            // 支付方式最低金额高于会员价格，保持不变
        } else {
            var paymentCorrespondingSku: PaymentCorrespondingSkuItem? = null
            for (item in svipCardInfo.correspondingSkuItemList) {
                if (item.code == selectedPaymentType.code) {
                    paymentCorrespondingSku = item
                    break
                }
            }
            if (paymentCorrespondingSku == null) {
                this.svipCardInfo = svipCardInfo.copy(code = selectedPaymentType.code)
            } else {
                this.svipCardInfo = svipCardInfo.copyFromPaymentCorrespondingSkuItem(paymentCorrespondingSku)
            }
        }
    }

    private fun updatePaymentList() {
        val paymentList: ArrayList<PaymentTypeInfo>? = recommendInfo?.paymentList
        val curSelectedPosition: Int
        if (paymentList.isNullOrEmpty()) {
            paymentRecyclerView?.gone()
            selectedPaymentType = PaymentTypeInfo(isUnspecified = true)
        } else {
            paymentRecyclerView?.visible()
            // When the adapter already holds as many items as the list, its selected position is
            // kept. Otherwise the selection restarts at 0.
            if (paymentList.size == paymentAdapter.itemCount) {
                curSelectedPosition = paymentAdapter.getSelectedPosition()
                selectedPaymentType = paymentList[curSelectedPosition]
            } else {
                curSelectedPosition = 0
                selectedPaymentType = paymentList[curSelectedPosition]
            }

            // ViewGroup.LayoutParams width -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
            if (paymentList.size == 1) {
                // 只有一种支付方式时宽度自适应
                paymentRecyclerView!!.layoutParams =
                    paymentRecyclerView!!.layoutParams.apply { width = -2 }
            } else {
                paymentRecyclerView!!.layoutParams =
                    paymentRecyclerView!!.layoutParams.apply { width = -1 }
            }

            // Posting defers the fill until layout, so rootContentView has a width. Items get that
            // width minus the list's horizontal padding, for example 1080 - 32 - 32 = 1016. The
            // card and price updates below run right away, before this posted fill.
            paymentRecyclerView?.post {
                val itemWidth =
                    rootContentView!!.width - paymentRecyclerView!!.paddingStart - paymentRecyclerView!!.paddingEnd
                paymentAdapter.setItemWidth(itemWidth)
                paymentAdapter.setNewData(paymentList)
                paymentAdapter.setSelectedPosition(curSelectedPosition)
            }
        }
        updateSvipCardInfo()
        updatePriceViews()
    }

    private fun onCloseClicked() {
        // The flag is read before anything marks it, so this close acts on the state left by
        // earlier closes.
        val hadDay0CloseLink = AppBizUtils.hasHandledDay0CloseLink()
        // Wrapping dismiss keeps an exception from it from skipping the navigation and finish
        // below.
        kotlin.runCatching {
            dismiss()
        }

        // An invite code always opens its action and marks the Day0 link handled. The
        // invite-friends page opens only when closeLink is set and the link was not handled
        // before, so it appears at most once.
        if (inviteFriendsCode.isNotBlank()) {
            AppBizUtils.markDay0CloseLinkHandled()
            NdActionUtil.openAction(activity, inviteFriendsCode)
        } else if (closeLink.isNotEmpty() && !hadDay0CloseLink) {
            MainActivity.startInviteFriends(context)
            AppBizUtils.markDay0CloseLinkHandled()
        }
        // The host activity finishes on every close, whichever branch ran.
        activity?.finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> onCloseClicked()

            R.id.buyGroupView -> {
                val curSvipCardInfo = this.svipCardInfo ?: return

                // The H5 request is posted on the event bus only for non-local payment codes whose
                // card carries payCustomData, and it is posted before pay is called.
                if (!PayBizManager.isLocalRechargeCode(selectedPaymentType.code) && !curSvipCardInfo.payCustomData.isNullOrBlank()) {
                    LiveEventBus.get<LocalH5RechargeRequestItem>("readPageSaveLocalH5RechargeRequestItem").post(
                        LocalH5RechargeRequestItem(
                            payServerCode = selectedPaymentType.code,
                            payCustomData = curSvipCardInfo.payCustomData,
                            rechargeTarget = 106,
                            rechargeExtParam = "rechargeExtParamReadPageVip"
                        )
                    )
                }

                // Numeric card fields are sent as strings, and paySource falls back to empty when
                // there is no recommendation.
                PayBizManager.pay(
                    activity = activity,
                    requestCode = 0,
                    payCode = selectedPaymentType.code,
                    payRequestItem = PayRequestItem(
                        id = curSvipCardInfo.id,
                        itemId = curSvipCardInfo.itemId,
                        shopItemId = curSvipCardInfo.shopItemId.toString(),
                        price = curSvipCardInfo.price.toString(),
                        realCurrency = "",
                        costType = "0",
                        paySource = recommendInfo?.paySource.orEmpty(),
                        payCustomData = curSvipCardInfo.payCustomData,
                        isOfferPrice = curSvipCardInfo.isOfferPrice
                    ),
                    selectedPayment = selectedPaymentType,
                    rechargeTarget = 106,
                    rechargeExtParam = "rechargeExtParamReadPageVip",
                    fromPage = "returnRecommend",
                    bookId = bookId
                )
            }
        }
    }

    /**
     * Runs on each start. Setting the layout to -1, -1 makes the window MATCH_PARENT in both
     * directions, and the system bars are made transparent.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(-1, -1)
            SystemBar.transparentStatusBar(this)
            SystemBar.transparentNavigationBar(this)
        }
    }
}
