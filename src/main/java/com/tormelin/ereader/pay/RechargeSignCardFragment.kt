/*
 * Shows a recharge screen for sign cards and plus sign cards, with its data coming from the
 * RechargeViewModel obtained through getActivityViewModel. On view creation it finds the views,
 * wires the adapters, shows a loading state and asks for the pay configuration. When that arrives
 * it requests the card item list. Each successful page fills the user status header, splits the
 * items into two horizontal lists by cardType, fills the rules list and sets up the pay buttons.
 * The two list adapters share one selection, held in selectedItem and selectedCardType, which
 * updatePayButtonState and pay both read.
 */
package com.tormelin.ereader.pay

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader.model.RechargeRule
import com.tormelin.ereader.model.RechargeSignCardItem
import com.tormelin.ereader.model.RechargeSignCardItemListPage
import com.tormelin.ereader.model.RechargeSignCardStatus
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.web.HtmlImageGetter
import com.tormelin.ereader.web.OnLinkClickListener
import com.tormelin.ereader3.tww.R
import de.hdodenhof.circleimageview.CircleImageView
import com.tormelin.ereader.base.ViewResult

class RechargeSignCardFragment : BaseBusFragment() {

    companion object {
        fun newInstance(): RechargeSignCardFragment {
            return RechargeSignCardFragment()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recharge_sign_card
    }

    /**
     * Lazy, so the view model is first looked up when observeViewModel touches it during
     * doOnViewCreated.
     */
    private val viewModel: RechargeViewModel by lazy {
        getActivityViewModel(RechargeViewModel::class.java)
    }

    /**
     * Same adapter class as plusSignCardAdapter; the click listeners keep the two selections
     * exclusive, so picking in one list clears the other.
     */
    val signCardAdapter: RechargeSignCardAdapter by lazy {
        RechargeSignCardAdapter()
    }

    val plusSignCardAdapter: RechargeSignCardAdapter by lazy {
        RechargeSignCardAdapter()
    }

    val rulesAdapter: RechargeRulesAdapter by lazy {
        RechargeRulesAdapter()
    }

    var stateView: MultiStateView? = null
    var plusSignCardDescView: TextView? = null
    var plusSignCardRecyclerView: RecyclerView? = null
    var plusSignCardTitleView: TextView? = null
    var signCardDescView: TextView? = null
    var signCardRecyclerView: RecyclerView? = null
    var signCardTitleView: TextView? = null
    var rulesViewGroup: View? = null
    var rulesRecyclerView: RecyclerView? = null
    var headView: CircleImageView? = null
    var headFrameView: ImageView? = null
    var usernameView: TextView? = null
    var cardStatusView: TextView? = null
    var payHelpHintView: TextView? = null
    var payTypeGroupView: RechargePayTypeGroupView? = null
    var userGroupView: View? = null

    /**
     * Replaced by bindSignCardStatus on each page; until then updatePayButtonState sees the
     * default status's expire dates.
     */
    var cardStatus: RechargeSignCardStatus = RechargeSignCardStatus()
    /**
     * Kept after each successful page because pay reads paySource from it.
     */
    var itemListPage: RechargeSignCardItemListPage = RechargeSignCardItemListPage()
    /**
     * While null, pay reports the click but starts no payment.
     */
    var selectedItem: RechargeSignCardItem? = null

    // 0: nothing selected, 1: sign card selected, 2: plus sign card selected
    var selectedCardType: Int = 0

    /**
     * Views are found before the adapters and listeners use them, and observers are registered
     * before requestPayConfig is sent.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        stateView = view.findViewById(R.id.stateView)
        payTypeGroupView = view.findViewById(R.id.payTypeGroupView)

        rulesViewGroup = view.findViewById(R.id.rulesViewGroup)
        rulesRecyclerView = view.findViewById(R.id.rulesRecyclerView)

        signCardTitleView = view.findViewById(R.id.signCardTitleView)
        signCardRecyclerView = view.findViewById(R.id.signCardRecyclerView)
        signCardDescView = view.findViewById(R.id.signCardDescView)
        plusSignCardTitleView = view.findViewById(R.id.plusSignCardTitleView)
        plusSignCardRecyclerView = view.findViewById(R.id.plusSignCardRecyclerView)
        plusSignCardDescView = view.findViewById(R.id.plusSignCardDescView)

        userGroupView = view.findViewById(R.id.userGroupView)
        headView = view.findViewById(R.id.headView)
        headFrameView = view.findViewById(R.id.headFrameView)
        usernameView = view.findViewById(R.id.usernameView)
        cardStatusView = view.findViewById(R.id.cardStatusView)
        payHelpHintView = view.findViewById(R.id.payHelpHintView)

        // Titles stay hidden until bindSignCardList finds items for their section.
        signCardTitleView?.visibility = View.GONE
        plusSignCardTitleView?.visibility = View.GONE

        // Selects the tapped sign card, shows its tip, and clears the plus list's selection and
        // tip, so at most one item is selected across both lists. Only this listener also reports
        // to SensorsDataHelper.
        signCardAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                // A null item for the position ends the click with the selection unchanged.
                val item = signCardAdapter.getItem(position) ?: return
                signCardAdapter.selectItem(item)
                signCardDescView?.visibility = View.VISIBLE
                signCardDescView?.text = item.tip
                plusSignCardAdapter.selectItem(null)
                plusSignCardDescView?.visibility = View.GONE
                selectedItem = item
                selectedCardType = 1
                updatePayButtonState()
                SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                ReportManager.clickRechargeItem(item.money.toString())
            }
        })

        // Mirror of the sign card listener for the plus list, setting selectedCardType to 2.
        plusSignCardAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val item = plusSignCardAdapter.getItem(position) ?: return
                signCardAdapter.selectItem(null)
                signCardDescView?.visibility = View.GONE
                plusSignCardAdapter.selectItem(item)
                plusSignCardDescView?.visibility = View.VISIBLE
                plusSignCardDescView?.text = item.tip
                selectedItem = item
                selectedCardType = 2
                updatePayButtonState()
                ReportManager.clickRechargeItem(item.money.toString())
            }
        })

        // One decoration instance, built from 15dp converted to pixels, is added to both
        // horizontal lists.
        val itemDecoration = SpacesItemDecoration(DisplayUtil.dp2pxInt(requireContext(), 15f))
        signCardRecyclerView?.addItemDecoration(itemDecoration)
        signCardRecyclerView?.layoutManager =
            LinearLayoutManager(signCardRecyclerView!!.context, RecyclerView.HORIZONTAL, false)
        signCardRecyclerView?.adapter = signCardAdapter

        plusSignCardRecyclerView?.addItemDecoration(itemDecoration)
        plusSignCardRecyclerView?.layoutManager =
            LinearLayoutManager(plusSignCardRecyclerView!!.context, RecyclerView.HORIZONTAL, false)
        plusSignCardRecyclerView?.adapter = plusSignCardAdapter

        rulesRecyclerView?.adapter = rulesAdapter

        // 底部提示
        val spanned =
            Html.fromHtml(
                resources.getString(com.tormelin.ereader.core.R.string.pay_help_hint),
                null,
                HtmlImageGetter(PayHelpLinkListener())
            ) as Spanned
        // The hint text is HTML, and its images go through HtmlImageGetter with a
        // PayHelpLinkListener.
        payHelpHintView?.text = spanned
        payHelpHintView?.isFocusable = false
        // The movement method lets taps on the hint's link spans reach their handlers.
        payHelpHintView?.movementMethod = LinkMovementMethod.getInstance()

        // Stays in loading until the item list observer gets its first result.
        stateView?.viewState = MultiStateView.ViewState.LOADING

        observeViewModel()
        viewModel.requestPayConfig()
    }

    private fun observeViewModel() {
        // A null user is ignored, so the header keeps what was last bound.
        viewModel.userObservable.observe(this) { user ->
            if (user != null) bindUser(user)
        }
        // The pay configuration asked for at the start: then the tab's card list loads.
        viewModel.requestPayConfigObservable.observe(viewLifecycleOwner) { viewModel.getRechargeSignCardItemList() }
        // Every result, including Loading and Error, first switches to CONTENT. An Error therefore
        // leaves earlier content on screen, and a Success with null data switches on to EMPTY.
        viewModel.signCardItemListPageObservable.observe(viewLifecycleOwner) { pageResult ->
            stateView?.viewState = MultiStateView.ViewState.CONTENT

            when (pageResult) {
                is ViewResult.Loading -> {
                    //do nothing
                }

                is ViewResult.Success -> {
                    val page = pageResult.data
                    if (page == null) {
                        stateView?.viewState = MultiStateView.ViewState.EMPTY
                        return@observe
                    }
                    // Stored before binding so that pay later uses this page's paySource.
                    itemListPage = page
                    bindSignCardStatus(itemListPage.signCardStatus)
                    bindSignCardList(itemListPage.itemList)
                    bindRules(itemListPage.ruleList)
                    // Runs on every successful page, setting the pay type and listener again.
                    setupPayButton()
                }

                is ViewResult.Error -> {
                    // The toast appears only for a non-blank message; otherwise the error passes
                    // silently.
                    val exception = pageResult.exception
                    if (exception != null) {
                        val message = exception.message
                        if (!message.isNullOrBlank()) {
                            ToastUtil.showToast(context, message)
                        }
                    }
                }
            }
        }
    }

    /**
     * setPayType gets 3 when abroad on Huawei, 2 when abroad elsewhere, and 1 otherwise. The type
     * picked on the pay view reaches pay as payMode.
     */
    private fun setupPayButton() {
        if (CDConfigs.isAbroad()) {
            if (CDConfigs.isHuawei) {
                payTypeGroupView?.setPayType(3)
            } else {
                payTypeGroupView?.setPayType(2)
            }
        } else {
            payTypeGroupView?.setPayType(1)
        }
        payTypeGroupView?.setOnPayBtnClickListener(object :
            RechargePayTypeGroupView.OnPayBtnClickListener {
            override fun onPayTypeSelected(type: Int) {
                pay(type)
            }
        })
    }

    private fun pay(type: Int) {
        // Reported before the selection check, so a tap with nothing selected is still reported.
        ReportManager.clickRechargeBtn()

        // price is money as a string, realCurrency takes hwItemId and costType is fixed at "0",
        // while channel and position come from the view model.
        selectedItem?.let { item ->
            PayBizManager.pay(
                activity = activity,
                payRequestItem = PayRequestItem(
                    id = item.id,
                    itemId = item.itemId,
                    shopItemId = item.shopItemId,
                    price = item.money.toString(),
                    realCurrency = item.hwItemId,
                    costType = "0",
                    paySource = itemListPage.paySource,
                    payCustomData = item.payCustomData
                ),
                payMode = type,
                channel = viewModel.channel,
                position = viewModel.position,
            )
        }
    }

    fun bindUser(user: User) {
        // The default head drawable covers loading, failure and a null URL.
        headView?.load(user.headImgUrl) {
            error(R.drawable.default_user_head)
            placeholder(R.drawable.default_user_head)
            fallback(R.drawable.default_user_head)
        }

        val headFrameUrl =
            user.headFrameUrl
        // With a frame URL, the avatar border goes to 0 and the frame image is shown over it.
        // Without one, a 1dp border is drawn and the frame is hidden.
        if (!headFrameUrl.isNullOrBlank()) {
            headView?.borderWidth =
                DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 0f)
            headFrameView?.visibility = View.VISIBLE
            headFrameView?.load(headFrameUrl)
        } else {
            headView?.borderWidth =
                DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 1f)
            headFrameView?.visibility = View.GONE
        }

