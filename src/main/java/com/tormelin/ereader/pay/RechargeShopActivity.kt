/*
 * Runs the recharge store screen: it asks RechargeShopViewModel for a store page, turns the page's
 * recharge groups into render-ready sections filtered by the chosen payment method, and starts
 * purchases through PayBizManager. Data flows from getCoinShopPage to the coinShopPage LiveData,
 * then to onCoinShopPageLoaded, buildPageItems (which fills pageItems) and renderPageItems (which
 * inflates one section view per group). Each section's RecyclerView and adapter go into
 * index-aligned lists; clearAdapters tears these down, and the exposure reporters read them.
 * Scroll-idle and post-render exposure reports feed keys back through productExposureKeys into
 * markExposedCostKeys. A response without groups swaps the content for an empty-state view whose
 * toolbar colour follows the scroll position.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.systembar.bottomSafeInsets
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.systembar.topSafeInsets
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.SensorsDataReportParam
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.LocalRechargeShopActivityZoneListItem
import com.tormelin.ereader.model.LocalRechargeShopPageListItem
import com.tormelin.ereader.model.LocalRechargeShopSubsListItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.RecycleViewHelper
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.web.HtmlFontCTagHandler
import com.tormelin.ereader.web.OnSpanClickListener
import com.tormelin.ereader.widget.ObservableScrollView
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Implements View.OnClickListener only for the three underlined legal-text views set up in
 * initPrivacyViews; onClick tells them apart by view id.
 */
class RechargeShopActivity : BaseBizActivity(), View.OnClickListener {
    private var toolbarState: Int = 0 //0-初始，1-状态栏透明，2-状态栏白色背景
    /**
     * True only while the empty-state view is visible. It makes showNoSubView and hideNoSubView
     * no-ops when repeated, and it gates the scroll-driven toolbar colour changes.
     */
    private var noSubViewShown: Boolean = false
    /**
     * Set just before a payment starts when the payment code is not a local recharge code and the
     * item has non-blank payCustomData. onResume consumes it to query the order status. The
     * "removeLocalH5RechargeRequestItem" event clears it so that no query happens.
     */
    private var pendingH5RechargeItem: LocalH5RechargeRequestItem? = null
    /**
     * Shown before the first page load and before each order-status query. It is dismissed on
     * every coinShopPage emission, including Loading, and on every rechargeOrderStatus result.
     */
    private var progressDialog: SimpleProgressDialog? = null
    private var paymentRecyclerView: RecyclerView? = null

    private var paymentGroupView: ViewGroup? = null
    private var contentGroupView: LinearLayout? = null
    private var noSubView: View? = null
    private var noSubViewStub: ViewStub? = null

    private var contentScrollView: ObservableScrollView? = null
    private var titleView: TextView? = null
    private var backBtn: ImageView? = null
    private var commonToolbarRootView: View? = null
    private var rootView: View? = null

    /**
     * Read from the "from" and "bookId" intent extras, with "" when absent. Both are passed
     * unchanged to every page reload and to every PayBizManager.pay call.
     */
    private var fromPage: String = ""
    private var bookId: String = ""

    /**
     * Holds the last page that actually had recharge groups. Success results with null data or no
     * groups leave it untouched. buildPageItems and markExposedCostKeys read it, and its paySource
     * goes into every PayRequestItem.
     */
    private var coinShopPage: CoinShopPage = CoinShopPage()
    private var paymentTypes: ArrayList<PaymentTypeInfo> = arrayListOf()

    /**
     * Rebuilt from scratch by each buildPageItems call. It holds only groups that kept at least
     * one item after payment filtering. renderPageItems and markPlayNumberAnimationTarget read it.
     */
    private var pageItems: ArrayList<LocalRechargeShopPageListItem> = arrayListOf()

    /**
     * Created lazily on first access, which is the observer setup in observeLiveData inside
     * doOnCreated.
     */
    private val viewModel: RechargeShopViewModel by lazy {
        getViewModel(RechargeShopViewModel::class.java)
    }

    private val paymentListAdapter by lazy {
        RechargeShopPaymentListAdapter()
    }

    /**
     * Each RecyclerView list is index-aligned with the adapter list of the same kind below it:
     * entry n of coinRecyclerViews shows entry n of coinListAdapters. The exposure reporters pair
     * them by index, using getOrNull so that a missing adapter skips that section. The add*
     * methods append to both lists together, and clearAdapters empties them together.
     */
    private val coinRecyclerViews = arrayListOf<RecyclerView>()
    private val subsRecyclerViews = arrayListOf<RecyclerView>()
    private val activityZoneRecyclerViews = arrayListOf<RecyclerView>()

    private val coinListAdapters = arrayListOf<RechargeShopCoinListAdapter>()
    private val subsListAdapters = arrayListOf<RechargeShopSubsListAdapter>()
    private val activityZoneListAdapters = arrayListOf<RechargeShopActivityZoneListAdapter>()

    /**
     * Holds one countdown per activity-zone section. clearAdapters uses it to cancel running
     * countdowns before their views are removed, so that a detached countdown cannot finish and
     * trigger a reload.
     */
    private val countdownViews = arrayListOf<SimpleCountdownView>()

    /**
     * Shared by every coin section. A click looks up the item in whichever adapter raised it and
     * starts a coin purchase. A finished countdown inside a coin item reloads the whole page.
     */
    private val coinListAdapterListener = object : RechargeShopCoinListAdapter.AdapterListener {
        override fun onItemClick(adapter: RechargeShopCoinListAdapter, view: View, position: Int) {
            val coinShopItem = adapter.getItem(position) ?: return
            startCoinRecharge(coinShopItem)
        }

        override fun onCountdownFinished() {
            viewModel.getCoinShopPage(fromPage, bookId)
        }
    }

    /**
     * Shared by every subscription section. A whole-item click buys the SVIP card if one is set,
     * otherwise the VIP card. Both card types go through startSvipRecharge, since they share the
     * SVIPCardInfo type.
     */
    private val subsListAdapterListener = object : RechargeShopSubsListAdapter.AdapterListener {
        override fun onItemClick(adapter: RechargeShopSubsListAdapter, view: View, position: Int) {
            val item = adapter.getItem(position) ?: return
            if (item.svipCardInfo != null) {
                startSvipRecharge(item.svipCardInfo!!)
            } else if (item.vipCardInfo != null) {
                startSvipRecharge(item.vipCardInfo!!)
            }
        }

        // Child clicks act only on items that carry bonus info. A child click on an SVIP or VIP
        // item does nothing.
        override fun onItemChildClick(adapter: RechargeShopSubsListAdapter, view: View, position: Int) {
            val item = adapter.getItem(position) ?: return
            if (item.newBonusInfo != null) {
                startBonusRecharge(item.newBonusInfo!!)
            }
        }

        override fun onCountdownFinished() {
            viewModel.getCoinShopPage(fromPage, bookId)
        }
    }

    /**
     * Activity-zone items can hold any of the four offer kinds, so the adapter reports which kind
     * was clicked. Each callback re-reads the item and ignores the click if the expected field is
     * null.
     */
    private val activityZoneListAdapterListener =
        object : RechargeShopActivityZoneListAdapter.AdapterListener {
            override fun onNewBonusClick(
                adapter: RechargeShopActivityZoneListAdapter,
                view: View,
                position: Int
            ) {
                val item = adapter.getItem(position) ?: return
                if (item.newBonusInfo != null) {
                    startBonusRecharge(item.newBonusInfo!!)
                }
            }

            override fun onSvipCardClick(adapter: RechargeShopActivityZoneListAdapter, view: View, position: Int) {
                val item = adapter.getItem(position) ?: return
                if (item.svipCardInfo != null) {
                    startSvipRecharge(item.svipCardInfo!!)
                } else if (item.vipCardInfo != null) {
                    startSvipRecharge(item.vipCardInfo!!)
                }
            }

