/*
 * Renders the signed-in user's account screen and routes taps on it to other screens, web pages
 * and actions. doOnViewCreated looks up every view, points each clickable view at onClick, sets
 * default visibility and then starts the observers. Each user value from UserCenterViewModel is
 * stored in the user field and drawn by bindUserInfo. Values from MainActivityViewModel toggle the
 * invite rows and the tip badges. onResume and onPause set the shared isResumed flag, and that
 * flag gates both card exposure reports and the main-thread loop that advances the card pager
 * every 5 seconds.
 */
package com.tormelin.ereader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2

import com.tormelin.app.ereader.R
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.ereader.base.BaseBizFragment
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserMyInfo
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.activity.AboutActivity
import com.tormelin.ereader.ui.activity.BindEmailActivity
import com.tormelin.ereader.ui.activity.BindPhoneActivity
import com.tormelin.ereader.ui.activity.ChangeLanguageActivity
import com.tormelin.ereader.ui.activity.ProfileActivity
import com.tormelin.ereader.ui.activity.PurchaseRecordActivity
import com.tormelin.ereader.ui.activity.SettingsActivity
import com.tormelin.ereader.ui.adapter.UserCardAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.MainActivityViewModel
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.web.HtmlFontCTagHandler
import com.tormelin.ereader.web.OnSpanClickListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zhpan.bannerview.indicator.DrawableIndicator

import de.hdodenhof.circleimageview.CircleImageView

/**
 * 个人主页
 */
class UserCenterFragment : BaseBizFragment(), View.OnClickListener {

    /**
     * Last user received from userObservable. bindUserInfo draws from it and onClick reads its
     * vipInfo and svipInfo, so both see the same snapshot until the next emission.
     */
    private var user = User()
    /**
     * Last non-null value from getMyInfoLiveData. onClick reads its invite links again, so a tap
     * opens the link that is current at tap time.
     */
    private var myInfo = UserMyInfo()
    /**
     * Set to true in startAutoScroll and to false in stopAutoScroll. While it is false, card
     * exposure is not reported and the auto-scroll runnable stops re-posting itself.
     */
    private var isResumed = false
    /**
     * Created on first access. The first access happens in doOnViewCreated, when the card listener
     * or observeViewModels runs.
     */
    private val userCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    /**
     * Supplies the language tip, myInfo and invite tip streams, and receives the tip-click
     * notifications.
     */
    private val mainActivityViewModel by lazy {
        getActivityViewModel(MainActivityViewModel::class.java)
    }

    /**
     * A single adapter held by the fragment, not by the view. onDestroyView detaches it from the
     * pager and clears its listener.
     */
    private val cardAdapter by lazy {
        UserCardAdapter()
    }

    /**
     * Every lateinit view below is assigned in doOnViewCreated. Any access before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userCenterRootView: NestedScrollView
    private lateinit var vipInfoView: LinearLayout
    private lateinit var dailyCoinsBundleView: LinearLayout

    private lateinit var userCardGroupView: View
    private lateinit var userCardViewPager: ViewPager2
    private lateinit var userCardIndicatorView: DrawableIndicator


    private lateinit var inviteFriendContainer: LinearLayout
    private lateinit var inviteFriendContainerDivider: View
    private lateinit var inviteCodeContainer: LinearLayout
    private lateinit var inviteCodeContainerDivider: View
    private lateinit var myCardBagContainer: LinearLayout
    private lateinit var purchaseRecordContainer: LinearLayout
    private lateinit var bindPhoneContainerDivider: View
    private lateinit var bindPhoneContainer: LinearLayout
    private lateinit var bindEmailContainerDivider: View
    private lateinit var bindEmailContainer: LinearLayout
    private lateinit var changeLanguageContainerDivider: View
    private lateinit var changeLanguageContainer: LinearLayout
    private lateinit var settingsContainer: LinearLayout
    private lateinit var contactServiceContainer: LinearLayout
    private lateinit var helpCenterContainer: LinearLayout
    private lateinit var aboutContainer: LinearLayout

    private lateinit var userInfoPlaceholderView: View
    private lateinit var headView: CircleImageView
    private lateinit var headFrameView: ImageView

    private lateinit var nicknameView: TextView
    private lateinit var accountView: TextView
    private lateinit var svipTextView: TextView

    private lateinit var vipInfoLeftTitleView: TextView
    private lateinit var vipInfoDatetimeView: TextView
    private lateinit var vipInfoRightTitleView: TextView

    private lateinit var dailyCoinsBundleLeftTitleView: TextView
    private lateinit var dailyCoinsBundleRightTitleView: TextView

    private lateinit var inviteFriendTipView: TextView
    private lateinit var bindPhoneStatusView: TextView
    private lateinit var bindEmailStatusView: TextView
    private lateinit var changeLanguageTipView: View

    private lateinit var contactView: TextView
    private lateinit var appVersionView: TextView

    private lateinit var moneyValueView: TextView
    private lateinit var giftMoneyValueView: TextView

    private lateinit var moneyHintView: TextView
    private lateinit var giftMoneyHintView: TextView

    private lateinit var rechargeBtn: TextView
    private lateinit var newPeopleRechargeBtn: TextView

    /**
     * Bound to the main looper, so the auto-scroll runnable touches the pager on the UI thread.
     * stopAutoScroll removes any pending post.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        fun newInstance(): UserCenterFragment = UserCenterFragment()
    }

    /**
     * The view lookups in doOnViewCreated depend on this layout containing every id they ask for.
     */
    override fun getLayoutResId(): Int = R.layout.fragment_user_center

