/*
 * Recharge-center screen that loads a shop page through CoinShopViewModel. It shows SVIP cards and
 * daily coin bundle cards in two ViewPager2 carousels, a coin list, payment methods, a coupon row,
 * a marquee and a double-coins countdown. Each page result is stored as source lists, and
 * rebuildFilteredLists derives display lists from them for the selected payment type. The update
 * methods then size, show or hide each section from those display lists, and every purchase click
 * goes to PayBizManager.pay with request code 198765, which onActivityResult answers by reloading
 * the page. Exposure reporting sends the costKeys of visible items to the view model, and
 * applyExposedKeys marks the keys it gets back so they are not reported again.
 */
package com.tormelin.ereader.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader.model.CouponItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.MarqueeMsg
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.activity.CouponActivity
import com.tormelin.ereader.ui.fragment.DailyCoinsBundleGiftDialogFragment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.ExposureHelper
import com.tormelin.ereader.util.TextViewCountDownTimer
import com.tormelin.ereader.viewmodel.CoinShopViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.web.HtmlImageGetter
import com.tormelin.ereader.web.OnLinkClickListener
import com.tormelin.ereader.widget.ObservableScrollView
import com.tormelin.ereader3.tww.R
import com.gongwen.marqueen.MarqueeView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.tormelin.ereader.base.ViewResult
import paystate.PayStateHolder
import java.util.regex.Pattern

/**
 * Implements View.OnClickListener so one onClick handles the coupon row, the three legal links and
 * the daily-bundle unfold button, dispatched by view id.
 */
class CoinShopBActivity : BaseBusActivity(), View.OnClickListener {

    companion object {

        /**
         * Opens the recharge center with source, book and target extras; doOnCreated reads "from",
         * "bookId" and "rechargeTarget" back, treating a missing string as "" and a missing target
         * as -1.
         */
        fun start(
            activity: Activity?,
            from: String?,
            bookId: String?,
            sendId: String? = "",
            rechargeTarget: Int = -1,
        ) {
            // A null activity makes the call a no-op instead of throwing.
            val context = activity ?: return
            val intent = Intent(activity, CoinShopBActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("bookId", bookId)
            intent.putExtra("sendId", sendId)
            intent.putExtra("rechargeTarget", rechargeTarget)
            context.startActivity(intent)
        }

        /**
         * Like start, but sets no "from" or "bookId" extras, so the page request made in
         * doOnCreated uses "" for both.
         */
        fun startWithSendId(
            activity: Activity?,
            sendId: String? = "",
            rechargeTarget: Int = -1,
        ) {
            val context = activity ?: return
            val intent = Intent(activity, CoinShopBActivity::class.java)
            intent.putExtra("sendId", sendId)
            intent.putExtra("rechargeTarget", rechargeTarget)
            context.startActivity(intent)
        }
    }

    // region ==页面加载上报==
    private var pageViewReported = false
    /**
     * Set at the start of doOnCreated; onResume subtracts it from the current time to report page
     * load duration once, guarded by pageViewReported.
     */
    private var startTime = 0L
    // endregion

    // region ==UI引用==
    // 活动结果启动器
    private var couponLauncher: ActivityResultLauncher<Intent>? = null
    // 列表容器
    private var coinListGroup: ViewGroup? = null
    // SVIP 卡片
    private var svipCardPager: ViewPager2? = null
    // 每日赠币
    private var dailyBundlePager: ViewPager2? = null
    // 展开按钮
    private var dailyBundleUnfoldBtn: TextView? = null
    // 每日赠币容器
    private var dailyBundleContainer: ViewGroup? = null
    // SVIP 容器
    private var svipCardContainer: ViewGroup? = null
    // 内容容器（包裹SVIP和每日赠币）
    private var subscribeGroup: ViewGroup? = null
    // Marquee
    private var marqueeView: MarqueeView<LinearLayout, MarqueeMsg>? = null
    // 滚动容器
    private var rootScrollView: ObservableScrollView? = null
    // 进度弹窗
    private var progressDialog: SimpleProgressDialog? = null
    // endregion

    // region ==业务状态==
    /** 入口/来源 */
    private var fromSource: String = ""
    /**
     * Passed with fromSource to every getCoinShopPage and checkCoinShopPage call and to each
     * PayBizManager.pay call.
     */
    private var bookId: String = ""
    /** 充值目标 */
    private var rechargeTarget: Int = -1
    /** 充值页（SVIP/每日赠币/充值列表/支付方式） */
    private var coinShopPage: CoinShopPage = CoinShopPage()
    /** 支持的支付方式 */
    private var paymentTypeList = mutableListOf<PaymentTypeInfo>()
    /** SVIP 相关*/
    private var svipCardList = mutableListOf<SVIPCardInfo>()
    /** 充值相关*/
    private var bundleCardList = mutableListOf<DailyCoinsBundleBCardInfo>()
    /**
     * Source lists (coinItemList and the three above) hold what the last page result delivered;
     * the display lists below are rebuilt from them whenever the payment type or exposure state
     * changes.
     */
    private var coinItemList = mutableListOf<CoinShopItem>()
    /**
     * Display lists are filtered for the selected payment type and are what the adapters receive;
     * they are cleared and refilled in place instead of replaced, so the adapters keep holding the
     * same list objects.
     */
    private var displayCoinItems = arrayListOf<CoinShopItem>()
    private var displayBundleCards = arrayListOf<DailyCoinsBundleBCardInfo>()
    private var displaySvipCards = arrayListOf<SVIPCardInfo>()
    // endregion

    // region ==ViewModel==
    private val coinShopViewModel: CoinShopViewModel by lazy { getViewModel(CoinShopViewModel::class.java) }
    // endregion

    // region ==适配器与分隔设置==
    private val cardSpacingPx = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 15f)
    // endregion

    val bundleCardAdapter by lazy { CoinShopBundleCardBAdapter() }

