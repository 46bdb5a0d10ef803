/*
 * Shows a recharge page that offers regular and super membership cards. On view creation it wires
 * the two horizontal card lists, the rules list and the help text, shows a loading state and asks
 * the activity-level view model for the pay configuration. When that configuration arrives, the
 * card page is requested. The page result fills the user's membership status, both card lists, the
 * rules and the pay-type group. Card taps or the default choice write selectedItem and
 * selectedCardType, which together with the loaded page decide whether the pay button is enabled
 * and what startPay sends to PayBizManager.
 */
package com.tormelin.ereader.pay

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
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
import com.tormelin.ereader.model.RechargeUserVipInfo
import com.tormelin.ereader.model.RechargeVipCardItem
import com.tormelin.ereader.model.RechargeVipsCardItemListPage
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.web.HtmlImageGetter
import com.tormelin.ereader.web.OnLinkClickListener
import com.tormelin.ereader3.tww.R
import de.hdodenhof.circleimageview.CircleImageView
import com.tormelin.ereader.base.ViewResult

class RechargeVipsCardFragment : BaseBusFragment() {
    companion object {

        /**
         * Takes no arguments; everything the fragment shows comes from the view model after the
         * view is created.
         */
        fun newInstance(): RechargeVipsCardFragment {
            return RechargeVipsCardFragment()
        }

    }

    /**
     * Resolved lazily through getActivityViewModel, so the lookup happens on first use in
     * doOnViewCreated, when the fragment already has its activity.
     */
    private val viewModel by lazy { getActivityViewModel(RechargeViewModel::class.java) }
    // 0: 会员卡, 1: 超级会员卡, -1: 未选择
    private var selectedCardType = -1
    /**
     * The card the pay button will buy. It is set by taps or by the default choice in
     * bindCardLists and read by startPay, which does nothing while it is null.
     */
    private var selectedItem: RechargeVipCardItem? = null
    /**
     * The last successful page. updatePayButtonState reads its button flags and startPay reads its
     * pay source, so before the first success the button stays disabled.
     */
    private var itemListPage: RechargeVipsCardItemListPage? = null
    private lateinit var vipCardTitleView: TextView
    private lateinit var svipCardTitleView: TextView
    private lateinit var vipCardDescView: TextView
    private lateinit var svipCardDescView: TextView
    private lateinit var vipCardRecyclerView: RecyclerView
    private lateinit var svipCardRecyclerView: RecyclerView
    private lateinit var rulesRecyclerView: RecyclerView
    private lateinit var payHelpHintView: TextView
    private lateinit var stateView: MultiStateView
    private lateinit var payTypeGroupView: RechargePayTypeGroupView
    private lateinit var headView: CircleImageView
    private lateinit var headFrameView: ImageView
    private lateinit var usernameView: TextView
    private lateinit var userGroupView: View
    private lateinit var cardStatusView: TextView
    private lateinit var rulesViewGroup: View

    /**
     * One adapter per card tier, each created with a different boolean flag. Each adapter keeps
     * its own highlighted item, and the click handlers clear the other adapter's highlight so that
     * only one card looks selected.
     */
    val vipCardAdapter by lazy { RechargeVipsCardAdapter(false) }
    val svipCardAdapter by lazy { RechargeVipsCardAdapter(true) }
    private val rulesAdapter by lazy { RechargeRulesAdapter() }

    override fun getLayoutResId() = R.layout.fragment_recharge_vips_card

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        vipCardTitleView = view.findViewById(R.id.vipCardTitleView)
        svipCardTitleView = view.findViewById(R.id.svipCardTitleView)
        vipCardDescView = view.findViewById(R.id.vipCardDescView)
        svipCardDescView = view.findViewById(R.id.svipCardDescView)
        vipCardRecyclerView = view.findViewById(R.id.vipCardRecyclerView)
        svipCardRecyclerView = view.findViewById(R.id.svipCardRecyclerView)
        rulesRecyclerView = view.findViewById(R.id.rulesRecyclerView)
        payHelpHintView = view.findViewById(R.id.payHelpHintView)

        stateView = view.findViewById(R.id.stateView)
        payTypeGroupView = view.findViewById(R.id.payTypeGroupView)
        headView = view.findViewById(R.id.headView)
        headFrameView = view.findViewById(R.id.headFrameView)
        usernameView = view.findViewById(R.id.usernameView)
        userGroupView = view.findViewById(R.id.userGroupView)
        cardStatusView = view.findViewById(R.id.cardStatusView)
        rulesViewGroup = view.findViewById(R.id.rulesViewGroup)

        // 标题文字末尾追加一个空格
        vipCardTitleView.text = "${vipCardTitleView.text} "
        svipCardTitleView.text = "${svipCardTitleView.text} "
        // Titles stay hidden until bindCardLists finds items for their list.
        vipCardTitleView.visibility = View.GONE
        svipCardTitleView.visibility = View.GONE