    /**
     * All lookups finish before the listeners, the insets handler and the pager setup use the
     * views. observeViewModels runs last, so a LiveData value that is delivered at once finds
     * every view bound.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        userCenterRootView = view.findViewById(R.id.userCenterRootView)
        vipInfoView = view.findViewById(R.id.vipInfoView)
        dailyCoinsBundleView = view.findViewById(R.id.dailyCoinsBundleView)
        userCardGroupView = view.findViewById(R.id.userCardGroupView)
        userCardViewPager = view.findViewById(R.id.userCardViewPager)
        userCardIndicatorView = view.findViewById(R.id.userCardIndicatorView)

        inviteFriendContainer = view.findViewById(R.id.inviteFriendContainer)
        inviteFriendContainerDivider = view.findViewById(R.id.inviteFriendContainerDivider)

        inviteCodeContainer = view.findViewById(R.id.inviteCodeContainer)
        inviteCodeContainerDivider = view.findViewById(R.id.inviteCodeContainerDivider)

        myCardBagContainer = view.findViewById(R.id.myCardBagContainer)
        purchaseRecordContainer = view.findViewById(R.id.purchaseRecordContainer)
        bindPhoneContainerDivider = view.findViewById(R.id.bindPhoneContainerDivider)
        bindPhoneContainer = view.findViewById(R.id.bindPhoneContainer)
        bindEmailContainerDivider = view.findViewById(R.id.bindEmailContainerDivider)
        bindEmailContainer = view.findViewById(R.id.bindEmailContainer)
        changeLanguageContainerDivider = view.findViewById(R.id.changeLanguageContainerDivider)
        changeLanguageContainer = view.findViewById(R.id.changeLanguageContainer)
        settingsContainer = view.findViewById(R.id.settingsContainer)
        contactServiceContainer = view.findViewById(R.id.contactServiceContainer)
        helpCenterContainer = view.findViewById(R.id.helpCenterContainer)
        aboutContainer = view.findViewById(R.id.aboutContainer)

        userInfoPlaceholderView = view.findViewById(R.id.userInfoPlaceholderView)
        headView = view.findViewById(R.id.headView)
        headFrameView = view.findViewById(R.id.headFrameView)

        nicknameView = view.findViewById(R.id.nicknameView)
        accountView = view.findViewById(R.id.accountView)
        svipTextView = view.findViewById(R.id.svipTextView)

        vipInfoLeftTitleView = view.findViewById(R.id.vipInfoLeftTitleView)
        vipInfoDatetimeView = view.findViewById(R.id.vipInfoDatetimeView)
        vipInfoRightTitleView = view.findViewById(R.id.vipInfoRightTitleView)

        dailyCoinsBundleLeftTitleView = view.findViewById(R.id.dailyCoinsBundleLeftTitleView)
        dailyCoinsBundleRightTitleView = view.findViewById(R.id.dailyCoinsBundleRightTitleView)

        inviteFriendTipView = view.findViewById(R.id.inviteFriendTipView)
        bindPhoneStatusView = view.findViewById(R.id.bindPhoneStatusView)
        bindEmailStatusView = view.findViewById(R.id.bindEmailStatusView)
        changeLanguageTipView = view.findViewById(R.id.changeLanguageTipView)
        contactView = view.findViewById(R.id.contactView)
        appVersionView = view.findViewById(R.id.appVersionView)

        moneyValueView = view.findViewById(R.id.moneyValueView)
        giftMoneyValueView = view.findViewById(R.id.giftMoneyValueView)

        moneyHintView = view.findViewById(R.id.moneyHintView)
        giftMoneyHintView = view.findViewById(R.id.giftMoneyHintView)
        rechargeBtn = view.findViewById(R.id.rechargeBtn)
        newPeopleRechargeBtn = view.findViewById(R.id.newPeopleRechargeBtn)

        // Posts the hide event on every scroll offset change, not just once per gesture. Any
        // subscriber therefore receives repeated events while the user drags.
        userCenterRootView.setOnScrollChangeListener { _, _, _, _, _ ->
            LiveEventBus.get<Unit>("hideUserActivityAdFloatView").post(Unit)
        }

        // Every clickable view registers the fragment itself, so all taps go through the single
        // when block in onClick.
        headView.setOnClickListener(this)

        giftMoneyValueView.setOnClickListener(this)
        giftMoneyHintView.setOnClickListener(this)

        rechargeBtn.setOnClickListener(this)
        newPeopleRechargeBtn.setOnClickListener(this)

        vipInfoView.setOnClickListener(this)
        dailyCoinsBundleView.setOnClickListener(this)

        inviteFriendContainer.setOnClickListener(this)
        inviteCodeContainer.setOnClickListener(this)
        myCardBagContainer.setOnClickListener(this)
        purchaseRecordContainer.setOnClickListener(this)
        bindPhoneContainer.setOnClickListener(this)
        bindEmailContainer.setOnClickListener(this)
        contactServiceContainer.setOnClickListener(this)
        helpCenterContainer.setOnClickListener(this)
        aboutContainer.setOnClickListener(this)

        changeLanguageContainer.setOnClickListener(this)
        settingsContainer.setOnClickListener(this)
        svipTextView.setOnClickListener(this)

        // Defaults until the first user arrives. bindUserInfo then picks between the two buttons
        // from user.showNewPeople.
        rechargeBtn.visibility = View.VISIBLE
        newPeopleRechargeBtn.visibility = View.GONE

        // 海外版绑定邮箱，国内版绑定手机
        if (CDConfigs.isAbroad()) {
            // Only one of the two binding rows, with its divider, is shown. The hidden row can
            // never reach its onClick branch.
            bindPhoneContainer.visibility = View.GONE
            bindPhoneContainerDivider.visibility = View.GONE
            bindEmailContainer.visibility = View.VISIBLE
            bindEmailContainerDivider.visibility = View.VISIBLE
        } else {
            bindPhoneContainer.visibility = View.VISIBLE
            bindPhoneContainerDivider.visibility = View.VISIBLE
            bindEmailContainer.visibility = View.GONE
            bindEmailContainerDivider.visibility = View.GONE
        }

        // Hidden by default. bindUserInfo shows the row and its divider only when
        // user.showChangeLanguage equals 1.
        changeLanguageContainerDivider.visibility = View.GONE
        changeLanguageContainer.visibility = View.GONE

        // The HTML in this string resource has to tag its clickable parts so that
        // HtmlFontCTagHandler reports span ids 1 to 4.
        val contactText = resources.getString(R.string.user_center_help_hint)

        // Span id 1 dials the service phone, and ids 2 to 4 copy the QQ group, WeChat or email
        // value to the clipboard. Any other id does nothing.
        val spannedContent = Html.fromHtml(contactText, null, HtmlFontCTagHandler(object : OnSpanClickListener {
            override fun onSpanClick(v: View, id: Int) {
                when (id) {
                    1 -> AppBizUtils.dialPhoneNumber(
                        v.context,
                        CDApplication.appContext.getString(R.string.user_service_phone)
                    )
                    2 -> AppBizUtils.copyToClipboard(
                        v.context,
                        CDApplication.appContext.getString(R.string.user_service_qq_group)
                    )
                    3 -> AppBizUtils.copyToClipboard(
                        v.context,
                        CDApplication.appContext.getString(R.string.user_service_wechat)
                    )
                    4 -> AppBizUtils.copyToClipboard(
                        v.context,
                        CDApplication.appContext.getString(R.string.user_service_email)
                    )
                }
            }
        }))

        // The spanned text replaces the raw resource string, so the tag handler's clickable spans
        // are attached to this TextView.
        contactView.text = spannedContent

        contactView.isFocusable = false
        // Without LinkMovementMethod the TextView would not pass touches to the clickable spans,
        // and onSpanClick would never fire.
        contactView.movementMethod = LinkMovementMethod.getInstance()

        // Fills the version row once, using the versionName that AppUtil reads from the current
        // context.
        appVersionView.text = AppBizUtils.getFormattedString(
            CDApplication.appContext, R.string.app_version_prefix, AppUtil.getVersionName(requireContext())
        )

        // 获取顶部安全区域高度并应用到UI
        userCenterRootView.doOnApplyWindowInsets { insets, initialPadding, initialMargin ->
            val safeInsets = insets.getTopSafeInsets()
            // Runs each time insets are dispatched, so the placeholder height follows the current
            // top safe inset, for example 0 without a cutout. The !! throws if the placeholder has
            // no layout params yet.
            val layoutParams = userInfoPlaceholderView.layoutParams!!
            layoutParams.height = safeInsets.top
            userInfoPlaceholderView.layoutParams = layoutParams
        }

        // A card countdown reaching zero triggers refreshLogin, and a card action string opens
        // through NdActionUtil with the host activity.
        cardAdapter.listener = object : UserCardAdapter.AdapterListener {
            override fun onNdAction(ndAction: String) {
                NdActionUtil.openAction(activity, ndAction)
            }

            override fun onCountdownFinished() {
                userCenterViewModel.refreshLogin()
            }
        }

        // 周期卡的轮播pager
        userCardViewPager.apply {
            // Keeps one page on each side laid out, so the animated one-page step from the
            // auto-scroll runnable has its neighbour ready.
            offscreenPageLimit = 1
            adapter = cardAdapter
            // The pager reports adapter positions. Each callback maps them through toRealPosition
            // before forwarding to the indicator, and skips the indicator when there are no real
            // cards.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    if (cardAdapter.getRealCount() > 0) {
                        userCardIndicatorView.onPageScrollStateChanged(state)
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    if (cardAdapter.getRealCount() > 0) {
                        userCardIndicatorView.onPageScrolled(
                            cardAdapter.toRealPosition(position),
                            positionOffset,
                            positionOffsetPixels,
                        )
                    }
                }

                override fun onPageSelected(position: Int) {
                    if (cardAdapter.getRealCount() > 0) {
                        userCardIndicatorView.onPageSelected(cardAdapter.toRealPosition(position))
                    }
                    // The exposure report is sent only while the fragment is resumed. This keeps
                    // page changes made during setup, or while the screen is paused, from counting
                    // as views. The reported key comes from the selected card.
                    val cardInfo = cardAdapter.getItem(position)
                    // A card without newCardInfo, or with needExpose false, sends nothing. A
                    // matching card sends its costKey as a one-element list.
                    cardInfo?.newCardInfo?.let { newCardInfo ->
                        if (newCardInfo.needExpose && isResumed) {
                            userCenterViewModel.exposeRechargeCoinItemList(arrayListOf(newCardInfo.costKey))
                        }
                    }
                }
            })
        }
        // 轮播圆点指示器
        userCardIndicatorView.apply {
            // Sizes are converted from dp. The two dot sizes passed are 3dp and 6dp, separated by
            // a 2dp gap.
            val padding = 6.dp
            val paddingHor = 3.dp
            setIndicatorGap(2.dp)
            setIndicatorDrawable(R.drawable.user_card_indicator_normal, R.drawable.user_card_indicator_selected)
            setIndicatorSize(paddingHor, paddingHor, padding, paddingHor)
            // The page count is read from the adapter at setup time. bindUserInfo sets it again
            // after each card list update.
            mIndicatorOptions.pageSize = cardAdapter.getRealCount()
            notifyDataChanged()
        }
        observeViewModels()
    }

    /**
     * Registers every observer once per view creation. The logoff event resets the scroll
     * position, and a rechargeSuccess event whose extension parameter is
     * rechargeExtParamCoinBundle asks the view model to check the benefits packet.
     */
    private fun observeViewModels() {
        // 退出登录
        LiveEventBus.get<Any>("userLogoffSuccess").observe(this@UserCenterFragment) {
            // Returns the scroll view to the top, so the next account starts at the header.
            userCenterRootView.scrollTo(0, 0)
        }

        // 充值成功
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java)
            .observe(this@UserCenterFragment) { rechargeResult ->
                if (rechargeResult.rechargeExtParam == "rechargeExtParamCoinBundle") {
                    // 日金币充值的效果
                    userCenterViewModel.checkUserCenterBenefitsPacket()
                }
            }

