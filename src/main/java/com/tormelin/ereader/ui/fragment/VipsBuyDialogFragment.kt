/*
 * Shows a bottom dialog where the user picks a membership card and a payment option, then starts
 * payment. On view creation it binds the views, sets up the payment buttons from the region flags,
 * registers observers and asks the view model to load the card page, which updateCardList turns
 * into the tab row, the card list and a default selection. tabIndex, selectedVipCard, the
 * agreement toggle and the payment-button selection are shared state that updateConfirmButton
 * combines into the confirm button's enabled state, and every handler that changes one of them
 * calls it afterwards. Confirming builds a PayRequestItem from the selected card and passes it to
 * PayBizManager, and a rechargeSuccess bus event closes the dialog.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.RechargeVipCardItem
import com.tormelin.ereader.model.RechargeVipsCardItemListPage
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.VipsBuyDialogVipListAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.VipsBuyDialogViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class VipsBuyDialogFragment: BottomDialogFragment(), View.OnClickListener{

    companion object{

        /**
        * @param index 充值VIP列表(0-vip;1-svip;2-svip;)
        * @param sendId 流程id
        */
        fun newInstance(index: Int = 0, sendId: String = ""): VipsBuyDialogFragment{
            val bundle = Bundle()
            bundle.putString("sendId",sendId)
            return VipsBuyDialogFragment().apply {
                arguments = bundle
                // Index 2 is folded into 1, so both open the second tab; other values are kept as
                // given, and only 0 and 1 are later matched by updateCardList and onClick.
                tabIndex = if (index == 2) 1 else index
                isCancelable = true
            }
        }
    }
    lateinit var rootView: FrameLayout
    lateinit var progress: ProgressBar
    lateinit var tabViewGroup: LinearLayout
    lateinit var title: TextView
    lateinit var subTitle: TextView
    lateinit var vipPageBtn: TextView
    lateinit var svipPageBtn: TextView
    lateinit var contentGroup: LinearLayout
    lateinit var payHelpHint: TextView
    lateinit var payTypeGroup: LinearLayout
    lateinit var svipTip: TextView
    lateinit var membershipServiceAgreement: TextView
    lateinit var autoRenewalAgreement: TextView
    lateinit var payType1Btn: FrameLayout
    lateinit var payType2Btn: FrameLayout
    lateinit var payType1Text: TextView
    lateinit var payType2Text: TextView
    lateinit var vipCardRecycler: RecyclerView
    lateinit var confirmOpenBtn: TextView
    lateinit var agreedBtn: TextView
    lateinit var andText: TextView

    /**
     * Stays -1 unless newInstance set it; -1 falls to the else branch of updateConfirmButton, so
     * abroad the button stays disabled until a tab is tapped, while outside abroad updateCardList
     * resets it to 0.
     */
    private var tabIndex: Int = -1
    /**
     * Mirrors the adapter's highlighted item; null while the list is empty, which keeps the
     * confirm button disabled and makes startPay return early.
     */
    private var selectedVipCard: RechargeVipCardItem? = null
    private var cardListPage: RechargeVipsCardItemListPage? = null

    /**
     * Both region flags are read once, when the fragment is constructed.
     */
    private val isAbroad = CDConfigs.isAbroad()
    private val isHuawei = CDConfigs.isHuawei
    private val vipListAdapter by lazy {
        VipsBuyDialogVipListAdapter()
    }
    private val viewModel by lazy {
        getViewModel(VipsBuyDialogViewModel::class.java)
    }
    /**
     * The progress view is hidden for every result type. A success with null data keeps the
     * previously loaded page, and an error shows a toast only when its message is not blank.
     */
    private fun handlePageResult(result: ViewResult<RechargeVipsCardItemListPage>) {
        progress.visibility = View.GONE
        when (result) {
            is ViewResult.Loading -> {

            }

            is ViewResult.Success -> {
                val cardListPage = result.data
                if (cardListPage != null) {
                    this.cardListPage = cardListPage
                    updateCardList()
                }
            }

            is ViewResult.Error -> {
                result.exception?.let {
                    if (it.message.isNullOrBlank().not()) {
                        ToastUtil.show2(context, it.message)
                    }
                }
            }
        }
    }
    private fun onRechargeSuccess(result: LocalRechargeResult) {
        dismiss()
    }

    private fun observeViewModel() {
        // Observed with the fragment itself as lifecycle owner rather than the view's, and any
        // rechargeSuccess event dismisses the dialog whatever the result holds.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java).observe(this) {
            onRechargeSuccess(it)
        }
        viewModel.cardItemListLiveData.observe(viewLifecycleOwner) {
            handlePageResult(it)
        }
    }

    private fun onConfirmClick(it: View) {
        startPay()
    }

    private fun onVipItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position comes from the click on the currently shown list, so it indexes the adapter's
        // current data; the adapter highlight and selectedVipCard are updated together.
        val vipCard = vipListAdapter.data[position]
        vipListAdapter.setSelectedItem(vipCard)
        selectedVipCard = vipCard
        updateConfirmButton()
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {

        rootView = view.findViewById(R.id.rootView)
        progress = view.findViewById(R.id.progressView)
        tabViewGroup = view.findViewById(R.id.tabViewGroup)
        title = view.findViewById(R.id.titleView)
        subTitle = view.findViewById(R.id.subTitleView)
        vipPageBtn = view.findViewById(R.id.vipPageBtn)
        svipPageBtn = view.findViewById(R.id.svipPageBtn)
        confirmOpenBtn = view.findViewById(R.id.confirmOpenBtn)
        agreedBtn = view.findViewById(R.id.agreedBtn)
        membershipServiceAgreement = view.findViewById(R.id.membershipServiceAgreementView)
        andText = view.findViewById(R.id.andView)
        autoRenewalAgreement = view.findViewById(R.id.autoRenewalAgreementView)
        contentGroup = view.findViewById(R.id.contentGroupView)
        payTypeGroup = view.findViewById(R.id.payTypeGroupView)
        svipTip = view.findViewById(R.id.svipTipView)
        vipCardRecycler = view.findViewById(R.id.vipCardRecyclerView)
        payType1Btn = view.findViewById(R.id.payType1Btn)
        payType2Btn = view.findViewById(R.id.payType2Btn)
        payHelpHint = view.findViewById(R.id.payHelpHintView)
        payType1Text = view.findViewById(R.id.payType1TextView)
        payType2Text = view.findViewById(R.id.payType2TextView)

        // The tab row stays hidden until a page arrives, and updateCardList shows it only when
        // isAbroad is set.
        tabViewGroup.visibility = View.GONE

        vipPageBtn.setOnClickListener(this)
        svipPageBtn.setOnClickListener(this)
        svipTip .visibility = View.GONE
        svipTip.setOnClickListener(this)

        vipListAdapter.setOnItemClickListener { adapter, view, position -> onVipItemClick(adapter, view, position) }

        vipCardRecycler?.apply {
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                // Example with 5 items: lastIndex is 4, so position 4 gets right 24, position 2
                // (even) gets left 24 and right 24, and position 3 (odd) gets left 10. With a
                // single item, position 0 is also the last index and gets only right 24.
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view)
                    if(position == RecyclerView.NO_POSITION)
                    {
                        return
                    }
                    val lastIndex = vipListAdapter.data.size - 1
                    // Sets vertical padding of 10 on the RecyclerView itself, repeated each time
                    // an item's offsets are computed.
                    parent.setPadding(0, 10, 0, 10)
                    //最后一项显示右边距
                    if (position == lastIndex) {
                        outRect.right = 24
                    } else if (position and 1 == 0) {
                        outRect.right = 10
                        outRect.left = 24
                        outRect.right = 24
                    } else {
                        outRect.left = 10
                    }
                }
            })
            adapter = vipListAdapter
        }

        // Abroad with isHuawei, and outside abroad, both show two payment buttons with different
        // labels and icons; abroad without isHuawei hides the group, and startPay then uses a
        // fixed mode.
        if (isAbroad) {
            if (isHuawei) {
                payTypeGroup.visibility = View.VISIBLE
                payType1Btn.setOnClickListener(this)
                payType2Btn.setOnClickListener(this)
                payType1Text.setText(R.string.pay_google)
                payType1Text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.vips_buy_dialog_pay_type_google_icon,
                    0,
                    0,
                    0
                )
                payType2Text.setText(R.string.pay_huawei)
                payType2Text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.vips_buy_dialog_pay_type_huawei_icon,
                    0,
                    0,
                    0
                )
            } else {
                payTypeGroup.visibility = View.GONE
            }
        } else {
            payTypeGroup.visibility = View.VISIBLE
            payType1Btn.setOnClickListener(this)
            payType2Btn.setOnClickListener(this)
            payType1Text.setText(R.string.pay_wechat)
            payType1Text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.vips_buy_dialog_pay_type_wechat_icon,
                0,
                0,
                0
            )
            payType2Text.setText(R.string.pay_alipay)
            payType2Text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.vips_buy_dialog_pay_type_alipay_icon,
                0,
                0,
                0
            )
        }

        payHelpHint.setText(Html.fromHtml(resources.getString(R.string.vips_buy_dialog_pay_tip)))

        // The agreement begins as accepted, so only the card list, the tab's purchase flag and,
        // where shown, a payment button gate the confirm button at first.
        agreedBtn.isSelected = true
        agreedBtn.setOnClickListener(this)
        membershipServiceAgreement.setOnClickListener(this)
        autoRenewalAgreement.setOnClickListener(this)
        // Stays disabled until a page has loaded and updateConfirmButton finds every condition
        // met.
        confirmOpenBtn.isEnabled = false
        confirmOpenBtn.throttleClick({
            onConfirmClick(it)
        })

        // Observers are registered before the load request is made.
        observeViewModel()

        viewModel.loadCardItemList()
    }

    /**
     * Shows the list for tabIndex from cardListPage and selects its first card. Outside abroad
     * only the VIP items are shown and tabIndex is forced to 0.
     */
    fun updateCardList() {
        val cardListPage = this.cardListPage
        if (cardListPage != null) {

            if (isAbroad) {
                tabViewGroup.visibility = View.VISIBLE
                vipPageBtn.text = cardListPage.vipTitle
                svipPageBtn.text = cardListPage.svipTitle
                if (tabIndex == 1) {
                    vipPageBtn.isSelected = false
                    svipPageBtn.isSelected = true
                    // Example: with tabIndex 1 the subtitle becomes "| " followed by the svip
                    // title string, and the upgrade tip is shown.
                    subTitle.text = "| " + resources.getString(R.string.vips_buy_dialog_svip_title)
                    svipTip.visibility = View.VISIBLE
                    vipListAdapter.setNewData(cardListPage.svipItems)
                } else {
                    vipPageBtn.isSelected = true
                    svipPageBtn.isSelected = false
                    subTitle.text = "| " + resources.getString(R.string.vips_buy_dialog_vip_title)
                    svipTip.visibility = View.GONE
                    vipListAdapter.setNewData(cardListPage.vipItems)
                }
            } else {
                tabViewGroup.visibility = View.GONE
                tabIndex = 0
                vipListAdapter.setNewData(cardListPage.vipItems)
            }

            // Every refresh, including a tab switch, resets the selection to the first card; on an
            // empty list selectedVipCard becomes null.
            vipListAdapter.setSelectedPosition(0)
            selectedVipCard = if (vipListAdapter.data.isNotEmpty()) vipListAdapter.data[0] else null

        }
        // Runs even when no page has loaded, and then leaves the button disabled.
        updateConfirmButton()
    }

    /**
     * Example: outside abroad, tabIndex 0, canBuyVip true and neither payment button selected
     * gives false; tapping a payment button with the agreement accepted and a card selected
     * enables the button.
     */
    fun updateConfirmButton() {
        val enabled = cardListPage?.let {
            val canBuy = when (tabIndex) {
                0 -> {//普通VIP处于什么情况下可购买
                    it.vipBtnInfo.canBuyVip
                }

                1 -> {//SVIP页的购买
                    it.vipBtnInfo.canBuySvip
                }

                2 -> {//vip升级为SVIP
                    it.vipBtnInfo.canBuyUpgradeToSvip
                }

                else -> {
                    false
                }
            }
            // Equivalent to !isAbroad || isHuawei, the two cases in which payment buttons are
            // shown and one must be chosen.
            if (!isAbroad || (isAbroad && isHuawei)) {
                canBuy && (payType1Btn.isSelected || payType2Btn.isSelected)
            } else {
                canBuy
            }
        } ?: false

        // Without a loaded page the let block is skipped and enabled is false.
        confirmOpenBtn.isEnabled = enabled && agreedBtn.isSelected && selectedVipCard != null
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_vips_buy
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.vipPageBtn -> {
                if (tabIndex == 0) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                tabIndex = 0
                updateCardList()
            }
            R.id.svipPageBtn -> {
                if (tabIndex == 1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                tabIndex = 1
                updateCardList()
            }
            R.id.agreedBtn -> {
                // The icon is chosen from the state before the toggle, so a selected button gets
                // the not-agreed icon and then flips to unselected.
                if (agreedBtn.isSelected) {
                    agreedBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.vips_buy_dialog_not_agree_icon, 0, 0, 0
                    )
                } else {
                    agreedBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.vips_buy_dialog_agree_icon, 0, 0, 0
                    )
                }
                agreedBtn.isSelected = !agreedBtn.isSelected
                updateConfirmButton()
            }
            R.id.payType1Btn -> {
                // The two payment buttons act as a pair where selecting one clears the other;
                // neither is selected until the user taps one.
                payType1Btn.isSelected = true
                payType2Btn.isSelected = false
                updateConfirmButton()
            }
            R.id.payType2Btn -> {
                payType1Btn.isSelected = false
                payType2Btn.isSelected = true
                updateConfirmButton()
            }
            R.id.svipTipView -> {
                // Does nothing until a page has loaded.
                cardListPage?.run {
                    NdActionUtil.openAction(activity, vipUpgradeToSvipInfo.svipWebUrl)
                }
            }
            R.id.autoRenewalAgreementView -> {
                //自动续费协议
                CDWebViewActivity.startFromContext(context, AppBizUtils.getAutoRenewalAgreementUrl2())
            }
            R.id.membershipServiceAgreementView -> {
                //会员服务协议
                CDWebViewActivity.startFromContext(context, AppBizUtils.getMembershipServiceAgreementUrl())
            }
        }
        // Reached by every branch that did not return early, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    // 点击支付
    private fun startPay() {
        // Region is read again here rather than from the cached isAbroad field. Mode 0 means no
        // payment button is selected. Example: outside abroad with the second button selected
        // gives 2, and abroad without isHuawei always gives 3.
        val payMode = if (CDConfigs.isAbroad()) {
            if (isHuawei) {
                if (payType1Btn.isSelected) 3 else if (payType2Btn.isSelected) 4 else 0
            } else {
                3
            }
        } else {
            if (payType1Btn.isSelected) 1 else if (payType2Btn.isSelected) 2 else 0
        }
        // Leaves the dialog open without feedback when no payment mode or no card is selected.
        if (payMode == 0) return
        val vipChargeData = this.selectedVipCard ?: return
        // Falls back to an empty string when the page is missing or has no paySource.
        val type: String = cardListPage?.paySource ?: ""
        val request = PayRequestItem(
            vipChargeData.id,
            vipChargeData.itemId,
            vipChargeData.shopItemId,
            vipChargeData.needMoney.toString(),
            vipChargeData.hwItemId,
            "0",
            type,
            vipChargeData.payCustomData
        )
        PayBizManager.pay(
            activity,
            request,
            payMode
        )
    }

}