            override fun onCoinClick(adapter: RechargeShopActivityZoneListAdapter, view: View, position: Int) {
                val item = adapter.getItem(position) ?: return
                if (item.coinShopItem != null) {
                    startCoinRecharge(item.coinShopItem!!)
                }
            }
        }

    /**
     * Attached only to zone countdowns that started with positive time left. When one reaches
     * zero, the page is reloaded, so offers whose activity has ended can drop out in the next
     * render.
     */
    private val activityZoneCountdownListener = object : SimpleCountdownView.OnCountdownListener {
        override fun onFinished() {
            viewModel.getCoinShopPage(fromPage, bookId)
        }
    }

    /**
     * Starts as an unspecified placeholder. While isUnspecified is true, buildPageItems uses
     * server items as they are instead of passing them through the match* functions. It is set
     * back to unspecified whenever a loaded page has no payment methods.
     */
    private var selectedPayment: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    /**
     * Collects every exposed cost key reported back by the view model, without duplicates. Within
     * this class it only ever grows, so a key marked before a reload is still treated as exposed
     * after it.
     */
    private val exposedCostKeys = arrayListOf<String>()
    /**
     * Payment codes for which a number-animation target has already been chosen. It limits
     * markPlayNumberAnimationTarget to the first build for each code. For example, switching
     * payments A, then B, then A marks a target for A and for B, but not again for A.
     */
    private val loadedPaymentCodes = hashSetOf<Int>()

    /**
     * Converted from dp to pixels once, when the activity is constructed. At density 3 it equals
     * 138 px of scroll.
     */
    private val scrollThreshold: Int = 46.dp

    override fun getLayoutResId(): Int {
        return R.layout.activity_recharge_shop
    }

    /**
     * Starts the screen in immersive mode with white colours and dark status-bar text. The
     * empty-state view later switches the status bar between transparent and white.
     */
    override fun initSystemBar() {
        mSystemBar.startImmersiveMode(Color.WHITE, Color.WHITE)
        mSystemBar.setStatusBarTextColorDark(true)
    }

    /**
     * Reads the extras and binds the views first. It then wires the insets, scroll and
     * payment-list listeners, sets up the legal texts and the observers, and only after that shows
     * the progress dialog and requests the first page.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        this.fromPage = intent?.getStringExtra("from") ?: ""
        this.bookId = intent?.getStringExtra("bookId") ?: ""

        rootView = findViewById(R.id.rootView)
        commonToolbarRootView = findViewById(R.id.commonToolbarRootView)
        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)

        contentScrollView = findViewById(R.id.contentScrollView)

        noSubViewStub = findViewById(R.id.noSubViewStub)
        contentGroupView = findViewById(R.id.contentGroupView)
        paymentGroupView = findViewById(R.id.paymentGroupView)
        paymentRecyclerView = findViewById(R.id.paymentRecyclerView)

        backBtn?.setOnClickListener {
            finish()
        }

        titleView?.setText(R.string.recharge_center)

        // Applied whenever window insets are dispatched. The root view takes the bottom safe inset
        // as padding, the toolbar takes the top safe inset as padding, and the content is pushed
        // below both. For example, a 63 px top inset and a 144 px toolbar dimension give a 207 px
        // top margin.
        rootView?.doOnApplyWindowInsets{ insets, padding, margin ->
            val topSafeInsets = insets.topSafeInsets
            rootView?.apply {
                updatePadding(bottom = insets.bottomSafeInsets.bottom)
            }

            commonToolbarRootView?.apply {
                updatePadding(top = topSafeInsets.top)
            }

            // 内容区域下移到工具栏下方
            contentGroupView?.apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin =
                        topSafeInsets.top + this@RechargeShopActivity.resources.getDimensionPixelSize(R.dimen.common_toolbar_height)
                    // Reassigning the same MarginLayoutParams object requests a new layout, which
                    // makes the changed margin take effect.
                    layoutParams = this
                }
            }
        }

        // The scroll view's idle state is compared with the RecyclerView idle constant. Exposure
        // is therefore reported once scrolling settles rather than on every frame. The toolbar is
        // restyled on both state and position changes, but only while the empty state is shown.
        contentScrollView?.setOnScrollListener(object : ObservableScrollView.OnScrollListener {
            override fun onScrollStateChanged(view: ObservableScrollView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportAllExposure()
                }

                if (noSubViewShown) {
                    updateToolbarStyle()
                }
            }

            override fun onScrollChanged(view: ObservableScrollView, isTouch: Boolean, l: Int, t: Int, oldl: Int, oldt: Int) {
                if (noSubViewShown) {
                    updateToolbarStyle()
                }
            }
        })

        // Switching the payment method makes no network request. The cached coinShopPage is
        // re-filtered for the new selection and every section is rebuilt.
        paymentListAdapter.setOnItemClickListener { adapter, view, position ->
            val paymentTypeInfo = paymentListAdapter.getItem(position) ?: return@setOnItemClickListener
            paymentListAdapter.setSelectedPosition(position)
            this.selectedPayment = paymentTypeInfo
            buildPageItems()
            renderPageItems()
        }

        // Payment methods sit in a single horizontal row above the sections.
        paymentRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = paymentListAdapter
        }

        initPrivacyViews()

        observeLiveData()

        // The dialog stays up until the first coinShopPage emission dismisses it.
        progressDialog = SimpleProgressDialog(this)
        progressDialog?.show()
        viewModel.getCoinShopPage(fromPage, bookId)
    }

    private fun observeLiveData() {
        // A successful recharge triggers checkCoinShopPage rather than getCoinShopPage, and this
        // happens without showing the progress dialog.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java)
            .observe(this) {
                viewModel.checkCoinShopPage(fromPage, bookId)
            }
        LiveEventBus.get("rechargeFailed", LocalRechargeResult::class.java).observe(this) {

        }
        LiveEventBus.get("rechargeCancel", LocalRechargeResult::class.java).observe(this) {

        }
        // Clearing the pending item means the next onResume makes no order-status query for it.
        LiveEventBus.get<Unit>("removeLocalH5RechargeRequestItem").observe(this) {
            pendingH5RechargeItem = null
        }
        viewModel.coinShopPage.observe(this) {
            // Dismissed before the result type is checked, so a Loading emission also hides the
            // dialog.
            progressDialog?.dismiss()
            when (it) {
                is ViewResult.Loading -> {

                }
                is ViewResult.Success -> {
                    // Both the null-data case and the empty-groups case tear down all sections and
                    // hide the payment bar. Null data then hides the empty-state view, while an
                    // empty group list shows it. Returning early skips onCoinShopPageLoaded, so
                    // coinShopPage keeps the previously loaded page.
                    if (it.data == null || it.data.rechargeGroups.isNullOrEmpty()) {
                        clearAdapters()
                        contentGroupView?.removeAllViews()
                        paymentGroupView?.visibility = View.GONE

                        if (it.data == null) {
                            hideNoSubView()
                        } else if (it.data.rechargeGroups.isNullOrEmpty()) {
                            showNoSubView()
                        }

                        return@observe
                    }

                    onCoinShopPageLoaded(it.data)
                }
                is ViewResult.Error -> {
                    // An error leaves the current sections on screen. A toast appears only when
                    // the exception message is non-blank.
                    if (it.exception?.message?.isNotBlank() == true) {
                        ToastUtil.show2(this, it.exception?.message)
                    }
                }
            }
        }
        // A null or empty key list causes no work, so adapters are not refreshed needlessly.
        viewModel.productExposureKeys.observe(this) {
            if (it != null && it.isNotEmpty()) {
                markExposedCostKeys(it)
            }
        }
        // A successful order reloads the page. A failure with isRetry false opens a check dialog
        // whose action shows progress and queries again with retry true. A failure reported for
        // that retry opens no further dialog.
        viewModel.rechargeOrderStatus.observe(this) {
            progressDialog?.dismiss()
            if (it.isSuccess) {
                viewModel.getCoinShopPage(fromPage, bookId)
            } else {
                if (!it.isRetry) {
                    PayResultCheckDialogFragment.newInstance(false) {
                        progressDialog?.show()
                        viewModel.getRechargeOrderStatus(it.customData, true)
                    }.show(supportFragmentManager, "payResultCheckDialogFragment")
                }
            }
        }
    }

    /**
     * Payment selection survives a reload only when the new list has as many entries as the
     * adapter currently holds; in that case the adapter's selected index is reused. For example,
     * with index 2 selected among 3 methods, a reload returning 3 methods keeps index 2, while one
     * returning 4 resets to index 0.
     */
    private fun onCoinShopPageLoaded(coinShopPage: CoinShopPage) {
        this.coinShopPage = coinShopPage
        this.paymentTypes = coinShopPage.paymentList

        hideNoSubView()

        if (paymentTypes.isNullOrEmpty()) {
            paymentGroupView?.gone()
            this.selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            paymentGroupView?.visible()
            var payIndex = paymentListAdapter.getSelectedPosition()
            if (this.paymentTypes.size == paymentListAdapter.itemCount) {
                // Reusing the index assumes the adapter's selected position is within range of the
                // new list. That holds only because the sizes match on this branch.
                this.selectedPayment = this.paymentTypes[payIndex]
            } else {
                payIndex = 0
                selectedPayment = this.paymentTypes[payIndex]
            }
            // The new data is set before the selection, so the selection applies to the new list.
            paymentListAdapter.setNewData(paymentTypes)
            paymentListAdapter.setSelectedPosition(payIndex)
        }

        // Filtering must run before rendering, because renderPageItems reads only pageItems and
        // never the raw page.
        buildPageItems()
        renderPageItems()
    }