    /** 每日赠币：展开按钮可见时不展示；含 TLA 卡片时卡片更高 */
    private fun updateDailyBundleView() {
        // Works from the filtered display list, so a payment type with no affordable bundles hides
        // the whole container.
        val c = displayBundleCards
        // While the unfold button is visible the bundles stay hidden; the button click sets it
        // gone and calls this again, which then shows the pager.
        if (!c.isNullOrEmpty() && dailyBundleUnfoldBtn?.visibility != View.VISIBLE) {
            dailyBundleContainer?.visible()

            val layoutParams = dailyBundlePager?.layoutParams
            // Heights are in design dp against a 360-wide design: 161 if any card is a TLA card,
            // otherwise 152, because the page height of a ViewPager2 is fixed rather than measured
            // per card.
            if (c.any { it.isTla }) {
                layoutParams?.height = DisplayUtil.dp2pxIntInStrictDesignSize(this, 360, 161f)
                dailyBundlePager?.layoutParams = layoutParams
            } else {
                layoutParams?.height = DisplayUtil.dp2pxIntInStrictDesignSize(this, 360, 152f)
                dailyBundlePager?.layoutParams = layoutParams
            }
            bundleCardAdapter.setItems(displayBundleCards)
            // Resets the carousel to its first card after every data change, so a payment switch
            // never leaves the pager on a stale index.
            dailyBundlePager?.setCurrentItem(0)
        } else {
            dailyBundleContainer?.gone()
        }
    }
    /**
     * Created lazily on first use, which happens in doOnCreated when the listener and pager
     * adapter are set.
     */
    val svipCardAdapter by lazy { SVIPCardAdapter() }

    /**
     * Placeholder until a page with payment types arrives; bindCoinShopPage replaces it with a
     * real entry or resets it to this placeholder when the list is empty.
     */
    private var selectedPayment = PaymentTypeInfo(isUnspecified = true)
    /**
     * Local placeholder coupon; while isLocal is true, applyCouponToCoinItems leaves the items'
     * coupon fields untouched.
     */
    private var selectedCoupon = CouponItem(isLocal = true)

    /** 每日赠币收起状态 */
    private var bundleCollapsed = true

    /**
     * Views for the coupon row, payment row, coin list and double-coins countdown, filled in
     * doOnCreated; countdownTimer holds the running countdown so each new one and onDestroy can
     * cancel it.
     */
    private var couponNameView: TextView? = null
    private var couponGroupView: View? = null
    private var paymentGroup: ViewGroup? = null
    private var paymentRecyclerView: RecyclerView? = null
    private var coinRecyclerView: RecyclerView? = null
    private var doubleCoinsHintView: TextView? = null
    private var doubleCoinsCountdownView: TextView? = null
    /**
     * Only one countdown runs at a time because showDoubleCoinsCountdown cancels the previous
     * timer before creating a new one.
     */
    private var countdownTimer: TextViewCountDownTimer<TextView>? = null