        // A null emission is ignored and the previous user and UI stay as they are.
        userCenterViewModel.userObservable.observe(this) { newUser ->
            newUser?.let {
                user = newUser
                bindUserInfo()
            }
        }

        // The emitted value is not used. Any costKeys change only triggers refreshLogin.
        userCenterViewModel.costKeys.observe(viewLifecycleOwner) {
            userCenterViewModel.refreshLogin()
        }

        // A null value counts as false, so the badge is hidden.
        mainActivityViewModel.getChangeLanguageTip().observe(this) {
            if (it == true) {
                changeLanguageTipView.visibility = View.VISIBLE
            } else {
                changeLanguageTipView.visibility = View.GONE
            }
        }

        // A null value leaves both myInfo and the rows as they were. A blank link hides that row
        // together with its divider.
        mainActivityViewModel.getMyInfoLiveData().observe(this) { myInfoValue ->
            myInfo = myInfoValue ?: return@observe
            if (!myInfo.inviteFriendsLink.isNullOrBlank()) {
                inviteFriendContainer.visibility = View.VISIBLE
                inviteFriendContainerDivider.visibility = View.VISIBLE

                // Two sources write this badge: showNewTip here and getInviteFriendTip below.
                // Whichever emits last decides what the user sees.
                if (myInfo.showNewTip) {
                    inviteFriendTipView.visibility = View.VISIBLE
                } else {
                    inviteFriendTipView.visibility = View.GONE
                }
            } else {
                inviteFriendContainer.visibility = View.GONE
                inviteFriendContainerDivider.visibility = View.GONE
            }

            if (!myInfo.inviteFriendsCodeLink.isNullOrBlank()) {
                inviteCodeContainer.visibility = View.VISIBLE
                inviteCodeContainerDivider.visibility = View.VISIBLE
            } else {
                inviteCodeContainer.visibility = View.GONE
                inviteCodeContainerDivider.visibility = View.GONE
            }
        }