    /**
     * Every call discards all section views and adapters and builds them again from pageItems.
     * Group type 0 becomes a coin grid, type 1 a subscription list and type 2 an activity zone.
     * Any other type and any group with an empty list for its type add nothing.
     */
    private fun renderPageItems() {
        clearAdapters()
        contentGroupView?.removeAllViews()

        pageItems.forEach {
            when (it.type) {
                0 -> {
                    if (it.coinList.isNullOrEmpty()) {
                        return@forEach
                    }
                    addCoinGroup(it)
                }
                1 -> {
                    if (it.subsList.isNullOrEmpty()) {
                        return@forEach
                    }
                    addSubsGroup(it)
                }
                2 -> {
                    if (it.activityZoneList.isNullOrEmpty()) {
                        return@forEach
                    }
                    addActivityZoneGroup(it)
                }
            }
        }

        contentGroupView?.let {
            if (it.childCount > 0) {
                // Posting defers the exposure report until after the new views are laid out, so
                // that visible positions can be measured. It is skipped when no section was added.
                it.post {
                    reportAllExposure()
                }
            }
        }
    }

    /**
     * Listeners are detached before adapters are removed, and countdowns are cancelled before the
     * lists are cleared, so no callback from an old section can reach the activity. Any Throwable
     * is caught and ignored. A throw part-way through leaves the remaining steps, including the
     * clear calls, undone.
     */
    private fun clearAdapters() {
        try {
            coinListAdapters.forEach {
                it.setListener(null)
            }
            subsListAdapters.forEach {
                it.setListener(null)
            }
            activityZoneListAdapters.forEach {
                it.listener = null
            }

            coinRecyclerViews.forEach {
                it.adapter = null
            }
            subsRecyclerViews.forEach {
                it.adapter = null
            }
            activityZoneRecyclerViews.forEach {
                it.adapter = null
            }

            countdownViews.forEach {
                it.cancelCountdown()
            }

            coinListAdapters.clear()
            subsListAdapters.clear()
            activityZoneListAdapters.clear()
            coinRecyclerViews.clear()
            subsRecyclerViews.clear()
            activityZoneRecyclerViews.clear()
            countdownViews.clear()
        } catch (_: Throwable) {

        }
    }