        // 初始化会员卡列表
        vipCardAdapter.setOnItemClickListener { adapter, view, position ->
            val item = vipCardAdapter.getItem(position) ?: return@setOnItemClickListener
            // Picking a regular card highlights it and shows its tip, then clears the super list's
            // highlight and tip, so at most one card is selected across both lists.
            vipCardAdapter.setSelectedItem(item)
            vipCardDescView.visibility = View.VISIBLE
            vipCardDescView.text = item.tip

            svipCardAdapter.setSelectedItem(null)

            svipCardDescView.visibility = View.GONE

            selectedItem = item
            selectedCardType = 0
            updatePayButtonState()

            // Only regular-card taps report to SensorsDataHelper; taps in both lists report the
            // price through ReportManager.
            SensorsDataHelper.reportCDClick(item.cdTrackPosition)
            ReportManager.clickRechargeItem(item.needMoney.toString())
        }

        // 初始化超级会员卡列表
        svipCardAdapter.setOnItemClickListener { adapter, view, position ->
            val item = svipCardAdapter.getItem(position) ?: return@setOnItemClickListener
            // Mirror of the regular-card handler: the regular highlight and tip are cleared before
            // the super card is highlighted.
            vipCardAdapter.setSelectedItem(null)

            vipCardDescView.visibility = View.GONE
            svipCardAdapter.setSelectedItem(item)
            svipCardDescView.visibility = View.VISIBLE
            svipCardDescView.text = item.tip

            selectedItem = item
            selectedCardType = 1
            updatePayButtonState()

            ReportManager.clickRechargeItem(item.needMoney.toString())
        }