        usernameView?.text = user.nickname
    }

    fun bindSignCardStatus(status: RechargeSignCardStatus) {
        // Stored for updatePayButtonState, which compares the selection against these expire
        // dates.
        cardStatus = status

        // Starts empty so the dates can be appended. If hasSignCard is true but both dates are
        // blank, the status text ends up empty.
        var cardStatusText: String? = ""
        if (status.hasSignCard) {
            userGroupView?.setBackgroundResource(R.drawable.recharge_sign_card_user_vip_bg)
            usernameView?.setTextColor(Color.parseColor("#ffffff"))
            usernameView?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.recharge_user_card_ccard_tip_icon,
                0
            )
            cardStatusView?.setTextColor(Color.parseColor("#ffffff"))
            // Clears any plus icon from an earlier bind; it is set again below only when
            // plusExpireDate is present.
            cardStatusView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

            if (!status.expireDate.isNullOrBlank()) {
                cardStatusText += AppBizUtils.formatUtcDateTimeLegacy(status.expireDate, false)
            }

            if (!status.plusExpireDate.isNullOrBlank()) {
                // The separator goes in only when a sign card date already precedes it. With both
                // dates the text reads "A | B", while with only plusExpireDate it is just "B".
                if (!cardStatusText.isNullOrBlank()) {
                    cardStatusText += " | "
                }
                cardStatusText += AppBizUtils.formatUtcDateTimeLegacy(status.plusExpireDate, false)
                cardStatusView?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.recharge_user_card_plus_icon,
                    0
                )
            }
        } else {
            userGroupView?.setBackgroundResource(R.drawable.recharge_sign_card_user_not_vip_bg)
            usernameView?.setTextColor(Color.parseColor("#666666"))
            usernameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            cardStatusView?.setTextColor(Color.parseColor("#666666"))
            cardStatusView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            // Without a sign card, the tip from the server replaces the dates, and both texts turn
            // grey.
            cardStatusText = status.noSignCardTip
        }

        cardStatusView?.text = cardStatusText
    }

    /**
     * A null or empty list hides both sections and returns early. selectedItem is then cleared
     * and the button state is updated.
     */
    fun bindSignCardList(itemList: ArrayList<RechargeSignCardItem>?) {
        if (itemList.isNullOrEmpty()) {
            signCardTitleView?.visibility = View.GONE
            signCardRecyclerView?.visibility = View.GONE
            signCardDescView?.visibility = View.GONE
            plusSignCardTitleView?.visibility = View.GONE
            plusSignCardRecyclerView?.visibility = View.GONE
            plusSignCardDescView?.visibility = View.GONE
            selectedItem = null
            selectedCardType = 0
            updatePayButtonState()
            return
        }

        // cardType 0 is a sign card, cardType 1 a plus sign card
        val signCardItemList = ArrayList<RechargeSignCardItem>()
        // Items whose cardType is neither 0 nor 1 appear in neither list.
        val specialCardItemList = ArrayList<RechargeSignCardItem>()
        itemList.forEach { item ->
            if (item.cardType == 0) {
                signCardItemList.add(item)
            } else if (item.cardType == 1) {
                specialCardItemList.add(item)
            }
        }

        // An empty section is hidden, but setNewData is skipped, so its adapter keeps the data
        // from an earlier bind.
        if (signCardItemList.isEmpty()) {
            signCardTitleView?.visibility = View.GONE
            signCardRecyclerView?.visibility = View.GONE
            signCardDescView?.visibility = View.GONE
        } else {
            signCardTitleView?.visibility = View.VISIBLE
            signCardRecyclerView?.visibility = View.VISIBLE
            signCardAdapter.setNewData(signCardItemList)
        }

        if (specialCardItemList.isEmpty()) {
            plusSignCardTitleView?.visibility = View.GONE
            plusSignCardRecyclerView?.visibility = View.GONE
            plusSignCardDescView?.visibility = View.GONE
        } else {
            plusSignCardTitleView?.visibility = View.VISIBLE
            plusSignCardRecyclerView?.visibility = View.VISIBLE
            plusSignCardAdapter.setNewData(specialCardItemList)
        }

        var isSelected = false
        // This reads signCardItemList from this bind, not the adapter's data, so rows from an
        // earlier bind are not picked here.
        signCardItemList.let {
            if (it.isNotEmpty()) {
                val item = it[0]
                selectedItem = item
                selectedCardType = 1
                signCardAdapter.selectItem(item)
                signCardDescView?.visibility = View.VISIBLE
                plusSignCardDescView?.visibility = View.GONE
                signCardDescView?.text = item.tip
                isSelected = true
            }
        }

        // Default selection is the first sign card, else the first plus card, else none. For
        // example, [plus A, sign B] selects B with type 1.
        if (!isSelected) {
            if (specialCardItemList.isNotEmpty()) {
                val item = specialCardItemList[0]
                selectedItem = item
                selectedCardType = 2
                plusSignCardAdapter.selectItem(item)
                signCardDescView?.visibility = View.GONE
                plusSignCardDescView?.visibility = View.VISIBLE
                plusSignCardDescView?.text = item.tip
            } else {
                selectedItem = null
                selectedCardType = 0
            }
        }
        // Runs after the selection is settled so the button reflects the new choice.
        updatePayButtonState()
    }

    fun bindRules(ruleList: ArrayList<RechargeRule>?) {
        // A null or empty list hides the whole rules group, and the adapter keeps its older data.
        if (ruleList.isNullOrEmpty()) {
            rulesViewGroup?.visibility = View.GONE
        } else {
            rulesViewGroup?.visibility = View.VISIBLE
            rulesAdapter.setNewData(ruleList)
        }
    }

    /**
     * Outside the abroad configuration the button is always enabled. Abroad, it is disabled when
     * the selected kind of card already has an expire date. For example, a user whose expireDate
     * is set who selects a sign card gets a disabled button, but selecting a plus card with a
     * blank plusExpireDate leaves it enabled. With nothing selected (type 0), the button stays
     * enabled.
     */
    fun updatePayButtonState() {
        var enabled = true
        if (CDConfigs.isAbroad()) {
            enabled = cardStatus != null
            if (selectedCardType == 1 &&
                !cardStatus.expireDate.isNullOrBlank()
            ) {
                enabled = false
            }
            if (selectedCardType == 2 &&
                !cardStatus.plusExpireDate.isNullOrBlank()
            ) {
                enabled = false
            }
        }
        // Called from both click listeners and from bindSignCardList, so every selection change
        // updates the button.
        payTypeGroupView?.setPayBtnEnabled(enabled)
    }


    /**
     * The link flag from the help hint HTML is passed straight to AppBizUtils.onServiceItemClick.
     */
    class PayHelpLinkListener : OnLinkClickListener {
        override fun onItemClick(v: View?, flag: Int) {
            AppBizUtils.onServiceItemClick(flag)
        }
    }
}