    /**
     * Turns each recharge group into one page item holding only entries that survive filtering.
     * Type 0 groups accept only style 1 coin entries. Type 1 groups accept style 2 bonus, style 3
     * SVIP and style 4 VIP entries. Type 2 groups accept all four styles. An entry whose field for
     * its style is null is skipped, and a group with no surviving entries is left out.
     */
    private fun buildPageItems() {
        pageItems.clear()
        coinShopPage.rechargeGroups.forEach { rechargeGroup ->
            when (rechargeGroup.type) {
                0 -> {
                    val coinShopItemList = arrayListOf<CoinShopItem>()

                    rechargeGroup.mixingAreaList.forEach mixingAreaList@{ mixingAreaItem ->
                        when (mixingAreaItem.style) {
                            1 -> {
                                //金币套餐
                                if (mixingAreaItem.coin == null) {
                                    return@mixingAreaList
                                }

                                // With no specific payment, the server's item object is used
                                // directly, so later needExpose changes to the cached page are
                                // visible here. With a payment chosen, the match function returns
                                // a copy or null.
                                val coinItem = if (selectedPayment.isUnspecified) {
                                    mixingAreaItem.coin
                                } else {
                                    matchCoinForPayment(mixingAreaItem.coin)
                                }

                                if (coinItem != null) {
                                    coinShopItemList.add(coinItem)
                                }
                            }
                        }
                    }

                    if (coinShopItemList.isNotEmpty()) {
                        pageItems.add(
                            LocalRechargeShopPageListItem(
                                rechargeGroup.type,
                                rechargeGroup.title,
                                rechargeGroup.zoneName,
                                rechargeGroup.activityEndTime(),
                                coinList = coinShopItemList
                            )
                        )
                    }
                }
                1 -> {
                    val subsItemList = arrayListOf<LocalRechargeShopSubsListItem>()

                    rechargeGroup.mixingAreaList.forEach mixingAreaList@{ mixingAreaItem ->
                        when (mixingAreaItem.style) {
                            2 -> {
                                if (mixingAreaItem.newBonus == null) {
                                    return@mixingAreaList
                                }

                                val newBonusItemInfo = if (selectedPayment.isUnspecified) {
                                    mixingAreaItem.newBonus
                                } else {
                                    matchBonusForPayment(mixingAreaItem.newBonus)
                                }

                                if (newBonusItemInfo != null) {
                                    subsItemList.add(
                                        LocalRechargeShopSubsListItem(
                                            newBonusInfo = newBonusItemInfo
                                        )
                                    )
                                }
                            }
                            3 -> {
                                if (mixingAreaItem.svip == null) {
                                    return@mixingAreaList
                                }

                                val svipCardItem = if (selectedPayment.isUnspecified) {
                                    mixingAreaItem.svip
                                } else {
                                    matchSvipForPayment(mixingAreaItem.svip)
                                }

                                if (svipCardItem != null) {
                                    subsItemList.add(
                                        LocalRechargeShopSubsListItem(
                                            svipCardInfo = svipCardItem
                                        )
                                    )
                                }
                            }
                            4 -> {
                                if (mixingAreaItem.vip == null) {
                                    return@mixingAreaList
                                }

                                val vipItem = if (selectedPayment.isUnspecified) {
                                    mixingAreaItem.vip
                                } else {
                                    // VIP entries use the same SVIPCardInfo type as SVIP entries,
                                    // so they are filtered by the same function.
                                    matchSvipForPayment(mixingAreaItem.vip)
                                }

                                if (vipItem != null) {
                                    subsItemList.add(
                                        LocalRechargeShopSubsListItem(
                                            vipCardInfo = vipItem
                                        )
                                    )
                                }
                            }
                        }
                    }

                    if (subsItemList.isNotEmpty()) {
                        pageItems.add(
                            LocalRechargeShopPageListItem(
                                rechargeGroup.type,
                                rechargeGroup.title,
                                rechargeGroup.zoneName,
                                rechargeGroup.activityEndTime(),
                                subsList = subsItemList
                            )
                        )
                    }
                }
                2 -> {
                    val activityZoneItemList = arrayListOf<LocalRechargeShopActivityZoneListItem>()
                    rechargeGroup.mixingAreaList.forEach mixingAreaList@{ mixingAreaItem ->
                        when (mixingAreaItem.style) {
                            1 -> {
                                //金币套餐
                                if (mixingAreaItem.coin == null) {
                                    return@mixingAreaList
                                }

                                val coinItem = if (selectedPayment.isUnspecified) {
                                    mixingAreaItem.coin
                                } else {
                                    matchCoinForPayment(mixingAreaItem.coin)
                                }

                                if (coinItem != null) {
                                    activityZoneItemList.add(
                                        LocalRechargeShopActivityZoneListItem(
                                            coinShopItem = coinItem
                                        )
                                    )
                                }
                            }
                            2 -> {
                                if (mixingAreaItem.newBonus == null) {
                                    return@mixingAreaList
                                }

                                val newBonusItemInfo = if (selectedPayment.isUnspecified) {
                                    mixingAreaItem.newBonus
                                } else {
                                    matchBonusForPayment(mixingAreaItem.newBonus)
                                }

                                if (newBonusItemInfo != null) {
                                    activityZoneItemList.add(
                                        LocalRechargeShopActivityZoneListItem(
                                            newBonusInfo = newBonusItemInfo
                                        )
                                    )
                                }
                            }
                            3 -> {
                                if (mixingAreaItem.svip == null) {
                                    return@mixingAreaList
                                }

                                val svipItem = if (selectedPayment.isUnspecified) {
                                    mixingAreaItem.svip
                                } else {
                                    matchSvipForPayment(mixingAreaItem.svip)
                                }

                                if (svipItem != null) {
                                    activityZoneItemList.add(
                                        LocalRechargeShopActivityZoneListItem(
                                            svipCardInfo = svipItem
                                        )
                                    )
                                }
                            }
                            4 -> {
                                if (mixingAreaItem.vip == null) {
                                    return@mixingAreaList
                                }

                                val vipItem = if (selectedPayment.isUnspecified) {
                                    mixingAreaItem.vip
                                } else {
                                    matchSvipForPayment(mixingAreaItem.vip)
                                }

                                if (vipItem != null) {
                                    activityZoneItemList.add(
                                        LocalRechargeShopActivityZoneListItem(
                                            vipCardInfo = vipItem
                                        )
                                    )
                                }
                            }
                        }
                    }

                    // Coin entries occupy a two-column grid. With an odd count, the first coin
                    // entry is flagged to span both columns so the rest pair up. For example, 5
                    // coin entries give one full-width entry and two rows of 2. Non-coin entries
                    // are not counted. The flag is reset on every coin entry first, so only one
                    // entry ever carries it.
                    if (activityZoneItemList.isNotEmpty()) {
                        //先检测金币套餐项是否都是成对出现
                        var coinCount = 0
                        activityZoneItemList.forEach {
                            if (it.coinShopItem != null) {
                                coinCount++
                                it.coinShopItemSpecial = false
                            }
                        }

                        if (coinCount % 2 == 1) {
                            //金币套餐项不是成对出现
                            for (activityZoneItem in activityZoneItemList) {
                                if (activityZoneItem.coinShopItem != null) {
                                    activityZoneItem.coinShopItemSpecial = true
                                    break
                                }
                            }
                        }

                        pageItems.add(
                            LocalRechargeShopPageListItem(
                                rechargeGroup.type,
                                rechargeGroup.title,
                                rechargeGroup.zoneName,
                                rechargeGroup.activityEndTime(),
                                activityZoneList = activityZoneItemList
                            )
                        )
                    }
                }
            }
        }

        // Runs after all page items exist, because the animation target is chosen across every
        // group.
        if (!loadedPaymentCodes.contains(selectedPayment.code)) {
            markPlayNumberAnimationTarget()
            loadedPaymentCodes.add(selectedPayment.code)
        }
    }

    /**
     * Called after rendering and whenever scrolling goes idle. The same visible items can
     * therefore be reported several times.
     */
    private fun reportAllExposure() {
        reportCoinAndSubsExposure()
        reportActivityZoneExposure()
    }

    /**
     * Gathers every coin and subscription section into one batch. Only visible items with
     * needExpose add their costKey to the product-exposure call, while every visible item adds a
     * tracking parameter. Each of the two calls is made only when its list is non-empty.
     */
    private fun reportCoinAndSubsExposure() {
        val needExposeItemCostKeys = arrayListOf<String>()
        val sensorsParams = arrayListOf<SensorsDataReportParam>()

        coinRecyclerViews.forEachIndexed recyclerView@{ index, recyclerView ->
            val exposurePositions = RecycleViewHelper.getExposurePositions(recyclerView)
            if (exposurePositions.isEmpty()) {
                return@recyclerView
            }

            val coinAdapter = coinListAdapters.getOrNull(index) ?: return@recyclerView
            exposurePositions.forEach {
                val coinItem = coinAdapter.getItem(it) ?: return@forEach
                if (coinItem.needExpose) {
                    needExposeItemCostKeys.add(coinItem.costKey)
                }
                val sensorsDataReportParam = createSensorsParam(coinItem.rechargeSensorsData)
                sensorsParams.add(sensorsDataReportParam)
            }
        }

        subsRecyclerViews.forEachIndexed recyclerView@{ index, recyclerView ->
            val exposurePositions = RecycleViewHelper.getExposurePositions(recyclerView)
            if (exposurePositions.isEmpty()) {
                return@recyclerView
            }

            val subsAdapter = subsListAdapters.getOrNull(index) ?: return@recyclerView
            exposurePositions.forEach {
                val subsItem = subsAdapter.getItem(it) ?: return@forEach

                when {
                    // Only the first matching card per item is used, in the order bonus, SVIP,
                    // VIP, so an item contributes at most one key.
                    subsItem.newBonusInfo?.needExpose == true -> {
                        needExposeItemCostKeys.add(subsItem.newBonusInfo!!.costKey)
                    }
                    subsItem.svipCardInfo?.needExpose == true -> {
                        needExposeItemCostKeys.add(subsItem.svipCardInfo!!.costKey)
                    }
                    subsItem.vipCardInfo?.needExpose == true -> {
                        needExposeItemCostKeys.add(subsItem.vipCardInfo!!.costKey)
                    }
                }

                when {
                    subsItem.newBonusInfo != null -> {
                        val sensorsDataReportParam = createSensorsParam(subsItem.newBonusInfo!!.rechargeSensorsData)
                        sensorsParams.add(sensorsDataReportParam)
                    }
                    subsItem.svipCardInfo != null -> {
                        val sensorsDataReportParam = createSensorsParam(subsItem.svipCardInfo!!.rechargeSensorsData)
                        sensorsParams.add(sensorsDataReportParam)
                    }
                    subsItem.vipCardInfo != null -> {
                        val sensorsDataReportParam = createSensorsParam(subsItem.vipCardInfo!!.rechargeSensorsData)
                        sensorsParams.add(sensorsDataReportParam)
                    }
                }
            }
        }

        if (needExposeItemCostKeys.isNotEmpty()) {
            viewModel.productExposure(needExposeItemCostKeys)
        }

        if (sensorsParams.isNotEmpty()) {
            viewModel.reportRechargeExposure(sensorsParams)
        }
    }