        // One decoration instance is shared by both lists. It adds a 10 dp left gap before every
        // card except the first, so three cards get offsets of 0, 10 dp and 10 dp.
        val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // 卡片之间的水平间距
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = DisplayUtil.dp2pxInt(view.context, 10f)
                }
            }
        }
        vipCardRecyclerView.addItemDecoration(itemDecoration)
        vipCardRecyclerView.layoutManager =
            LinearLayoutManager(vipCardRecyclerView.context, RecyclerView.HORIZONTAL, false)
        vipCardRecyclerView.adapter = vipCardAdapter

        svipCardRecyclerView.addItemDecoration(itemDecoration)
        svipCardRecyclerView.layoutManager =
            LinearLayoutManager(svipCardRecyclerView.context, RecyclerView.HORIZONTAL, false)
        svipCardRecyclerView.adapter = svipCardAdapter

        // Unlike the card lists, no layout manager is assigned to the rules list in code.
        rulesRecyclerView.adapter = rulesAdapter

        // The help hint string is parsed as HTML. Its images go through HtmlImageGetter, and its
        // links go through LinkClickHandler, which passes the link id to
        // AppBizUtils.onServiceItemClick.
        val rechargeHint = resources.getString(com.tormelin.ereader.core.R.string.pay_help_hint)
        val htmlGetter = HtmlImageGetter(LinkClickHandler())
        val htmlSpanned = Html.fromHtml(rechargeHint, null, htmlGetter)
        payHelpHintView.text = htmlSpanned
        payHelpHintView.isFocusable = false
        // LinkMovementMethod is what makes the parsed link spans respond to taps.
        payHelpHintView.movementMethod = LinkMovementMethod.getInstance()


        // The loading state stays until the first card-page result arrives, whatever kind of
        // result it is.
        stateView.setViewState(MultiStateView.ViewState.LOADING)

        // The calls run in a chain: the config request, then the card-page request from the config
        // observer, then binding from the page observer.
        observeViewModel()
        viewModel.requestPayConfig()
    }

    private fun observeViewModel() {
        // 监听用户信息变化
        viewModel.userObservable.observe(this) { user ->
            if (user == null) return@observe
            // Null users return early above, so the header keeps whatever was last bound.
            bindUserInfo(user)
        }
        // The pay configuration asked for at the start: then the tab's card lists load.
        viewModel.requestPayConfigObservable.observe(viewLifecycleOwner) { viewModel.getRechargeVipsCardItemList() }
        // 监听列表结果
        viewModel.vipsCardItemListPageObservable.observe(viewLifecycleOwner) { pageResult ->
            stateView.setViewState(MultiStateView.ViewState.CONTENT)
            // Every result, Loading included, first switches to the content state. An error shows
            // its message as a toast only when the message is not blank, and a null success
            // payload switches to the empty state.
            when (pageResult) {
                is ViewResult.Loading -> {
                }

                is ViewResult.Error -> {
                    val msg = pageResult.exception?.message
                    if (!msg.isNullOrBlank()) {
                        ToastUtil.showToast(context, msg)
                    }
                }

                is ViewResult.Success -> {
                    if (pageResult.data != null) {
                        // The page is stored before binding because updatePayButtonState, called
                        // from bindCardLists, reads it for the buy flags.
                        itemListPage = pageResult.data
                        bindUserVipInfo(itemListPage?.userVipInfo!!)
                        bindCardLists(itemListPage?.vipItems!!, itemListPage?.svipItems!!)
                        showRules(itemListPage?.ruleList)
                        // The pay type and button listener are set again on each successful load.
                        initPayTypeGroup()
                    } else {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY)
                    }
                }
            }
        }
    }

    private fun bindUserInfo(user: User) {
        // head
        headView.let {
            // The avatar loads asynchronously through Coil; the default head image shows while
            // loading, on failure and when the URL is null.
            val request = ImageRequest.Builder(it.context)
                .data(user.headImgUrl)
                .target(it)
                .apply {
                    placeholder(R.drawable.default_user_head)
                    error(R.drawable.default_user_head)
                    fallback(R.drawable.default_user_head)
                }
                .build()
            Coil.imageLoader(it.context).enqueue(request)
        }
        val headFrameUrl = user.headFrameUrl
        // Without a frame URL the avatar gets a 1 dp border and the frame view is hidden; with
        // one, the border is 0 and the frame image is loaded into the frame view.
        if (headFrameUrl.isNullOrBlank()) {
            headView.borderWidth =
                DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 1f)
            headFrameView.visibility = View.GONE
        } else {
            headView.borderWidth = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 0f)
            headFrameView.visibility = View.VISIBLE
            headFrameView.let {
                val request = ImageRequest.Builder(it.context)
                    .data(headFrameUrl)
                    .target(it)
                    .build()
                Coil.imageLoader(it.context).enqueue(request)
            }
        }

        // username
        usernameView.text = user.nickname
    }

    private fun showRules(ruleList: ArrayList<RechargeRule>?) {
        // A null or empty rule list hides the whole rules section instead of showing an empty
        // list.
        if (ruleList.isNullOrEmpty()) {
            rulesViewGroup.visibility = View.GONE
        } else {
            rulesViewGroup.visibility = View.VISIBLE
            rulesAdapter.setNewData(ruleList)
        }
    }

    private fun updatePayButtonState() {
        // The button is enabled only with a loaded page and a selected tier whose buy flag is set.
        // For example, selectedCardType 1 reads vipBtnInfo.canBuySvip, while -1 or a missing page
        // gives false.
        val enable = itemListPage?.let {
            when (selectedCardType) {
                0 -> it.vipBtnInfo.canBuyVip
                1 -> it.vipBtnInfo.canBuySvip
                else -> false
            }
        } ?: false
        payTypeGroupView.setPayBtnEnabled(enable)
    }

    private fun initPayTypeGroup() {
        // Pay type 3 is used for overseas Huawei builds, 2 for other overseas builds and 1 for
        // domestic builds.
        val configs = CDConfigs
        if (configs.isAbroad()) { // 海外包
            if (configs.isHuawei) {
                payTypeGroupView.setPayType(3)
            } else {
                payTypeGroupView.setPayType(2)
            }
        } else { // 国内包
            payTypeGroupView.setPayType(1)
        }

        // The listener passes the chosen pay type back to startPay.
        payTypeGroupView.setOnPayBtnClickListener(object :
            RechargePayTypeGroupView.OnPayBtnClickListener {
            override fun onPayTypeSelected(payType: Int) {
                startPay(payType)
            }
        })
    }

    private fun startPay(payType: Int) {
        // The button click is reported before the selection check, so it is counted even when
        // nothing is selected and no payment starts.
        ReportManager.clickRechargeBtn()
        val item = selectedItem ?: return
        // The request is built from the selected item's ids and price (as a string), a fixed "0"
        // and the loaded page's pay source. The hosting activity, the pay type and the view
        // model's channel and position are passed alongside it.
        PayBizManager.pay(
            activity,
            PayRequestItem(
                item.id,
                item.itemId,
                item.shopItemId,
                item.needMoney.toString(),
                item.hwItemId,
                "0",
                itemListPage?.paySource ?: "",
                item.payCustomData
            ),
            payType,
            0,
            null,
            viewModel.channel,
            viewModel.position
        )
    }

    /**
     * A nested class without inner, so it holds no reference to the fragment; it only forwards the
     * link id.
     */
    class LinkClickHandler : OnLinkClickListener {
        override fun onItemClick(widget: View?, linkId: Int) {
            AppBizUtils.onServiceItemClick(linkId)
        }

    }

    /**
     * Besides filling the lists, this method rewrites the selection state and the pay button, so
     * it relies on itemListPage being set first.
     */
    fun bindCardLists(
        vipItems: ArrayList<RechargeVipCardItem>,
        svipItems: ArrayList<RechargeVipCardItem>
    ) {
        // With both lists empty everything is hidden and the selection is cleared.
        if (vipItems.isEmpty() && svipItems.isEmpty()) {
            vipCardTitleView.visibility = View.GONE
            vipCardRecyclerView.visibility = View.GONE
            vipCardDescView.visibility = View.GONE
            svipCardTitleView.visibility = View.GONE
            svipCardRecyclerView.visibility = View.GONE
            svipCardDescView.visibility = View.GONE
            selectedItem = null
            selectedCardType = -1
            updatePayButtonState()
            return
        }

        // Each tier is hidden or filled on its own. A hidden tier's description is hidden too,
        // while a shown tier's description is set by the default selection below.
        if (vipItems.isEmpty()) {
            vipCardTitleView.visibility = View.GONE
            vipCardRecyclerView.visibility = View.GONE
            vipCardDescView.visibility = View.GONE
        } else {
            vipCardTitleView.visibility = View.VISIBLE
            vipCardRecyclerView.visibility = View.VISIBLE
            vipCardAdapter.setNewData(vipItems)
        }

        if (svipItems.isEmpty()) {
            svipCardTitleView.visibility = View.GONE
            svipCardRecyclerView.visibility = View.GONE
            svipCardDescView.visibility = View.GONE
        } else {
            svipCardTitleView.visibility = View.VISIBLE
            svipCardRecyclerView.visibility = View.VISIBLE
            svipCardAdapter.setNewData(svipItems)
        }
        // Default selection prefers the first regular card, falling back to the first super card;
        // with both lists empty the earlier return has already cleared the selection.
        if (vipItems.isNotEmpty()) {
            // For example, with two regular and three super cards the first regular card is
            // selected and its tip shown; with no regular cards and two super cards, the first
            // super card is selected.
            val firstItem = vipItems[0]
            selectedItem = firstItem
            selectedCardType = 0

            vipCardAdapter.setSelectedItem(firstItem)
            vipCardDescView.visibility = View.VISIBLE
            svipCardDescView.visibility = View.GONE
            vipCardDescView.text = firstItem.tip
        } else if (svipItems.isNotEmpty()) {
            val firstItem = svipItems[0]
            selectedItem = firstItem
            selectedCardType = 1

            svipCardAdapter.setSelectedItem(firstItem)
            vipCardDescView.visibility = View.GONE
            svipCardDescView.visibility = View.VISIBLE
            svipCardDescView.text = firstItem.tip
        } else {
            selectedItem = null
            selectedCardType = -1
        }
        updatePayButtonState()
    }

    fun bindUserVipInfo(userVipInfo: RechargeUserVipInfo) {
        // Tapping the user header opens the membership activity whether or not the user is a
        // member.
        userGroupView.setOnClickListener {
            VipsMembershipActivity.startVipsMembershipActivity(activity)
        }
        val cardStatus: String?
        if (userVipInfo.isVipOrSvip) {
            // Members get the member background, the member text color and a tip icon beside the
            // name. The status icon is reset here so that only an svip end date sets one below.
            userGroupView.setBackgroundResource(R.drawable.recharge_vips_card_user_vip_bg)
            usernameView.setTextColor(Color.parseColor("#502b13"))
            usernameView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.recharge_user_card_vip_tip_icon,
                0
            )
            cardStatusView.setTextColor(Color.parseColor("#502b13"))
            cardStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

            // End dates are joined with " | " when both exist, giving "vipDate | svipDate". An
            // svip date alone appears without the separator. The super-card icon is added only
            // when an svip end date is present.
            cardStatus = buildString {
                if (!userVipInfo.vipEndDate.isNullOrBlank()) {
                    append(AppBizUtils.formatUtcDateTimeLegacy(userVipInfo.vipEndDate, false))
                }
                if (!userVipInfo.svipEndDate.isNullOrBlank()) {
                    if (!this.isBlank()) {
                        append(" | ")
                    }
                    append(AppBizUtils.formatUtcDateTimeLegacy(userVipInfo.svipEndDate, false))
                    cardStatusView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.recharge_user_card_svip_icon,
                        0
                    )
                }
            }
        } else {
            // Non-members get the plain background, another text color, an arrow beside the name
            // and the page's no-VIP remark as their status.
            userGroupView.setBackgroundResource(R.drawable.recharge_vips_card_user_not_vip_bg)
            usernameView.setTextColor(Color.parseColor("#666666"))
            usernameView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.recharge_user_card_username_right_arrow,
                0
            )
            cardStatusView.setTextColor(Color.parseColor("#666666"))
            cardStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            cardStatus = userVipInfo.noVipRemark
        }
        // The status is empty for a member with no end dates, and null when a non-member's remark
        // is null.
        cardStatusView.text = cardStatus
    }

}