    /**
     * The selectedPosition kept in this adapter is read again in bindCoinShopPage to keep the
     * user's choice across page reloads.
     */
    private val paymentAdapter by lazy { CoinShopPaymentListAdapter() }
    /**
     * Switching payment type refilters all three groups and then refreshes every section; the
     * unfold button is updated first because the bundle view and marquee read its visibility.
     */
    private fun onPaymentItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int,
    ) {
        // A position without an item is ignored, leaving the previous selection in place.
        val item = paymentAdapter.getItem(position) ?: return
        paymentAdapter.selectedPosition = position
        selectedPayment = item
        rebuildFilteredLists()
        updateUnfoldButton()
        updateSvipCardView()
        updateDailyBundleView()
        // Reapplies the current coupon because the rebuilt display list can contain different
        // items.
        applyCouponToCoinItems()
    }

    /** 将所选优惠券应用到可用的充值项 */
    private fun applyCouponToCoinItems() {
        // Reads the display list, so the coupon only ever reaches items that pass the current
        // payment filter.
        val items = displayCoinItems
        if (items.isNotEmpty()) {
            if (coinListGroup?.visibility != View.VISIBLE) {
                coinListGroup?.visibility = View.VISIBLE
            }

            // Worked case: coupon needCharge 10 with items priced 4.99 and 19.99 gives only the
            // 19.99 item the couponId; the 4.99 item gets empty coupon fields, which also clears
            // any coupon left from an earlier choice.
            if (!selectedCoupon.isLocal) {
                items.forEach {
                    if (it.canUseCoupon && !selectedCoupon.donotUse && it.price >= selectedCoupon.needCharge) {
                        it.couponId = selectedCoupon.id
                        it.couponRemark = selectedCoupon.couponRemark
                        it.couponExtIconUrl = selectedCoupon.couponExtIconUrl
                    } else {
                        it.couponId = ""
                        it.couponRemark = ""
                        it.couponExtIconUrl = ""
                    }
                }
            }
            // The list is shown or hidden here, before showDoubleCoinsCountdown runs in
            // bindCoinShopPage, which hides the countdown when this group is GONE.
            coinListAdapter.setItems(displayCoinItems)
        } else {
            coinListGroup?.visibility = View.GONE
        }
    }

    /**
     * Its click listener passes item.couponId into the payment request, so the coupon fields
     * written by applyCouponToCoinItems decide which coupon a coin purchase uses.
     */
    val coinListAdapter by lazy { CoinShopCoinBListAdapter() }

    override fun initSystemBar() {
        setupCommonSystemBar(statusBarColorInt = Color.parseColor("#f7f7f7"))
    }
    /**
     * The legacy result callback still receives the result of a PayBizManager.pay call started
     * with request code 198765.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // After any return from the payment flow the full page is fetched again, so prices,
            // cards and exposure flags reflect the new state.
            198765 -> {
                coinShopViewModel.getCoinShopPage(fromSource, bookId)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_coin_shop_b

    /**
     * Binds views, wires adapters and listeners, registers the coupon launcher, then starts
     * observing and requesting data; observation starts before the requests so the first results
     * are not missed.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        startTime = System.currentTimeMillis()

        // Missing extras become "" or -1, so later code never has to handle null source, book id
        // or target.
        fromSource = intent?.getStringExtra("from") ?: ""
        bookId = intent?.getStringExtra("bookId") ?: ""
        rechargeTarget = intent?.getIntExtra("rechargeTarget", -1) ?: -1

        // Finishing before the tracking call is harmless because the listener still holds the
        // clicked view.
        findViewById<View>(R.id.backBtn).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<TextView>(R.id.titleView).setText(com.tormelin.ereader.core.R.string.recharge_center)
        rootScrollView = findViewById(R.id.rootScrollView)
        // When the outer scroll view reports state 0 while the coin list is visible, the visible
        // items are reported, as the coin list's own idle listener does.
        rootScrollView?.setOnScrollListener(object : ObservableScrollView.OnScrollListener {
            override fun onScrollStateChanged(scrollView: ObservableScrollView?, state: Int) {
                if (state == 0 && coinRecyclerView?.visibility == View.VISIBLE) {
                    reportExposedItems()
                }
            }

            override fun onScrollChanged(
                scrollView: ObservableScrollView?,
                fromUser: Boolean,
                l: Int,
                t: Int,
                oldl: Int,
                oldt: Int
            ) {
            }
        })
        // subscribeGroup wraps both carousels and is shown when either display list has cards; the
        // two containers below are toggled separately by their own update methods.
        subscribeGroup = findViewById(R.id.subscribeGroupView)
        dailyBundleContainer = findViewById(R.id.dailyCoinsBundleViewPagerContainer)
        svipCardContainer = findViewById(R.id.svipCardViewPagerContainer)

        // The button shares the activity's onClick, where it expands the daily bundles.
        dailyBundleUnfoldBtn = findViewById<TextView>(R.id.dailyCoinsBundleUnfoldBtn).apply {
            setOnClickListener(this@CoinShopBActivity)
        }

        // Listener for the bundle cards: the card body starts a purchase, the gift area and the
        // info icon both open the gift dialog but report different click positions, and an expired
        // card countdown reloads the page.
        bundleCardAdapter.setListener(object : CoinShopBundleCardBAdapter.AdapterListener {
            override fun onItemClick(
                adapter: CoinShopBundleCardBAdapter,
                view: View,
                position: Int
            ) {
                // A stale position with no item ends the click without any report or payment.
                val item = adapter.getItem(position) ?: return
                when (view.id) {
                    R.id.rootView -> {
                        SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                        // Bundle purchases pass "0" as the coupon argument and the extra key
                        // "rechargeExtParamCoinBundle"; the item's own code was rewritten to the
                        // selected payment code by rebuildFilteredLists.
                        PayBizManager.pay(
                            this@CoinShopBActivity,
                            198765,
                            item.code,
                            PayRequestItem(
                                item.id,
                                item.itemId,
                                item.shopItemId.toString(),
                                item.price.toString(),
                                "",
                                "0",
                                coinShopPage.paySource,
                                item.payCustomData
                            ),
                            selectedPayment,
                            rechargeTarget,
                            "rechargeExtParamCoinBundle",
                            fromSource,
                            bookId
                        )
                    }
                    R.id.giftContentViewGroup -> {
                        DailyCoinsBundleGiftDialogFragment.newInstance(false, item)
                            .show(supportFragmentManager, "dailyCoinsBundleGiftDialogFragment")
                        SensorsDataHelper.reportCDClick(hashMapOf<String, Any>(
                            "position" to 40170102L,
                            "serial" to item.price
                        ))
                    }

                    R.id.illustrateIconView -> {
                        DailyCoinsBundleGiftDialogFragment.newInstance(false, item)
                            .show(supportFragmentManager, "dailyCoinsBundleGiftDialogFragment")
                        SensorsDataHelper.reportCDClick(hashMapOf<String, Any>(
                            "position" to 40170101L,
                            "serial" to item.price
                        ))
                    }
                }
            }

            // The card countdown ending means the offer changed, so the whole page is requested
            // again.
            override fun onCountdownFinished() {
                coinShopViewModel.getCoinShopPage(fromSource, bookId)
            }
        })

        // SVIP card listener: onQuestionClick starts the payment, onBuyClick shows the rule text
        // popup anchored on the tapped view, and onCardExpired reloads the page.
        svipCardAdapter.setCardClickListener(object : SVIPCardAdapter.CardClickListener {
            override fun onQuestionClick(
                adapter: SVIPCardAdapter,
                view: View,
                position: Int
            ) {
                val item = adapter.getItem(position) ?: return
                SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                // Same payment call as for bundle cards but without the extra key argument,
                // passing source and book id as named parameters.
                PayBizManager.pay(
                    this@CoinShopBActivity,
                    198765,
                    item.code,
                    PayRequestItem(
                        item.id,
                        item.itemId,
                        item.shopItemId.toString(),
                        item.price.toString(),
                        "",
                        "0",
                        coinShopPage.paySource,
                        item.payCustomData
                    ),
                    selectedPayment,
                    rechargeTarget,
                    fromPage = fromSource,
                    bookId = bookId
                )

            }

            override fun onBuyClick(adapter: SVIPCardAdapter, view: View, position: Int) {
                val info = adapter.getItem(position) ?: return
                showRulePopup(view, info.ruleText)
            }

            // An expired card triggers a full reload so the carousel never keeps showing it.
            override fun onCardExpired() {
                coinShopViewModel.getCoinShopPage(fromSource, bookId)
            }
        })

        marqueeView = findViewById(R.id.marqueeView)

        // Both carousels share this setup: children are not clipped and up to three pages on each
        // side stay laid out, so neighboring cards can be drawn beside the current one.
        svipCardPager = findViewById<ViewPager2>(R.id.svipCardViewPager).apply {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            clipChildren = false
            offscreenPageLimit = 3
        }
        svipCardPager?.adapter = svipCardAdapter

        (svipCardPager?.getChildAt(0) as RecyclerView).apply {
            // ViewPager2 keeps its pages in an internal RecyclerView as its first child; padding
            // on both sides with clipToPadding off leaves the current card inset by cardSpacingPx
            // so the neighbors peek in.
            clipToPadding = false
            clipChildren = false
            setPadding(cardSpacingPx, 0, cardSpacingPx, 0)
            addItemDecoration(SpacesItemDecoration(DisplayUtil.dp2pxInt(this@CoinShopBActivity, 15f)))
        }
        // Each newly selected SVIP page reports its own exposure and then the general exposure
        // pass, so swiping reaches cards that were off-screen before.
        svipCardPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                val info = svipCardAdapter.getItem(position)
                if (info != null) {
                    SensorsDataHelper.reportCDExposure(40170400, arrayListOf(info.cdTrackPosition))
                }
                reportExposedItems()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        dailyBundlePager = findViewById<ViewPager2>(R.id.dailyCoinsBundleViewPager).apply {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            clipChildren = false
            offscreenPageLimit = 3
        }
        dailyBundlePager?.adapter = bundleCardAdapter

        (dailyBundlePager?.getChildAt(0) as RecyclerView).apply {
            // Same inset and spacing as the SVIP carousel, so the two rows line up.
            clipToPadding = false
            clipChildren = false
            setPadding(cardSpacingPx, 0, cardSpacingPx, 0)
            addItemDecoration(SpacesItemDecoration(DisplayUtil.dp2pxInt(this@CoinShopBActivity, 15f)))
        }
        // Besides the card exposure, a card with extra rewards also reports the gift area exposure
        // with the card price as serial.
        dailyBundlePager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                val info = bundleCardAdapter.getItem(position)
                if (info != null) {
                    SensorsDataHelper.reportCDExposure(40170100, arrayListOf(info.cdTrackPosition))
                    if (!info.extCardRewards.isNullOrEmpty()) {
                        SensorsDataHelper.reportCDExposure(
                            hashMapOf<String, Any>(
                                "position" to 40170102L,
                                "serial" to info.price
                            )
                        )
                    }
                }
                reportExposedItems()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // The double-coins hint and countdown start hidden and appear only when
        // showDoubleCoinsCountdown starts a timer.
        coinListGroup = findViewById(R.id.coinListGroupView)
        doubleCoinsHintView = findViewById(R.id.doubleCoinsHintView)
        doubleCoinsCountdownView = findViewById(R.id.doubleCoinsCountdownView)
        doubleCoinsHintView?.visibility = View.GONE
        doubleCoinsCountdownView?.visibility = View.GONE
        // The coin list passes the item's couponId into the request, unlike the two card
        // carousels.
        coinListAdapter.setItemClickListener(object : CoinShopCoinBListAdapter.ItemClickListener {
            override fun onItemClick(
                adapter: CoinShopCoinBListAdapter,
                view: View,
                position: Int
            ) {
                // Reads from coinListAdapter, which holds the list last set by
                // applyCouponToCoinItems.
                val item = coinListAdapter.getItem(position) ?: return
                SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                PayBizManager.pay(
                    this@CoinShopBActivity,
                    198765,
                    item.code,
                    PayRequestItem(
                        item.id,
                        item.itemId,
                        item.shopItemId.toString(),
                        item.price.toString(),
                        "",
                        item.couponId,
                        coinShopPage.paySource,
                        item.payCustomData
                    ),
                    selectedPayment,
                    rechargeTarget,
                    fromPage = fromSource,
                    bookId = bookId
                )
            }

            // The countdown on a list item ending reloads the page.
            override fun onCountdownFinished() {
                coinShopViewModel.getCoinShopPage(fromSource, bookId)
            }
        })
        // The fixed-size flag lets RecyclerView skip remeasuring itself when items change.
        coinRecyclerView = findViewById<RecyclerView>(R.id.coinRecyclerView).apply {
            adapter = coinListAdapter
            setHasFixedSize(true)
        }
        // Scroll listener defined near the end of the class; removed again in onDestroy.
        coinRecyclerView?.addOnScrollListener(coinScrollListener)

        // The coupon row stays hidden until the first page is bound, then bindCoinShopPage makes
        // it visible every time.
        couponGroupView = findViewById<View>(R.id.couponGroupView).apply {
            setOnClickListener(this@CoinShopBActivity)
        }
        couponGroupView?.visibility = View.GONE
        couponNameView = findViewById(R.id.couponNameView)
        paymentGroup = findViewById(R.id.paymentGroupView)

        // Item clicks route to onPaymentItemClick, which ignores the adapter and view arguments
        // and works only from the position.
        paymentAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener {
                adapter, view, position ->
            onPaymentItemClick(adapter, view, position)
        }
        // Horizontal spacing with an 8 dp gap: with three items the first gets 4 dp on its right,
        // the middle 2 dp on each side, the last 4 dp on its left, so every pair is 4 dp apart. A
        // single item takes the index 0 branch.
        val paymentItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val gap = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 8f)
                // With no adapter the count is 0, and no position other than 0 is treated as the
                // last item.
                val itemSize = parent.adapter?.itemCount ?: 0
                val index = parent.getChildAdapterPosition(view)
                if (index == 0) {
                    outRect.right = gap / 2
                } else if (index == itemSize - 1) {
                    outRect.left = gap / 2
                } else {
                    outRect.left = gap / 4
                    outRect.right = gap / 4
                }
            }
        }
        paymentRecyclerView = findViewById<RecyclerView>(R.id.paymentRecyclerView).apply {
            addItemDecoration(paymentItemDecoration)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = paymentAdapter
        }
        // The hint string is parsed as HTML; links in it go to CoinShopBLinkClickListener through
        // HtmlImageGetter.
        val paymentHintString = resources.getString(com.tormelin.ereader.core.R.string.pay_help_hint_2)
        val options = HtmlImageGetter(CoinShopBLinkClickListener())
        val text = Html.fromHtml(paymentHintString, null, options)

        val payHelpHintView = findViewById<TextView>(R.id.payHelpHintView)
        payHelpHintView.setTextColor(Color.parseColor("#666666"))
        payHelpHintView.text = text
        // LinkMovementMethod makes the links tappable; non-focusable keeps the text view from
        // taking focus.
        payHelpHintView.isFocusable = false
        payHelpHintView.movementMethod = LinkMovementMethod.getInstance()

        // The auto-renewal text uses an inline listener in which tag 1 opens the subscription
        // manager URL from server config; a null or blank URL does nothing, as does any other tag.
        val content = Html.fromHtml(
            resources.getString(com.tormelin.ereader.core.R.string.auto_renewal_content_hint),
            null,
            HtmlImageGetter(object : OnLinkClickListener {

                override fun onItemClick(view: View?, tag: Int) {
                    when (tag) {
                        1 -> {
                            //Google play订阅管理页面地址
                            val url =
                                ServerConfigManager.serverConfig.googlePlaySubscriptionManagerUrl
                            if (!url.isNullOrBlank()) {
                                CDWebViewActivity.startFromContext(this@CoinShopBActivity, url)
                            }
                        }
                    }
                }
            })
        )

        val autoRenewalContentView = findViewById<TextView>(R.id.autoRenewalContentView)
        autoRenewalContentView.text = content
        autoRenewalContentView.isFocusable = false
        autoRenewalContentView.movementMethod = LinkMovementMethod.getInstance()

        // All three legal links are underlined and handled by the activity's onClick, which opens
        // the matching URL in CDWebViewActivity.
        findViewById<TextView>(R.id.termsOfServiceView).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClickListener(this@CoinShopBActivity)
        }
        findViewById<TextView>(R.id.privacyPolicyView).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClickListener(this@CoinShopBActivity)
        }
        findViewById<TextView>(R.id.autoRenewalAgreementView).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClickListener(this@CoinShopBActivity)
        }
        // Auto-renewal title, text and agreement link are hidden for Chinese that is not
        // Traditional Chinese.
        if (CDConfigs.isChineseLanguage() && !CDConfigs.isTraditionalChinese()) {
            findViewById<View>(R.id.autoRenewalContentTitleView).visibility = View.GONE
            findViewById<View>(R.id.autoRenewalContentView).visibility = View.GONE
            findViewById<View>(R.id.autoRenewalAgreementView).visibility = View.GONE
        }

        // The Activity Result API needs this registration before the activity is started, so it
        // happens here rather than in the click handler.
        couponLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    // Only RESULT_OK with a CouponItem under "result" changes the selection;
                    // cancelling keeps the previous coupon.
                    val coupon = result.data?.getParcelableExtra<CouponItem>("result")
                    if (coupon != null) {
                        selectedCoupon = coupon
                        applyCouponToCoinItems()
                    }
                }
            }

        // Observers are attached before the page request below, so its result reaches
        // shopPageObservable's observer.
        startObserveViewModel()
        // The dialog is dismissed by the first emission of shopPageObservable of any kind,
        // including Loading.
        progressDialog = SimpleProgressDialog(this)
        progressDialog?.show()
        coinShopViewModel.requestPayConfig()
        PayStateHolder.setPayEnabled(true)
        // Ordering: pay config, pay-enabled flag, then the page request, then the page exposure
        // report.
        coinShopViewModel.getCoinShopPage(fromSource, bookId)
        SensorsDataHelper.reportCDExposure(40170000)
    }

    /**
     * The onClick is annotated for the analytics auto-tracking library, and trackViewOnClick is
     * called for every view, matched or not.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when(v?.id) {
            // Launches the coupon picker through couponLauncher; its result comes back in the
            // callback registered in doOnCreated.
            R.id.couponGroupView -> {
                val intent = Intent(this, CouponActivity::class.java)
                couponLauncher?.launch(intent)
            }
            R.id.termsOfServiceView -> {
                CDWebViewActivity.startFromContext(this, AppBizUtils.getTermsOfServiceUrl2())
            }
            R.id.privacyPolicyView -> {
                CDWebViewActivity.startFromContext(this, AppBizUtils.getPrivacyPolicyUrl2())
            }
            R.id.autoRenewalAgreementView -> {
                CDWebViewActivity.startFromContext(this, AppBizUtils.getAutoRenewalAgreementUrl2())
            }
            // Expanding is one-way: bundleCollapsed is set to false here and no code in this class
            // sets it back, so updateUnfoldButton keeps the button hidden afterwards.
            R.id.dailyCoinsBundleUnfoldBtn -> {
                SensorsDataHelper.reportCDClickPosition(40170401)
                // The button must be gone before updateDailyBundleView and updateMarquee run,
                // because both stay hidden while it is visible.
                dailyBundleUnfoldBtn?.gone()
                bundleCollapsed = false
                updateDailyBundleView()
                updateMarquee()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * All observers use this activity as lifecycle owner, so they stop with it.
     */
    private fun startObserveViewModel() {
        // A successful recharge calls checkCoinShopPage rather than getCoinShopPage; the failed
        // and cancelled events are observed without any action.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java)
            .observe(this) { result ->
                coinShopViewModel.checkCoinShopPage(fromSource, bookId)
            }

        LiveEventBus.get("rechargeFailed", LocalRechargeResult::class.java)
            .observe(this) { result ->
            }

        LiveEventBus.get("rechargeCancel", LocalRechargeResult::class.java)
            .observe(this) { result ->
            }

        // Loading does nothing, Success binds or hides the page, and Error shows a toast only for
        // a non-blank message, leaving the current content in place.
        coinShopViewModel.shopPageObservable.observe(this) { result ->
            progressDialog?.dismiss()
            when (result) {
                is ViewResult.Loading -> Unit
                is ViewResult.Success -> {
                    val page = result.data
                    // A successful empty result hides every section; passing 0 to
                    // showDoubleCoinsCountdown cancels any running countdown and hides it.
                    if (page == null) {
                        subscribeGroup?.visibility = View.GONE
                        coinListGroup?.visibility = View.GONE
                        couponGroupView?.visibility = View.GONE
                        paymentGroup?.visibility = View.GONE
                        showDoubleCoinsCountdown(0L)
                    } else {
                        bindCoinShopPage(page)
                    }
                }

                is ViewResult.Error -> {
                    val message = result.exception?.message
                    if (!message.isNullOrBlank()) {
                        ToastUtil.showToast(this, message)
                    }
                }
            }
        }

        // Receives the costKeys the view model accepted after exposeRechargeCoinItemList and
        // writes them back into the source lists.
        coinShopViewModel.exposeRechargeCoinItemListObservable.observe(this) {
            if (!it.isNullOrEmpty()) {
                applyExposedKeys(it)
            }
        }
    }

    /**
     * Stores the page's lists, resolves the payment selection, builds the display lists and
     * refreshes every section; any coupon chosen earlier is discarded.
     */
    private fun bindCoinShopPage(page: CoinShopPage) {
        coinShopPage = page
        paymentTypeList = page.paymentList
        bundleCardList = page.newBonusCards
        svipCardList = page.svipItems
        coinItemList = page.itemList
        selectedCoupon = CouponItem(isLocal = true)

        // One payment type still selects and filters by it, but the row is hidden since there is
        // nothing to choose.
        if (!paymentTypeList.isNullOrEmpty()) {
            if (paymentTypeList.size == 1) {
                paymentGroup?.visibility = View.GONE
            } else if (paymentGroup?.visibility != View.VISIBLE) {
                paymentGroup?.visibility = View.VISIBLE
            }

            // The adapter's selected index is kept only if the new list has the same size as the
            // old adapter data, checked before setNewData: 3 old items with index 2 and 3 new ones
            // keep 2, while 2 new ones reset to 0.
            var currentIndex = paymentAdapter.selectedPosition
            if (paymentTypeList.size == paymentAdapter.itemCount) {
                selectedPayment = paymentTypeList[currentIndex]
            } else {
                selectedPayment = paymentTypeList[0]
                currentIndex = 0
            }

            // The new data and the resolved index are set before rebuildFilteredLists, which
            // filters by selectedPayment.
            paymentAdapter.setNewData(paymentTypeList)
            paymentAdapter.selectedPosition = currentIndex
            rebuildFilteredLists()
        } else {
            // Without payment types there is no filter: each display list receives its full source
            // list, with the unspecified placeholder as selection.
            paymentGroup?.visibility = View.GONE
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
            displayBundleCards.clear()
            displayCoinItems.clear()
            displaySvipCards.clear()
            displayBundleCards.addAll(bundleCardList)
            displayCoinItems.addAll(coinItemList)
            displaySvipCards.addAll(svipCardList)
        }

        // The wrapper around both carousels is visible when either display list has cards.
        if (displayBundleCards.isNotEmpty()) {
            subscribeGroup?.visible()
        } else if (displaySvipCards.isNotEmpty()) {
            subscribeGroup?.visible()
        } else {
            subscribeGroup?.gone()
        }

        // Order matters: the unfold button first, since the bundle view and marquee read its
        // visibility; the coin list before the countdown, since the countdown is hidden when the
        // list is GONE.
        updateUnfoldButton()
        updateSvipCardView()
        updateDailyBundleView()
        applyCouponToCoinItems()
        // remainingTime is in seconds, as showDoubleCoinsCountdown multiplies it by 1000.
        showDoubleCoinsCountdown(page.remainingTime)
        updateMarquee()

        // Coupon text uses the primary color when the page reports a coupon, otherwise grey.
        couponGroupView?.visibility = View.VISIBLE
        if (coinShopPage.hasCoupon) {
            couponNameView?.setTextColor(resources.getColor(com.tormelin.ereader.core.R.color.main_primary_color))
        } else {
            couponNameView?.setTextColor(Color.parseColor("#666666"))
        }
        couponNameView?.text = coinShopPage.couponNumRemark
        // Posted so exposure runs after the new items are laid out and visible positions can be
        // measured.
        coinListGroup?.post { reportExposedItems() }
    }

    /**
     * Counts down time seconds in one-second ticks: time 90 runs 90000 ms. Any time of 1 or less,
     * or a GONE coin list, only hides the hint and countdown.
     */
    private fun showDoubleCoinsCountdown(time: Long) {
        // Cancelling first keeps a reload from leaving two timers updating the same view.
        countdownTimer?.cancel()
        if (time <= 1 || coinListGroup?.visibility == View.GONE) {
            doubleCoinsHintView?.visibility = View.GONE
            doubleCoinsCountdownView?.visibility = View.GONE
            return
        }

        // The countdown view is dereferenced with !!, relying on doOnCreated having found it
        // before any page is bound.
        countdownTimer = object : TextViewCountDownTimer<TextView>(doubleCoinsCountdownView!!, 1000 * time, 1000) {
            // Each tick reformats the remaining time with " : " between parts and renders its
            // digits as badges; exceptions are swallowed so a tick never crashes the screen.
            override fun onTick(view: TextView, millisUntilFinished: Long) {
                try {
                    view.text = buildCountdownSpannable(
                        DateTimeUtil.getCountdownTimeByMillis(millisUntilFinished, " : ")
                    )
                } catch (e: Exception) {

                }
            }

            // When the countdown ends it hides the hint and countdown and reloads the page to get
            // the next state.
            override fun onFinish(view: TextView) {
                try {
                    doubleCoinsHintView?.visibility = View.GONE
                    view.visibility = View.GONE
                    coinShopViewModel.getCoinShopPage(fromSource, bookId)
                } catch (e: Exception) {

                }
            }
        }
        countdownTimer?.start()
        doubleCoinsHintView?.visibility = View.VISIBLE
        doubleCoinsCountdownView?.visibility = View.VISIBLE
    }

    /**
     * Gives each digit of the countdown string its own background badge, leaving separators as
     * plain text; on any exception the unstyled string is returned.
     */
    private fun buildCountdownSpannable(str: String): SpannableString {
        try {
            val spannableString = SpannableString(str)
            // The pattern matches one digit at a time, with an optional leading minus, so a string
            // such as "05 : 09" gets four separate spans.
            val matcher = Pattern.compile("-?\\d").matcher(str)

            // 查找所有匹配的数字
            while (matcher.find()) {
                spannableString.setSpan(object :
                    ImageSpan(this, R.drawable.coin_shop_double_coins_countdown_num_bg) {

                    // Draws the badge drawable and then the digit itself, centered horizontally
                    // over it.
                    override fun draw(
                        canvas: Canvas,
                        text: CharSequence,
                        start: Int,
                        end: Int,
                        x: Float,
                        top: Int,
                        y: Int,
                        bottom: Int,
                        paint: Paint
                    ) {
                        // Bounds are set to the intrinsic size on each draw so the badge keeps its
                        // natural size.
                        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        super.draw(canvas, text, start, end, x, top, y, bottom, paint)

                        // Example: a badge 40 px wide and a digit 12 px wide start the text at x +
                        // 20 - 6, that is x + 14, on baseline y.
                        val textWidth = paint.measureText(text, start, end).let {
                            Math.round(it)
                        }

                        // 绘制文本
                        canvas.drawText(
                            text.subSequence(start, end).toString(),
                            x + drawable.bounds.width() / 2 - textWidth / 2,
                            y.toFloat(),
                            paint
                        )
                    }

                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Returns the styled copy; the input string is never changed.
            return spannableString
        } catch (e: Exception) {
            return SpannableString(str)
        }
    }

    /**
     * Rebuilds all three display lists from the source lists for selectedPayment: items below
     * minMoney are dropped and each remaining one is mapped to the SKU for the selected payment
     * code.
     */
    private fun rebuildFilteredLists() {
        // 每日赠币
        displayBundleCards.clear()
        // Example: minMoney 5 keeps a 9.99 card and drops a 4.99 one; the mapping lambda never
        // returns null, so every card that passes the filter is kept.
        bundleCardList.filter { selectedPayment.minMoney <= it.price }
            .mapNotNullTo(displayBundleCards) { card ->
                val item = card.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }
                // Without a SKU entry for this payment code, the card keeps its own ids and only
                // its code is replaced, so the pay request still carries the selected payment
                // code.
                if (item == null) {
                    card.copy(code = selectedPayment.code)
                } else {
                    card.copy(
                        id = item.id,
                        itemId = item.itemId,
                        code = item.code,
                    )
                }
            }

        // 充值列表
        displayCoinItems.clear()
        // Coin items use the same filter; a matching SKU also replaces pay type, percentage, tip
        // and extra text, which are shown per payment type.
        coinItemList.filter { selectedPayment.minMoney <= it.price }
            .mapNotNullTo(displayCoinItems) { item ->
                val skuItem = item.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }
                if (skuItem == null) {
                    item.copy(
                        code = selectedPayment.code,
                    )
                } else {
                    item.copy(
                        id = skuItem.id,
                        code = skuItem.code,
                        itemId = skuItem.itemId,
                        shopPayType = skuItem.shopPayType,
                        percentage = skuItem.percentage,
                        tip = skuItem.tipStr,
                        extStr = skuItem.extStr
                    )
                }
            }

        // SVIP
        displaySvipCards.clear()
        // SVIP cards take subtitle, button text and SVIP type from the matching SKU, but keep
        // their own id.
        svipCardList.filter { selectedPayment.minMoney <= it.price }
            .mapNotNullTo(displaySvipCards) { card ->
                val item = card.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }
                if (item == null) {
                    // 兜底：未找到对应商品，仅更新支付方式编码
                    card.copy(code = selectedPayment.code)
                } else {
                    card.copy(
                        code = item.code,
                        itemId = item.itemId,
                        subTitle = item.subTitle,
                        btnText = item.btnText,
                        svipType = item.svipType
                    )
                }
            }
    }

    /**
     * Flipping is stopped while the screen is not visible; updateMarquee restarts it on the next
     * page binding or expansion.
     */
    override fun onStop() {
        if (marqueeView?.visibility == View.VISIBLE) {
            marqueeView?.stopFlipping()
        }
        super.onStop()
    }


    /**
     * 将已曝光的 costKey 回写到原始列表（`needExpose=false` 并刷新时间戳），
     * 然后重新筛选展示列表并刷新 SVIP、充值列表与每日赠币。
     */
    fun applyExposedKeys(keysToApply: List<String>) {
        // Every matching item gets the current time; items already marked are skipped, so a key
        // reported twice changes nothing more.
        svipCardList.forEach { info ->
            if (info.needExpose && info.costKey in keysToApply) {
                info.needExpose = false
                info.lastUpdateTime = System.currentTimeMillis()
            }
        }

        coinItemList.forEach { item ->
            if (item.needExpose && item.costKey in keysToApply) {
                item.needExpose = false
                item.lastUpdateTime = System.currentTimeMillis()
            }
        }

        bundleCardList.forEach { item ->
            if (item.needExpose && item.costKey in keysToApply) {
                item.needExpose = false
                item.lastUpdateTime = System.currentTimeMillis()
            }
        }
        // The display lists are rebuilt from the updated source lists and pushed to all three
        // adapters; the coin list goes through applyCouponToCoinItems so the current coupon is
        // applied again.
        rebuildFilteredLists()

        svipCardAdapter.setList(displaySvipCards)
        applyCouponToCoinItems()
        bundleCardAdapter.setItems(displayBundleCards)
    }

    /** SVIP 卡片：含免费试用卡片时卡片更高 */
    fun updateSvipCardView()
    {
        // Reads the filtered display list, so a payment type with no affordable SVIP cards hides
        // the container.
        val c = displaySvipCards
        if (!c.isNullOrEmpty()) {
            svipCardContainer?.visible()

            val layoutParams = svipCardPager?.layoutParams
            // Design-dp heights against a 360-wide design: 88 if any card is a free trial,
            // otherwise 75.
            if (c.any { it.isFreeTrial }) {
                layoutParams?.height = DisplayUtil.dp2pxIntInStrictDesignSize(this, 360, 88f)
                svipCardPager?.layoutParams = layoutParams
            }else{
                layoutParams?.height = DisplayUtil.dp2pxIntInStrictDesignSize(this, 360, 75f)
                svipCardPager?.layoutParams = layoutParams
            }
            // Data is pushed before the pager is reset to its first card.
            svipCardAdapter.setList(displaySvipCards)
            svipCardPager?.setCurrentItem(0)
        } else {
            svipCardContainer?.gone()
        }
    }

    /**
     * Rebuilds the marquee factory from the current page; it is shown only with messages and while
     * the unfold button is hidden.
     */
    fun updateMarquee()
    {
        //跑马灯（重新绑定 & 开启）
        if (!coinShopPage.marquee.isNullOrEmpty() && dailyBundleUnfoldBtn?.visibility != View.VISIBLE) {
            // A new factory is created on each call, so messages from an older page never remain.
            marqueeView?.visibility = View.VISIBLE
            val marqueeItemFactory = MarqueeItemFactory(this@CoinShopBActivity)
            marqueeItemFactory.setData(coinShopPage.marquee)
            marqueeView?.setMarqueeFactory(marqueeItemFactory)
            // A single message is shown still; flipping starts only with two or more.
            if (marqueeItemFactory.data.size > 1){
                marqueeView?.startFlipping()
            }else{
                marqueeView?.stopFlipping()
            }
        } else {
            // Stops flipping before hiding, so a hidden marquee keeps no animation running.
            marqueeView?.stopFlipping()
            marqueeView?.visibility = View.GONE
        }
    }

    /**
     * 每日赠币展开按钮显示逻辑：
     * - 收起状态下，每日赠币与 SVIP 列表均非空时展示按钮；
     * - 其它情况隐藏按钮。
     */
    fun updateUnfoldButton()
    {
        // Used by bindCoinShopPage and onPaymentItemClick before the bundle view and marquee are
        // updated, since both read this button's visibility.
        if (bundleCollapsed && !displayBundleCards.isNullOrEmpty() && !displaySvipCards.isNullOrEmpty()) {
            // The exposure is reported only when the button changes from not visible to visible,
            // not on every refresh.
            if (dailyBundleUnfoldBtn?.visibility != View.VISIBLE){
                SensorsDataHelper.reportCDExposure(40170401)
            }
            dailyBundleUnfoldBtn?.visible()
        } else {
            dailyBundleUnfoldBtn?.gone()
        }
    }

    /**
     * Shows the card's rule text in a focusable popup below the anchor; null or blank text shows
     * nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showRulePopup(anchor: View, ruleText: String?) {
        if (ruleText.isNullOrBlank()) return
        // The anchor's window position gives its left edge; the distance from its right edge to
        // the screen edge is then derived from the screen width.
        val loc = IntArray(2)
        anchor.getLocationInWindow(loc)
        // Example: screen width 1080, anchor at x 900 with width 100 gives 80 px.
        val marginEnd = DisplayUtil.getScreenWidth(anchor.context) - loc[0] - anchor.width
        val popView = LayoutInflater.from(this).inflate(R.layout.pop_window_svip_card_view, null, false)
        // Right padding of that distance plus 8 dp keeps the popup content clear of the screen's
        // right edge.
        popView.setPadding(0, 0, marginEnd + 8.dp, 0)
        // Focusable is true, so a touch outside or the back key closes the popup.
        val popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popView.findViewById<TextView>(R.id.ruleView).text = ruleText
        popupWindow.showAsDropDown(anchor)
    }

    /**
     * 上报当前可见卡片（SVIP 与每日赠币）与充值列表：
     * - SVIP 与赠币卡片采用 ViewPager2 当前页；
     * - 充值列表按 RecyclerView 可见项范围；
     * - 调用 ViewModel 的 `exposeRechargeCoinItemList` 标记并回写。
     */
    fun reportExposedItems() {
        // Collects costKeys only for items still marked needExpose, so an item already written
        // back by applyExposedKeys is not reported again.
        val costKeys = arrayListOf<String>()
        // SVIP 卡片
        if (svipCardPager?.visibility == View.VISIBLE) {
            // Only the current page of each carousel counts; a missing pager falls back to index
            // 0.
            val item = svipCardAdapter.getItem(svipCardPager?.currentItem ?: 0)
            if (item != null && item.needExpose) costKeys.add(item.costKey)
        }
        // 充值列表可见项
        val visiblePositions = ExposureHelper.getVisiblePositions(coinRecyclerView)
        // Positions come from ExposureHelper for the coin list; positions without an adapter item
        // are skipped.
        visiblePositions.forEach { pos ->
            coinListAdapter.getItem(pos)?.let { item ->
                if (item.needExpose) costKeys.add(item.costKey)
            }
        }
        // 每日赠币可见项
        if (dailyBundlePager?.visibility == View.VISIBLE) {
            val item = bundleCardAdapter.getItem(dailyBundlePager?.currentItem ?: 0)
            if (item != null && item.needExpose) costKeys.add(item.costKey)
        }
        // An empty key list makes no view model call.
        if (costKeys.isNotEmpty()) {
            coinShopViewModel.exposeRechargeCoinItemList(costKeys)
        }
    }

    /**
     * 充值列表滚动监听：
     * - 空闲时上报可见卡片，尽量减少滚动过程中的曝光噪声。
     */
    private val coinScrollListener = object : RecyclerView.OnScrollListener() {
        // Reports only when scrolling comes to rest and the list is visible, not on every scroll
        // step.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && coinRecyclerView?.visibility == View.VISIBLE) {
                reportExposedItems()
            }
        }
    }

    /**
     * Cancels the countdown and drops listeners, adapters and the scroll listener so no callback
     * reaches this activity after it is destroyed.
     */
    override fun onDestroy() {
        // The countdown is cancelled first so its onFinish cannot request a page after
        // destruction.
        countdownTimer?.cancel()
        bundleCardAdapter.setListener(null)
        dailyBundlePager?.adapter = null
        svipCardAdapter.setCardClickListener(null)
        svipCardPager?.adapter = null
        coinListAdapter.setItemClickListener(null)
        coinRecyclerView?.removeOnScrollListener(coinScrollListener)
        coinRecyclerView?.adapter = null
        super.onDestroy()
    }

    /**
     * The first resume reports the time since doOnCreated began; later resumes report nothing
     * because pageViewReported stays true.
     */
    override fun onResume() {
        super.onResume()
        if (!pageViewReported) {
            pageViewReported = true
            val end = System.currentTimeMillis()
            val diff = end - startTime
            SensorsDataHelper.trackEvent(40000011, diff, emptyMap())
        }
    }
}