    /**
     * Unlike the coin and subscription reporter, this makes separate calls for each zone section.
     * It sends the item's non-blank exposureData instead of its costKey, with no needExpose check.
     * Kinds are tried in the order coin, bonus, SVIP, VIP, so each item adds at most one value.
     */
    private fun reportActivityZoneExposure() {
        activityZoneRecyclerViews.forEachIndexed recyclerView@{ index, recyclerView ->
            val exposurePositions = RecycleViewHelper.getExposurePositions(recyclerView)
            if (exposurePositions.isEmpty()) {
                return@recyclerView
            }

            val activityZoneAdapter = activityZoneListAdapters.getOrNull(index) ?: return@recyclerView

            val needExposeItemCostKeys = arrayListOf<String>()
            val sensorsParams = arrayListOf<SensorsDataReportParam>()

            exposurePositions.forEach {
                val activityZoneItem = activityZoneAdapter.getItem(it) ?: return@forEach

                when {
                    activityZoneItem.coinShopItem?.exposureData.isNullOrBlank().not() -> {
                        needExposeItemCostKeys.add(activityZoneItem.coinShopItem!!.exposureData)
                    }
                    activityZoneItem.newBonusInfo?.exposureData.isNullOrBlank().not() -> {
                        needExposeItemCostKeys.add(activityZoneItem.newBonusInfo!!.exposureData)
                    }
                    activityZoneItem.svipCardInfo?.exposureData.isNullOrBlank().not() -> {
                        needExposeItemCostKeys.add(activityZoneItem.svipCardInfo!!.exposureData)
                    }
                    activityZoneItem.vipCardInfo?.exposureData.isNullOrBlank().not() -> {
                        needExposeItemCostKeys.add(activityZoneItem.vipCardInfo!!.exposureData)
                    }
                }

                when {
                    activityZoneItem.coinShopItem != null -> {
                        val sensorsDataReportParam = createSensorsParam(activityZoneItem.coinShopItem!!.rechargeSensorsData)
                        sensorsParams.add(sensorsDataReportParam)
                    }
                    activityZoneItem.newBonusInfo != null -> {
                        val sensorsDataReportParam = createSensorsParam(activityZoneItem.newBonusInfo!!.rechargeSensorsData)
                        sensorsParams.add(sensorsDataReportParam)
                    }
                    activityZoneItem.svipCardInfo != null -> {
                        val sensorsDataReportParam = createSensorsParam(activityZoneItem.svipCardInfo!!.rechargeSensorsData)
                        sensorsParams.add(sensorsDataReportParam)
                    }
                    activityZoneItem.vipCardInfo != null -> {
                        val sensorsDataReportParam = createSensorsParam(activityZoneItem.vipCardInfo!!.rechargeSensorsData)
                        sensorsParams.add(sensorsDataReportParam)
                    }
                }
            }

            if (needExposeItemCostKeys.isNotEmpty()) {
                viewModel.productExposure(needExposeItemCostKeys)
            }

            if (sensorsParams.isNotEmpty()) {
                viewModel.reportRechargeExposure(sensorsParams)
            }
        }
    }

    /**
     * The section is inflated against contentGroupView so it gets that parent's layout params, but
     * it is attached only by the explicit addView. Nested scrolling is turned off so the outer
     * scroll view does all scrolling. The RecyclerView and adapter are appended together to keep
     * the index pairing.
     */
    private fun addCoinGroup(pageItem: LocalRechargeShopPageListItem) {
        val layoutInflater = LayoutInflater.from(this)
        val rootView: View = layoutInflater.inflate(
            R.layout.recharge_shop_coin_group_view,
            contentGroupView,
            false
        )

        val recyclerView: RecyclerView = rootView.findViewById(R.id.coinsRecyclerView)

        val adapter = RechargeShopCoinListAdapter()
        adapter.setListener(coinListAdapterListener)

        recyclerView.layoutManager = GridLayoutManager(rootView.context, 2, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false
        adapter.setItems(pageItem.coinList)

        contentGroupView?.addView(rootView)

        coinRecyclerViews.add(recyclerView)
        coinListAdapters.add(adapter)
    }

    /**
     * Same steps as addCoinGroup, but the subscription items go into a vertical single-column
     * list.
     */
    private fun addSubsGroup(pageItem: LocalRechargeShopPageListItem) {
        val layoutInflater = LayoutInflater.from(this)
        val rootView = layoutInflater.inflate(
            R.layout.recharge_shop_subs_group_view,
            contentGroupView,
            false
        )

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.subsRecyclerView)

        val adapter = RechargeShopSubsListAdapter()
        adapter.setListener(subsListAdapterListener)

        recyclerView.layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false
        adapter.setItems(pageItem.subsList)

        contentGroupView?.addView(rootView)

        subsRecyclerViews.add(recyclerView)
        subsListAdapters.add(adapter)
    }

    /**
     * The countdown is shown and started only when the group's real remaining time is positive.
     * Otherwise it is hidden and cancelled. The span lookup gives the flagged coin entry both grid
     * columns and every other entry one column.
     */
    private fun addActivityZoneGroup(pageItem: LocalRechargeShopPageListItem) {
        val layoutInflater = LayoutInflater.from(this)
        val rootView = layoutInflater.inflate(
            R.layout.recharge_shop_activity_zone_group_view,
            contentGroupView,
            false
        )

        val titleView: TextView = rootView.findViewById(R.id.titleView)
        val countdownView: SimpleCountdownView = rootView.findViewById(R.id.countdownView)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.activityZoneRecyclerView)

        titleView.text = pageItem.zoneName

        countdownView.setAutoRelease(true)
        val leftTime = pageItem.realActivityLeftTime()
        if (leftTime > 0L) {
            countdownView.visible()
            countdownView.setCountdownText(leftTime)
            countdownView.setOnCountdownListener(activityZoneCountdownListener)
            countdownView.startCountdown(leftTime)
        } else {
            countdownView.gone()
            countdownView.cancelCountdown()
        }

        val adapter = RechargeShopActivityZoneListAdapter()
        adapter.listener = activityZoneListAdapterListener