        // Tapping the invite row while this badge is visible calls changeInviteFriendClick.
        mainActivityViewModel.getInviteFriendTip().observe(this) {
            if (it == true) {
                inviteFriendTipView.visibility = View.VISIBLE
            } else {
                inviteFriendTipView.visibility = View.GONE
            }
        }
    }

    /**
     * Draws only from the user field and has no other inputs. Every branch sets visibility both
     * ways, so calling it again with a new user leaves no stale rows visible.
     */
    fun bindUserInfo() {
        headView.loadImage(user.headImgUrl, R.drawable.default_user_head)

        // A null URL and a blank URL both hide the frame.
        if (user.headFrameUrl?.isNotBlank() == true) {
            headFrameView.visibility = View.VISIBLE
            headFrameView.loadImage(user.headFrameUrl)
        } else {
            headFrameView.visibility = View.GONE
        }

        nicknameView.text = user.nickname
        accountView.text =
            AppBizUtils.getFormattedString(CDApplication.appContext, R.string.account_prefix, user.account)

        // Balances are shown with toString and have no formatting.
        moneyValueView.text = user.money.toString()
        giftMoneyValueView.text = user.giftMoney.toString()

        // 控制新人充值显示
        if (user.showNewPeople) {
            // Exactly one of the two recharge buttons is visible, and both open the same recharge
            // flow in onClick.
            rechargeBtn.visibility = View.GONE
            newPeopleRechargeBtn.visibility = View.VISIBLE
        } else {
            rechargeBtn.visibility = View.VISIBLE
            newPeopleRechargeBtn.visibility = View.GONE
        }

        // Three cases decide the card area. A coin-shop-B user with cards sees only the pager.
        // Without a VIP URL all three views are hidden. Otherwise either the daily coins bundle or
        // the VIP view is shown.
        val cardModuleList = user.cardModuleList

        // Both conditions are required. A coin-shop-B user with a null or empty card list falls
        // through to the VIP URL checks below.
        if (user.isCoinShopBUser && !cardModuleList.isNullOrEmpty()) {
            // 金币商店B类型的
            // 隐藏VIP卡
            vipInfoView.visibility = View.GONE
            dailyCoinsBundleView.visibility = View.GONE
            userCardGroupView.visibility = View.VISIBLE
            cardAdapter.setCardList(user.cardModuleList)

            // 定位到中间且对齐第一张卡的位置，这样用户可以向两端滚动
            if (user.cardModuleList.size > 1) {
                // Starts at a multiple of the list size well away from index 0. With 4 cards,
                // 1073741823 % 4 is 3, which gives 1073741820. Lists with one card keep their
                // current position.
                userCardViewPager.setCurrentItem(1073741823 - 1073741823 % user.cardModuleList.size, false)
            }

            // Keeps the dot count in step with the list that was just set.
            userCardIndicatorView.apply {
                mIndicatorOptions.pageSize = cardAdapter.getRealCount()
                notifyDataChanged()
            }
        } else if (user.vipInfo.url.isNullOrBlank()) {
            // A blank or null VIP URL hides the whole card area.
            userCardGroupView.visibility = View.GONE
            vipInfoView.visibility = View.GONE
            dailyCoinsBundleView.visibility = View.GONE
        } else {
            userCardGroupView.visibility = View.GONE

            // Coin shop users see the daily bundle view. Its right title shows dateTimeStr when
            // that is non-blank and falls back to rightTitle otherwise.
            if (user.isCoinShopUser) {
                // 隐藏VIP卡
                vipInfoView.visibility = View.GONE
                dailyCoinsBundleView.visibility = View.VISIBLE

                dailyCoinsBundleLeftTitleView.text = user.vipInfo.leftTitle

                if (user.vipInfo.dateTimeStr.isNullOrBlank()) {
                    dailyCoinsBundleRightTitleView.text = user.vipInfo.rightTitle
                } else {
                    dailyCoinsBundleRightTitleView.text = user.vipInfo.dateTimeStr
                }
            } else {
                // For other users the VIP view shows both titles. The date line is hidden when
                // dateTimeStr is blank.
                dailyCoinsBundleView.visibility = View.GONE
                vipInfoView.visibility = View.VISIBLE

                vipInfoLeftTitleView.text = user.vipInfo.leftTitle
                vipInfoRightTitleView.text = user.vipInfo.rightTitle

                if (user.vipInfo.dateTimeStr.isNullOrBlank()) {
                    vipInfoDatetimeView.visibility = View.GONE
                } else {
                    vipInfoDatetimeView.visibility = View.VISIBLE
                    vipInfoDatetimeView.text = user.vipInfo.dateTimeStr
                }
            }
        }

        // 单独处理绑定手机与绑定邮箱信息显示的逻辑
        // 未绑定时显示Not bind，邮箱未验证时在邮箱后追加未绑定后缀
        if (user.phone.isNullOrEmpty()) {
            // A null or empty phone shows the not-bound text. Any other value is shown as it is.
            bindPhoneStatusView.text = getString(R.string.not_bind)
        } else {
            bindPhoneStatusView.text = user.phone
        }

        if (user.email.isNullOrEmpty()) {
            bindEmailStatusView.text = getString(R.string.not_bind)
        } else {
            if (user.isEmailBound) {
                bindEmailStatusView.text = user.email
            } else {
                bindEmailStatusView.text = user.email + getString(R.string.not_bind_suffix)
            }

        }

        // Only the value 1 shows the row. Every other value hides it.
        if (user.showChangeLanguage == 1) {
            changeLanguageContainerDivider.visibility = View.VISIBLE
            changeLanguageContainer.visibility = View.VISIBLE
        } else {
            changeLanguageContainerDivider.visibility = View.GONE
            changeLanguageContainer.visibility = View.GONE
        }

        // 展示SVIP的相关逻辑
        if (!user.svipInfo.expireTime.isNullOrBlank()) {
            // 有过期时间，展示过期时间
            svipTextView.visible()
            // An expiry time takes priority over the title. The time goes through
            // formatLocalizedDateTime before it is placed into the prefix string.
            svipTextView.text = AppBizUtils.getFormattedString(
                resources, R.string.user_center_svip_expire_prefix,
                AppBizUtils.formatLocalizedDateTime(user.svipInfo.expireTime, true, true, false)
            )
        } else if (!user.svipInfo.title.isNullOrBlank()) {
            // 没有过期时间，只显示标题文字
            svipTextView.visible()
            // Used only when the expiry time is blank and the title is not. If both are blank the
            // label is hidden.
            svipTextView.text = user.svipInfo.title

        } else {
            svipTextView.gone()
        }
    }

    /**
     * Does nothing for null or blank rule text. Otherwise it inflates the popup layout and shows
     * it under the tapped SVIP label.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun showSvipRulePopup(anchorView: View, svipRuleText: String?) {
        if (svipRuleText.isNullOrBlank())
            return

        val anchorLocation = IntArray(2)
        anchorView.getLocationInWindow(anchorLocation)

        val popupContentView = LayoutInflater.from(requireContext())
            .inflate(R.layout.pop_window_svip_card_view, null, false)
        // Adds 4dp above the popup content.
        popupContentView.setPadding(0, 4.dp, 0, 0)

        val popupWindow = PopupWindow(
            popupContentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        val ruleView = popupContentView.findViewById<TextView>(R.id.ruleView)
        // The background is fixed to the top-left variant and is loaded from the rule view's own
        // context.
        ruleView.background = ruleView.context.getDrawable(R.drawable.pop_window_svip_card_view_bg_top_left)
        ruleView.text = svipRuleText
        // Shifted 4dp to the left of the anchor's left edge, with no vertical offset.
        popupWindow.showAsDropDown(anchorView, (-4).dp, 0)
    }

    /**
     * Called from onResume. The first delayed scroll is scheduled only when the card group is
     * already visible with at least 2 real cards, so cards that appear later while resumed start
     * looping at the next resume.
     */
    private fun startAutoScroll() {
        isResumed = true
        mSystemBar.setStatusBarTextColorDark(false)
        userCenterViewModel.refreshLogin()
        mainActivityViewModel.popupAdCheck
        if (userCardGroupView.isVisible && cardAdapter.getRealCount() > 1) {
            handler.postDelayed(mUserCardLoopAutoScrollRunnable, 5_000)
        }

        // 刷新未读消息
        CDCustomService.fetchNewMessages()
    }

    /**
     * Called from onPause. Clearing the flag keeps a runnable that is already running from
     * re-posting itself, and removeCallbacks drops any queued post.
     */
    private fun stopAutoScroll() {
        isResumed = false
        handler.removeCallbacks(mUserCardLoopAutoScrollRunnable)
    }

    /**
     * Every view in this fragment that registers a click listener is routed through this method.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            // Both visible variants of the button start the same recharge flow.
            R.id.rechargeBtn, R.id.newPeopleRechargeBtn -> {
                PayBizManager.startRecharge(activity)
            }

            R.id.headView -> {
                ProfileActivity.start2(context)
            }

            // The gift balance and its hint open the same URL as the card bag row.
            R.id.giftMoneyValueView, R.id.giftMoneyHintView -> {
                CDWebViewActivity.startFromContext(context, AppBizUtils.getMyBackpackUrl2())
            }

            R.id.vipInfoView -> {
                if (user != null) {
                    NdActionUtil.openAction(activity, user.vipInfo.url)
                }
            }

            R.id.dailyCoinsBundleView -> {
                if (user != null) {
                    NdActionUtil.openAction(activity, user.vipInfo.url)
                }
            }

            // A visible tip notifies the view model before the link opens. A blank link still
            // clears the tip, but nothing opens.
            R.id.inviteFriendContainer -> {
                if (inviteFriendTipView.isVisible) {
                    mainActivityViewModel.changeInviteFriendClick()
                }
                if (!myInfo.inviteFriendsLink.isNullOrBlank()) {
                    NdActionUtil.openAction(activity, myInfo.inviteFriendsLink)
                }
            }

            R.id.inviteCodeContainer -> {
                if (!myInfo.inviteFriendsCodeLink.isNullOrBlank()) {
                    NdActionUtil.openAction(activity, myInfo.inviteFriendsCodeLink)
                }
            }

            R.id.myCardBagContainer -> {
                // 我的卡包
                CDWebViewActivity.startFromContext(context, AppBizUtils.getMyBackpackUrl2())
            }

            R.id.purchaseRecordContainer -> {
                PurchaseRecordActivity.start(context)
            }

            R.id.bindPhoneContainer -> {
                BindPhoneActivity.start(context)
            }

            // A non-blank action from the server config takes precedence. The local
            // BindEmailActivity is used only as the fallback.
            R.id.bindEmailContainer -> {
                val bindEmailNdAction = ServerConfigManager.serverConfig.userCenterActionBindEmail
                if (!bindEmailNdAction.isNullOrBlank()) {
                    // 使用服务器下发的action链接
                    NdActionUtil.openAction(activity, bindEmailNdAction)
                } else {
                    // 使用localAction
                    BindEmailActivity.start(context)
                }
            }

            R.id.contactServiceContainer -> {
                CDCustomService.showConversationView(requireContext())
            }

            R.id.helpCenterContainer -> {
                CDWebViewActivity.startFromContext(context, AppBizUtils.getUserHelpCenterUrl2())
            }

            R.id.aboutContainer -> {
                AboutActivity.start(context)
            }

            // Without an action, the tap shows the rule popup. That popup does nothing if the rule
            // text is also blank.
            R.id.svipTextView -> {
                if (user.svipInfo.ndAction.isNullOrBlank()) {
                    showSvipRulePopup(v, user.svipInfo.ruleText)
                } else {
                    NdActionUtil.openAction(activity, user.svipInfo.ndAction)
                }
            }

            R.id.settingsContainer -> {
                SettingsActivity.start(context)
            }

            // A visible tip reports the click first. The language screen opens in either case.
            R.id.changeLanguageContainer -> {
                if (changeLanguageTipView.isVisible) {
                    mainActivityViewModel.changeLanguageTipClick()
                }
                ChangeLanguageActivity.start(context)
            }
        }

        // Runs after every branch, including ids that match no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * The adapter outlives the view. Clearing its listener and the pager's adapter removes the
     * links between it and the destroyed views, and removing the insets listener stops any further
     * placeholder updates.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        userCenterRootView.removeOnApplyWindowInsetsListener()
        cardAdapter.listener = null
        userCardViewPager.adapter = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Paired with onPause, so the flag and the scroll loop follow the resumed state.
     */
    override fun onResume() {
        super.onResume()
        startAutoScroll()
    }

    override fun onPause() {
        super.onPause()
        stopAutoScroll()
    }

    // 轮播卡片的自动轮播
    private val mUserCardLoopAutoScrollRunnable = object : Runnable {
        // Each run advances one page with animation, for example from 1073741820 to 1073741821. It
        // schedules the next run 5 seconds later only while resumed. If the real count drops to 1
        // or fewer, the loop ends without re-posting.
        override fun run() {
            if (cardAdapter.getRealCount() > 1) {
                // 轮播到下一页
                userCardViewPager.setCurrentItem(userCardViewPager.currentItem + 1, true)
                // 重复执行自身
                if (isResumed) {
                    handler.postDelayed(this, 5_000)
                }
            }
        }
    }

}