        val gridLayoutManager = GridLayoutManager(rootView.context, 2, RecyclerView.VERTICAL, false)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // A position with no item falls back to one column, so a lookup during an adapter
                // change cannot fail.
                val activityZoneItem = adapter.getItem(position) ?: return 1
                return if (activityZoneItem.coinShopItemSpecial) {
                    //占满两列
                    2
                } else {
                    1
                }
            }
        }

        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false
        adapter.setData(pageItem.activityZoneList)

        contentGroupView?.addView(rootView)

        activityZoneRecyclerViews.add(recyclerView)
        activityZoneListAdapters.add(adapter)
        countdownViews.add(countdownView)
    }

    /**
     * The stub is inflated on the first call only; later calls just show the inflated view again.
     * All sections are torn down and the content and payment areas hidden. toolbarState is reset
     * to 0, so the following updateToolbarStyle applies a colour whatever state was cached before.
     */
    private fun showNoSubView() {
        if (noSubViewShown) {
            return
        }

        if (noSubView == null) {
            noSubView = noSubViewStub?.inflate()
        } else {
            noSubView?.visible()
        }

        noSubViewShown = true

        clearAdapters()
        contentGroupView?.removeAllViews()
        contentGroupView?.gone()
        paymentGroupView?.gone()

        toolbarState = 0

        updateToolbarStyle()
    }

    /**
     * Restores white colours directly but does not reset toolbarState. This is harmless because
     * showNoSubView resets it before the next use.
     */
    private fun hideNoSubView() {
        if (!noSubViewShown) {
            return
        }

        noSubViewShown = false

        noSubView?.gone()
        contentGroupView?.visible()
        mSystemBar.setStatusBarColor(Color.WHITE)
        commonToolbarRootView?.setBackgroundColor(Color.WHITE)
    }

    /**
     * Has an effect only while the empty state is shown. Below the threshold the bars are
     * transparent (state 1); at or above it they are white (state 2). For example, with a 138 px
     * threshold, scrollY 100 gives transparent and 200 gives white. The cached state avoids
     * repeating colour calls on every scroll event.
     */
    private fun updateToolbarStyle() {
        if (!noSubViewShown) {
            return
        }

        val scrollY = contentScrollView?.scrollY ?: 0
        if (scrollY < scrollThreshold) {
            if (toolbarState != 1) {
                toolbarState = 1

                mSystemBar.setStatusBarColor(Color.TRANSPARENT)
                commonToolbarRootView?.setBackgroundColor(Color.TRANSPARENT)
            }
        } else {
            if (toolbarState != 2) {
                toolbarState = 2

                mSystemBar.setStatusBarColor(Color.WHITE)
                commonToolbarRootView?.setBackgroundColor(Color.WHITE)
            }
        }
    }

    /**
     * Records the reported keys, then clears needExpose and stamps the time both on the cached
     * page and on the items the adapters currently hold. Adapter items may be copies made by the
     * match functions, so both places need updating. Only type 0 and type 1 groups and the coin
     * and subscription adapters are touched.
     */
    private fun markExposedCostKeys(costKeys: ArrayList<String>) {
        //标记已曝光的Item
        costKeys.forEach {
            if (!exposedCostKeys.contains(it)) {
                exposedCostKeys.add(it)
            }
        }

        // A single timestamp is shared by every item marked in this call.
        val currentTime = System.currentTimeMillis()

        coinShopPage.rechargeGroups.forEach { rechargeGroup ->
            when (rechargeGroup.type) {
                0 -> {
                    rechargeGroup.mixingAreaList.forEach { mixingAreaItem ->
                        if (mixingAreaItem.style == 1 && mixingAreaItem.coin != null && mixingAreaItem.coin!!.needExpose) {
                            //金币套餐
                            if (exposedCostKeys.contains(mixingAreaItem.coin!!.costKey)) {
                                mixingAreaItem.coin!!.needExpose = false
                                mixingAreaItem.coin!!.lastUpdateTime = currentTime
                            }
                        }
                    }
                }
                1 -> {
                    rechargeGroup.mixingAreaList.forEach { mixingAreaItem ->
                        when  {
                            mixingAreaItem.style == 2 && mixingAreaItem.newBonus != null && mixingAreaItem.newBonus!!.needExpose -> {
                                if (exposedCostKeys.contains(mixingAreaItem.newBonus!!.costKey)) {
                                    mixingAreaItem.newBonus!!.needExpose = false
                                    mixingAreaItem.newBonus!!.lastUpdateTime = currentTime
                                }
                            }
                            mixingAreaItem.style == 3 && mixingAreaItem.svip != null && mixingAreaItem.svip!!.needExpose -> {
                                if (exposedCostKeys.contains(mixingAreaItem.svip!!.costKey)) {
                                    mixingAreaItem.svip!!.needExpose = false
                                    mixingAreaItem.svip!!.lastUpdateTime = currentTime
                                }
                            }
                            mixingAreaItem.style == 4 && mixingAreaItem.vip != null && mixingAreaItem.vip!!.needExpose -> {
                                if (exposedCostKeys.contains(mixingAreaItem.vip!!.costKey)) {
                                    mixingAreaItem.vip!!.needExpose = false
                                    mixingAreaItem.vip!!.lastUpdateTime = currentTime
                                }
                            }
                        }
                    }
                }
            }
        }

        // Each coin adapter is refreshed in full after its items are updated, even when none
        // changed.
        this.coinListAdapters.forEach {
            val coinListItemCount = it.itemCount
            for (i in 0 until coinListItemCount) {
                val coinShopItem = it.getItem(i)
                if (coinShopItem != null && coinShopItem.needExpose) {
                    if (exposedCostKeys.contains(coinShopItem.costKey)) {
                        coinShopItem.needExpose = false
                        coinShopItem.lastUpdateTime = currentTime
                    }
                }
            }

            it.notifyDataSetChanged()
        }
        // Each subscription item updates only its first matching card, in the order SVIP, VIP,
        // bonus.
        this.subsListAdapters.forEach {
            val subsListItemCount = it.itemCount
            for (i in 0 until subsListItemCount) {
                val subsListItem = it.getItem(i)
                if (subsListItem != null) {
                    when {
                        subsListItem.svipCardInfo?.needExpose == true
                                && exposedCostKeys.contains(subsListItem.svipCardInfo!!.costKey) -> {
                            subsListItem.svipCardInfo!!.needExpose = false
                            subsListItem.svipCardInfo!!.lastUpdateTime = currentTime
                        }
                        subsListItem.vipCardInfo?.needExpose == true
                                && exposedCostKeys.contains(subsListItem.vipCardInfo!!.costKey) -> {
                            subsListItem.vipCardInfo!!.needExpose = false
                            subsListItem.vipCardInfo!!.lastUpdateTime = currentTime
                        }
                        subsListItem.newBonusInfo?.needExpose == true
                                && exposedCostKeys.contains(subsListItem.newBonusInfo!!.costKey) -> {
                            subsListItem.newBonusInfo!!.needExpose = false
                            subsListItem.newBonusInfo!!.lastUpdateTime = currentTime
                        }
                    }
                }
            }

            it.notifyDataSetChanged()
        }
    }

    /**
     * Chooses at most one item across subscription and activity-zone sections whose card has a
     * non-blank originalTitle. The first such item marked isDefault wins; otherwise the first
     * non-default one is used. Within an item, cards are checked in the order bonus, SVIP, VIP.
     * Coin sections are not considered, and flags already set on other items are not cleared here.
     */
    private fun markPlayNumberAnimationTarget() {
        var touchPlayNumberAnimationItem: Any? = null
        var nonTouchPlayNumberAnimationItem: Any? = null

        pageItems.forEach {
            when {
                it.type == 1 && it.subsList.isNullOrEmpty().not() -> {
                    it.subsList?.forEach { subsListItem ->
                        when {
                            subsListItem.newBonusInfo?.originalTitle.isNullOrBlank().not() -> {
                                if (subsListItem.newBonusInfo!!.isDefault) {
                                    if (touchPlayNumberAnimationItem == null) {
                                        touchPlayNumberAnimationItem = subsListItem
                                    }
                                } else if (nonTouchPlayNumberAnimationItem == null) {
                                    nonTouchPlayNumberAnimationItem = subsListItem
                                }
                            }
                            subsListItem.svipCardInfo?.originalTitle.isNullOrBlank().not() -> {
                                if (subsListItem.svipCardInfo!!.isDefault) {
                                    if (touchPlayNumberAnimationItem == null) {
                                        touchPlayNumberAnimationItem = subsListItem
                                    }
                                } else if (nonTouchPlayNumberAnimationItem == null) {
                                    nonTouchPlayNumberAnimationItem = subsListItem
                                }
                            }
                            subsListItem.vipCardInfo?.originalTitle.isNullOrBlank().not() -> {
                                if (subsListItem.vipCardInfo!!.isDefault) {
                                    if (touchPlayNumberAnimationItem == null) {
                                        touchPlayNumberAnimationItem = subsListItem
                                    }
                                } else if (nonTouchPlayNumberAnimationItem == null) {
                                    nonTouchPlayNumberAnimationItem = subsListItem
                                }
                            }
                        }
                    }
                }
                it.type == 2 && it.activityZoneList.isNullOrEmpty().not() -> {
                    it.activityZoneList?.forEach { activityZoneListItem ->
                        when {
                            activityZoneListItem.newBonusInfo?.originalTitle.isNullOrBlank().not() -> {
                                if (activityZoneListItem.newBonusInfo!!.isDefault) {
                                    if (touchPlayNumberAnimationItem == null) {
                                        touchPlayNumberAnimationItem = activityZoneListItem
                                    }
                                } else if (nonTouchPlayNumberAnimationItem == null) {
                                    nonTouchPlayNumberAnimationItem = activityZoneListItem
                                }
                            }
                            activityZoneListItem.svipCardInfo?.originalTitle.isNullOrBlank().not() -> {
                                if (activityZoneListItem.svipCardInfo!!.isDefault) {
                                    if (touchPlayNumberAnimationItem == null) {
                                        touchPlayNumberAnimationItem = activityZoneListItem
                                    }
                                } else if (nonTouchPlayNumberAnimationItem == null) {
                                    nonTouchPlayNumberAnimationItem = activityZoneListItem
                                }
                            }
                            activityZoneListItem.vipCardInfo?.originalTitle.isNullOrBlank().not() -> {
                                if (activityZoneListItem.vipCardInfo!!.isDefault) {
                                    if (touchPlayNumberAnimationItem == null) {
                                        touchPlayNumberAnimationItem = activityZoneListItem
                                    }
                                } else if (nonTouchPlayNumberAnimationItem == null) {
                                    nonTouchPlayNumberAnimationItem = activityZoneListItem
                                }
                            }
                        }
                    }
                }
            }
        }

        // Example: a non-default bonus item followed later by a default SVIP item makes the SVIP
        // item the target, because default items take priority over order.
        if (touchPlayNumberAnimationItem != null) {
            when (touchPlayNumberAnimationItem) {
                is LocalRechargeShopSubsListItem -> {
                    (touchPlayNumberAnimationItem as LocalRechargeShopSubsListItem).isPlayNumberAnimationTarget = true
                }
                is LocalRechargeShopActivityZoneListItem -> {
                    (touchPlayNumberAnimationItem as LocalRechargeShopActivityZoneListItem).isPlayNumberAnimationTarget = true
                }
            }
        } else if (nonTouchPlayNumberAnimationItem != null) {
            when (nonTouchPlayNumberAnimationItem) {
                is LocalRechargeShopSubsListItem -> {
                    (nonTouchPlayNumberAnimationItem as LocalRechargeShopSubsListItem).isPlayNumberAnimationTarget = true
                }
                is LocalRechargeShopActivityZoneListItem -> {
                    (nonTouchPlayNumberAnimationItem as LocalRechargeShopActivityZoneListItem).isPlayNumberAnimationTarget = true
                }
            }
        }
    }

    /**
     * A card's own toPayInfo, when present, overrides both the payment code and the selected
     * payment method. Without it, the card's code and selectedPayment are used. The order-create
     * event is tracked before pay is called, and the same tracking parameters are then passed into
     * pay.
     */
    private fun startSvipRecharge(svipCardItem: SVIPCardInfo) {
        val payInfo = svipCardItem.toPayInfo
        val payCode = payInfo?.code ?: svipCardItem.code
        val payTypeInfo = payInfo ?: selectedPayment

        pendingH5RechargeItem = null

        if (PayBizManager.isLocalRechargeCode(payCode).not() && svipCardItem.payCustomData.isNullOrBlank().not()) {
            pendingH5RechargeItem = LocalH5RechargeRequestItem(payCode, svipCardItem.payCustomData, -1, "")
        }

        val svipCardItemSensorsParams = createSensorsParam(svipCardItem.rechargeSensorsData)
        SensorsDataHelper.track("orderCreateAction", svipCardItemSensorsParams.toEventParamsJson())

        PayBizManager.pay(
            this,
            0,
            payCode,
            PayRequestItem(
                svipCardItem.id,
                svipCardItem.itemId,
                svipCardItem.shopItemId.toString(),
                svipCardItem.price.toString(),
                realCurrency = "",
                costType = "0",
                paySource = coinShopPage.paySource,
                payCustomData = svipCardItem.payCustomData,
                isOfferPrice = svipCardItem.isOfferPrice
            ),
            payTypeInfo,
            -1,
            null,
            fromPage,
            bookId,
            svipCardItemSensorsParams
        )
    }

    /**
     * Same flow as startSvipRecharge, but "rechargeExtParamCoinBundle" is passed both as the
     * pending item's tag and as pay's extra parameter.
     */
    private fun startBonusRecharge(newBonusItem: DailyCoinsBundleBCardInfo) {
        val payInfo = newBonusItem.toPayInfo
        val payCode = payInfo?.code ?: newBonusItem.code
        val payTypeInfo = payInfo ?: selectedPayment

        pendingH5RechargeItem = null

        if (PayBizManager.isLocalRechargeCode(payCode).not() && newBonusItem.payCustomData.isNullOrBlank().not()) {
            pendingH5RechargeItem = LocalH5RechargeRequestItem(payCode, newBonusItem.payCustomData, -1, "rechargeExtParamCoinBundle")
        }

        val newBonusItemSensorsParams = createSensorsParam(newBonusItem.rechargeSensorsData)
        SensorsDataHelper.track("orderCreateAction", newBonusItemSensorsParams.toEventParamsJson())

        PayBizManager.pay(
            this,
            0,
            payCode,
            PayRequestItem(
                newBonusItem.id,
                newBonusItem.itemId,
                newBonusItem.shopItemId.toString(),
                newBonusItem.price.toString(),
                realCurrency = "",
                costType = "0",
                paySource = coinShopPage.paySource,
                payCustomData = newBonusItem.payCustomData,
                isOfferPrice = newBonusItem.isOfferPrice
            ),
            payTypeInfo,
            -1,
            "rechargeExtParamCoinBundle",
            fromPage,
            bookId,
            newBonusItemSensorsParams
        )
    }

    /**
     * Coin purchases have no toPayInfo override and always use selectedPayment. The item's
     * couponId is passed as costType instead of "0", and no offer-price flag is set.
     */
    private fun startCoinRecharge(coinShopItem: CoinShopItem) {
        pendingH5RechargeItem = null

        if (PayBizManager.isLocalRechargeCode(coinShopItem.code).not() && coinShopItem.payCustomData.isNullOrBlank().not()) {
            pendingH5RechargeItem = LocalH5RechargeRequestItem(coinShopItem.code, coinShopItem.payCustomData, -1, "")
        }

        val coinShopItemSensorsParams = createSensorsParam(coinShopItem.rechargeSensorsData)
        SensorsDataHelper.track("orderCreateAction", coinShopItemSensorsParams.toEventParamsJson())

        PayBizManager.pay(
            this,
            0,
            coinShopItem.code,
            PayRequestItem(
                coinShopItem.id,
                coinShopItem.itemId,
                coinShopItem.shopItemId.toString(),
                coinShopItem.price.toString(),
                realCurrency = "",
                costType = coinShopItem.couponId,
                paySource = coinShopPage.paySource,
                payCustomData = coinShopItem.payCustomData
            ),
            selectedPayment,
            -1,
            null,
            fromPage,
            bookId,
            coinShopItemSensorsParams
        )
    }

    /**
     * Every tracked parameter uses the same fixed page and list labels and ids; only the item's
     * recharge data varies. Null data becomes an empty string.
     */
    private fun createSensorsParam(rechargeSensorsData: String?): SensorsDataReportParam {
        return SensorsDataReportParam(
            "充值商店页",
            "100021",
            "充值列表",
            "100025",
            "",
            rechargeSensorsData.orEmpty()
        )
    }

    /**
     * Drops an item whose price is below the payment's minMoney. For example, minMoney 10 with
     * price 4.99 returns null. Otherwise the first SKU entry with the selected payment's code
     * supplies the copy's values. Without such an entry, the item is copied with only its code
     * replaced.
     */
    private fun matchCoinForPayment(coinItem: CoinShopItem): CoinShopItem? {
        if (selectedPayment.minMoney > coinItem.price) {
            return null
        }

        val paymentCorrespondingSkuItem = coinItem.correspondingSkuItemList
            .firstOrNull { it.code == selectedPayment.code }
            ?: return coinItem.copy(code = selectedPayment.code)
        return coinItem.copyFromPaymentCorrespondingSkuItem(paymentCorrespondingSkuItem)
    }

    /**
     * Follows the same rules as matchCoinForPayment, with one addition: a matching SKU entry that
     * reports isHide() also removes the item. With no matching entry, the item is kept and only
     * its code is changed.
     */
    private fun matchBonusForPayment(newBonusItem: DailyCoinsBundleBCardInfo): DailyCoinsBundleBCardInfo? {
        if (selectedPayment.minMoney > newBonusItem.price) {
            return null
        }

        val paymentCorrespondingSkuItem = newBonusItem.correspondingSkuItemList
            .firstOrNull { it.code == selectedPayment.code }
            ?: return newBonusItem.copy(
                code = selectedPayment.code
            )
        return if (paymentCorrespondingSkuItem.isHide) {
            null
        } else {
            newBonusItem.copyFromPaymentCorrespondingSkuItem(paymentCorrespondingSkuItem)
        }
    }

    /**
     * Shared by SVIP and VIP entries. It follows the same rules as matchBonusForPayment: price
     * below minMoney or a hidden matching SKU entry gives null.
     */
    private fun matchSvipForPayment(svipItem: SVIPCardInfo): SVIPCardInfo? {
        if (selectedPayment.minMoney > svipItem.price) {
            return null
        }

        val paymentCorrespondingSkuItem = svipItem.correspondingSkuItemList.firstOrNull {
            it.code == selectedPayment.code
        } ?: return svipItem.copy(code = selectedPayment.code)

        return if (paymentCorrespondingSkuItem.isHide) {
            null
        } else {
            svipItem.copyFromPaymentCorrespondingSkuItem(paymentCorrespondingSkuItem)
        }
    }

    /**
     * Runs on every resume. If a payment left a pending item, order status is queried once with
     * retry false; a failure then leads to the check dialog in observeLiveData. The pending item
     * is cleared either way, so each one is queried at most once.
     */
    private fun retryPendingH5Recharge() {
        pendingH5RechargeItem?.also { item ->
            progressDialog?.show()
            viewModel.getRechargeOrderStatus(item.payCustomData, false)
        }

        pendingH5RechargeItem = null
    }

    /**
     * The help hint is rendered from HTML with a span handler that ignores clicks. The three legal
     * texts are underlined and routed to onClick. The auto-renewal block is shown unless the
     * language is Chinese but not traditional Chinese.
     */
    private fun initPrivacyViews() {
        val appResources = resources

        val payHelpHintSpannedContent = Html.fromHtml(appResources.getString(R.string.pay_help_hint_2), null, HtmlFontCTagHandler(object : OnSpanClickListener {
            override fun onSpanClick(v: View, id: Int) {

            }
        }))

        findViewById<TextView>(R.id.payHelpHintView).apply {
            text = payHelpHintSpannedContent
            isFocusable = false
            movementMethod = LinkMovementMethod.getInstance()
        }

        findViewById<TextView>(R.id.termsOfServiceView).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClickListener(this@RechargeShopActivity)
        }

        findViewById<TextView>(R.id.privacyPolicyView).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClickListener(this@RechargeShopActivity)
        }

        if (!CDConfigs.isChineseLanguage() || CDConfigs.isTraditionalChinese()) {
            findViewById<View>(R.id.autoRenewalContentTitleView).visibility = View.VISIBLE

            // Span id 1 opens the subscription-management URL from the server config in a browser.
            // A null or blank URL, and any other span id, do nothing.
            val autoRenewalContentSpannedContent = Html.fromHtml(appResources.getString(R.string.auto_renewal_content_hint), null, HtmlFontCTagHandler(object : OnSpanClickListener {
                override fun onSpanClick(v: View, id: Int) {
                    when (id) {
                        1 -> {
                            val googlePlaySubscriptionManagerUrl = ServerConfigManager.serverConfig.googlePlaySubscriptionManagerUrl
                            if (!googlePlaySubscriptionManagerUrl.isNullOrBlank()) {
                                AppUtil.openUrlInBrowser(this@RechargeShopActivity, googlePlaySubscriptionManagerUrl)
                            }
                        }
                    }
                }
            }))

            findViewById<TextView>(R.id.autoRenewalContentView).apply {
                visibility = View.VISIBLE
                text = autoRenewalContentSpannedContent
                isFocusable = false
                movementMethod = LinkMovementMethod.getInstance()
            }

            findViewById<TextView>(R.id.autoRenewalAgreementView).apply {
                visibility = View.VISIBLE
                paint.flags = Paint.UNDERLINE_TEXT_FLAG
                paint.isAntiAlias = true
                setOnClickListener(this@RechargeShopActivity)
            }
        } else {
            findViewById<View>(R.id.autoRenewalContentTitleView).visibility = View.GONE
            findViewById<View>(R.id.autoRenewalContentView).visibility = View.GONE
            findViewById<View>(R.id.autoRenewalAgreementView).visibility = View.GONE
        }
    }

    /**
     * Each underlined legal text opens its own web page in CDWebViewActivity; clicks from any
     * other view are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.autoRenewalAgreementView -> {
                CDWebViewActivity.startFromContext(this, AppBizUtils.getAutoRenewalAgreementUrl2())
            }
            R.id.privacyPolicyView -> {
                CDWebViewActivity.startFromContext(this, AppBizUtils.getPrivacyPolicyUrl2())
            }
            R.id.termsOfServiceView -> {
                CDWebViewActivity.startFromContext(this, AppBizUtils.getTermsOfServiceUrl2())
            }
        }
    }

    /**
     * Window-insets and scroll listeners, section adapters and the payment adapter are all
     * detached before the framework destroys the activity.
     */
    override fun onDestroy() {
        rootView?.removeOnApplyWindowInsetsListener()
        contentScrollView?.setOnScrollListener(null)

        clearAdapters()

        paymentListAdapter.setOnItemClickListener(null)
        paymentRecyclerView?.also {
            it.adapter = null
        }
        super.onDestroy()
    }

    /**
     * Returning from an external payment flow resumes this activity, which is when a pending
     * order-status check is made.
     */
    override fun onResume() {
        super.onResume()

        retryPendingH5Recharge()
    }

    companion object {
        /**
         * A null activity starts nothing. "from" and "bookId" are put only when non-null, so
         * doOnCreated falls back to "" for them. "sendId" and "rechargeTarget" are always put,
         * using their defaults when not given.
         */
        fun start(activity: Activity?, pageSource: String? = null, bookId: String? = null, sendId: String = "", rechargeTarget: Int = -1) {
            if (activity == null) {
                return
            }

            val intent = Intent(activity, RechargeShopActivity::class.java)
            if (pageSource != null) {
                intent.putExtra("from", pageSource)
            }
            if (bookId != null) {
                intent.putExtra("bookId", bookId)
            }

            intent.putExtra("sendId", sendId)
            intent.putExtra("rechargeTarget", rechargeTarget)

            activity.startActivity(intent)
        }
    }
}
