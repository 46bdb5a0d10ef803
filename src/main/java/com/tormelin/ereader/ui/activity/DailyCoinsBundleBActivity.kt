/*
 * Shows a coin bundle page: it loads a DailyCoinsBundlePage through DailyCoinsBundleViewModel,
 * shows its title, subscription state, marquee, rules, payment methods and bundle cards, and
 * starts a payment when a card is tapped. Server cards are kept in cards and filtered into
 * displayCards for the selected payment method. Every payment change, page bind or exposure update
 * rebuilds that list and hands it to the horizontal bundle adapter. Non-local payments leave a
 * pendingRechargeItem that onResume turns into an order status query, and a successful status
 * reloads the page. Visible cards are reported to analytics and to the view model, and the cost
 * keys it returns clear each card's needExpose flag.
 */
package com.tormelin.ereader.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.systembar.InitialMargin
import com.tormelin.component.systembar.InitialPadding
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.SensorsDataReportParam
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.ActiveCardInfo
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.DailyCoinsBundleBInfo
import com.tormelin.ereader.model.DailyCoinsBundlePage
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.MarqueeMsg
import com.tormelin.ereader.model.PaymentCorrespondingSkuItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.pay.PayResultCheckDialogFragment
import com.tormelin.ereader.pay.RechargeShopPaymentListAdapter
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.DailyCoinsBundleBListAdapter
import com.tormelin.ereader.ui.adapter.DailyCoinsBundleBRulesAdapter
import com.tormelin.ereader.ui.adapter.SubscribedBundleListAdapter
import com.tormelin.ereader.ui.fragment.DailyCoinsBundleGiftDialogFragment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.viewmodel.DailyCoinsBundleViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.web.HtmlFontCTagHandler
import com.tormelin.ereader.web.OnSpanClickListener
import com.gongwen.marqueen.MarqueeView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class DailyCoinsBundleBActivity : BaseBizActivity(), View.OnClickListener {

    companion object {
        /**
         * Opens this screen from another activity, or does nothing when the activity is null;
         * doOnCreated reads the from, bookId and rechargeTarget extras back, with -1 as the
         * fallback target.
         */
        fun start(activity: Activity?, pageSource: String, bookId: String, sendId: String, rechargeTarget: Int) {
            activity ?: return
            val intent = Intent(activity, DailyCoinsBundleBActivity::class.java).apply {
                putExtra("from", pageSource)
                putExtra("bookId", bookId)
                putExtra("sendId", sendId)
                putExtra("rechargeTarget", rechargeTarget)
            }
            activity.startActivity(intent)
        }

    }

    private lateinit var rootView: ViewGroup
    private lateinit var commonToolbarRootView: ViewGroup
    private lateinit var cardTitleView: TextView
    private lateinit var cardInfoViewGroup: ViewGroup
    private lateinit var notSubscribedHintView: TextView
    private lateinit var hasSubscribedContentView: TextView
    private lateinit var freeCoinsTipView: TextView
    private lateinit var paymentGroupView: ViewGroup
    private lateinit var paymentRecyclerView: RecyclerView
    private lateinit var marqueeViewGroup: ViewGroup
    private lateinit var marqueeView: MarqueeView<LinearLayout, MarqueeMsg>
    private lateinit var rulesRecyclerView: RecyclerView
    private lateinit var bundleRecyclerView: RecyclerView
    private lateinit var progressDialog: SimpleProgressDialog
    /**
     * Set when a tapped card pays through a non-local channel with custom data; onResume uses its
     * payCustomData to query the order status once, then clears it.
     */
    private var pendingRechargeItem: LocalH5RechargeRequestItem? = null
    private var fromPage: String = ""
    private var bookId: String = ""
    /**
     * Forwarded unchanged to PayBizManager.pay; -1 is also the value used when the intent carries
     * no target.
     */
    private var rechargeTarget: Int = -1
    /**
     * Last page passed to bindPage; card taps read paySource from it, so a tap before the first
     * bind sends the default page's paySource.
     */
    private var page: DailyCoinsBundlePage = DailyCoinsBundlePage()
    /**
     * Replaced on every bindPage; onClick reads its activeCards to decide whether the subscribed
     * popup can open.
     */
    private var bundleInfo: DailyCoinsBundleBInfo = DailyCoinsBundleBInfo()
    // 原始套餐卡片列表（服务端下发）
    private var cards: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf()
    // 支付方式列表
    private var paymentList: ArrayList<PaymentTypeInfo> = arrayListOf()
    // 根据选中支付方式过滤后的展示列表
    private var displayCards: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf()
    // 当前选中的支付方式
    private var selectedPayment: PaymentTypeInfo = PaymentTypeInfo()

    /**
     * Created on first access through the base class getViewModel, so every caller shares the same
     * instance.
     */
    private val viewModel: Lazy<DailyCoinsBundleViewModel> = lazy {
        getViewModel(DailyCoinsBundleViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_daily_coins_bundle_b
    }

    override fun initSystemBar() {
        // Immersive mode with light bars, so the status and navigation bar icons are switched to
        // dark to stay visible.
        mSystemBar?.startImmersiveMode(Color.parseColor("#fafafa"), Color.WHITE)
        mSystemBar?.setStatusBarTextColorDark(true)
        mSystemBar?.setNavigationBarTextColorDark(true)
    }

    /**
     * Rebuilds displayCards in place from cards for selectedPayment. Purchased cards are always
     * kept. Unpurchased cards are dropped when their price is below the method's minMoney, or when
     * their matching SKU entry is hidden. Example: minMoney 5 and a card priced 3 is skipped
     * unless hasBuy is true. A card with no SKU entry for the code keeps its own fields with the
     * code swapped. A card whose entry is visible is copied from that entry. Callers must follow
     * this with setNewData or refreshCardList, because this method only refills the list.
     */
    private fun buildDisplayCards() {
        displayCards.clear()
        for (card in cards) {
            if (card.hasBuy) {
                // copy gives a separate object carrying the selected code, so later changes to the
                // source card don't reach this entry until the list is rebuilt.
                displayCards.add(card.copy(code = selectedPayment.code))
                continue
            }

            // 过滤价格不满足的
            if (selectedPayment.minMoney > card.price) {
                continue
            }

            // Picks the first SKU entry whose code equals the selected payment code; duplicates
            // after it are ignored.
            val corresponding: PaymentCorrespondingSkuItem? = card.correspondingSkuItemList.firstOrNull { item ->
                item.code == selectedPayment.code
            }

            val payCard = if (corresponding == null) {
                card.copy(code = selectedPayment.code)
            } else if (corresponding.isHide) {
                continue
            } else {
                card.copyFromPaymentCorrespondingSkuItem(corresponding)
            }
            displayCards.add(payCard)
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // Handles the three legal links and the subscribed summary. The links open the web page
        // for their URL, and the summary opens the active-card popup under the card info area,
        // only when there are active cards.
        when (v.id) {
            R.id.privacyPolicyView -> {
                CDWebViewActivity.startFromContext(this, AppBizUtils.getPrivacyPolicyUrl2())
            }
            R.id.termsOfServiceView -> {
                CDWebViewActivity.startFromContext(this, AppBizUtils.getTermsOfServiceUrl2())
            }
            R.id.autoRenewalAgreementView -> {
                com.tormelin.ereader.web.CDWebViewActivity.startFromContext(this, AppBizUtils.getAutoRenewalAgreementUrl2())
            }

            R.id.hasSubscribedContentView -> {
                if (!bundleInfo.activeCards.isNullOrEmpty()) {
                    showSubscribedPopup(cardInfoViewGroup, bundleInfo.activeCards)
                }
            }
        }
        // Analytics click tracking runs after the branch for every view that routes its clicks
        // here.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Builds the analytics parameters for one card from fixed page and list identifiers plus the
     * card's server JSON. Exposure reports and order creation both use it, so they describe the
     * same page.
     */
    private fun createSensorsParam(serverParamsJsonStr: String): SensorsDataReportParam {
        return SensorsDataReportParam(
            "阅币福利包页",
            "100023",
            "阅币福利包列表",
            "100031",
            "",
            serverParamsJsonStr
        )
    }

    fun getRulesAdapter(): DailyCoinsBundleBRulesAdapter {
        return rulesAdapter.value
    }

    fun getBundleListAdapter(): DailyCoinsBundleBListAdapter {
        return bundleListAdapter.value
    }

    private fun obtainViewModel(): DailyCoinsBundleViewModel {
        return viewModel.value
    }

    private fun obtainPaymentListAdapter(): RechargeShopPaymentListAdapter {
        return paymentListAdapter.value
    }

    /**
     * The three adapters are created lazily on first use and then reused for the activity's
     * lifetime, so listeners set in doOnCreated stay on the same instance that later binds
     * receive.
     */
    private val paymentListAdapter: Lazy<RechargeShopPaymentListAdapter> = lazy {
        createPaymentListAdapter()
    }

    private fun createPaymentListAdapter(): RechargeShopPaymentListAdapter {
        return RechargeShopPaymentListAdapter()
    }

    private val bundleListAdapter: Lazy<DailyCoinsBundleBListAdapter> = lazy {
        createBundleListAdapter()
    }

    private fun createBundleListAdapter(): DailyCoinsBundleBListAdapter {
        return DailyCoinsBundleBListAdapter()
    }

    private val rulesAdapter: Lazy<DailyCoinsBundleBRulesAdapter> = lazy {
        createRulesAdapter()
    }

    private fun createRulesAdapter(): DailyCoinsBundleBRulesAdapter {
        return DailyCoinsBundleBRulesAdapter()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showSubscribedPopup(targetView: View?, data: ArrayList<ActiveCardInfo>?) {
        if (data.isNullOrEmpty()) {
            return
        }

        val contentView =
            LayoutInflater.from(this).inflate(R.layout.pop_window_subscribed_bundle_view, null, false)
        val popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        val bundleRv = contentView.findViewById<RecyclerView>(R.id.bundleRv)
        val adapter = SubscribedBundleListAdapter()
        adapter.setNewData(data)
        bundleRv.adapter = adapter
        bundleRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        popupWindow.isTouchable = true
        popupWindow.showAsDropDown(targetView)
    }

    /**
     * Setup order matters. Views and adapters are wired before the observers are registered, and
     * the progress dialog is shown before the first page request, whose observer dismisses it.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        fromPage = intent?.getStringExtra("from") ?: ""
        bookId = intent?.getStringExtra("bookId") ?: ""
        rechargeTarget = intent?.getIntExtra("rechargeTarget", -1) ?: -1

        rootView = findViewById(R.id.rootView)
        commonToolbarRootView = findViewById(R.id.commonToolbarRootView)
        // Applies the bottom safe inset as the root's bottom padding and the top safe inset as the
        // toolbar's top padding, keeping the other padding sides. The listener is removed in
        // onDestroy.
        rootView.doOnApplyWindowInsets { insets: WindowInsetsCompat, _: InitialPadding, _: InitialMargin ->
            insets.getBottomSafeInsets().also {
                rootView.setPadding(rootView.paddingLeft, rootView.paddingTop, rootView.paddingRight, it.bottom)
            }
            insets.getTopSafeInsets().also {
                commonToolbarRootView.setPadding(
                    commonToolbarRootView.paddingLeft,
                    it.top,
                    commonToolbarRootView.paddingRight,
                    commonToolbarRootView.paddingBottom
                )
            }
        }
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
        }

        cardTitleView = findViewById(R.id.cardTitleView)
        cardInfoViewGroup = findViewById(R.id.cardInfoViewGroup)
        notSubscribedHintView = findViewById(R.id.notSubscribedHintView)
        hasSubscribedContentView = findViewById<TextView>(R.id.hasSubscribedContentView).also {
            it.setOnClickListener(this)
        }
        freeCoinsTipView = findViewById(R.id.freeCoinsTipView)
        paymentGroupView = findViewById(R.id.paymentGroupView)
        paymentRecyclerView = findViewById(R.id.paymentRecyclerView)
        marqueeViewGroup = findViewById(R.id.marqueeViewGroup)
        marqueeView = findViewById(R.id.marqueeView)
        rulesRecyclerView = findViewById(R.id.rulesRecyclerView)

        // When the adapter reports a finished activity, the whole page is requested again so the
        // cards reflect the server's current state.
        getBundleListAdapter().listener = object: DailyCoinsBundleBListAdapter.Listener {
            override fun onActivityFinished() {
                obtainViewModel().getDailyCoinsBundlePage(fromPage, bookId)
            }
        }

        getBundleListAdapter().setOnItemChildClickListener { adapter, view, position ->
            val item = getBundleListAdapter().getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.giftContentViewGroup -> {
                    // 打开活动礼包弹框
                    DailyCoinsBundleGiftDialogFragment
                        .newInstance(false, item)
                        .show(supportFragmentManager, "dailyCoinsBundleGiftDialogFragment")
                }

                // A tap on the card's own root view starts a payment. Any stale pending item is
                // cleared first, so a new attempt never checks an older order.
                R.id.rootView -> {
                    pendingRechargeItem = null

                    // 点击套餐卡片视图进行支付
                    if (item.hasBuy) {
                        return@setOnItemChildClickListener
                    }

                    // 优先使用服务端下发的 toPayInfo，没有则使用全局选中
                    val payType = item.toPayInfo?.code ?: item.code
                    val payInfo = item.toPayInfo ?: selectedPayment

                    // Only non-local payment codes that carry custom data get a pending item. That
                    // lets onResume query the order status when the user comes back from the
                    // external payment flow.
                    if (!PayBizManager.isLocalRechargeCode(payType) && !item.payCustomData.isNullOrBlank()) {
                        pendingRechargeItem = LocalH5RechargeRequestItem(
                            payServerCode = payType,
                            payCustomData = item.payCustomData ?: "",
                            rechargeTarget = -1,
                            rechargeExtParam = "rechargeExtParamCoinBundle"
                        )
                    }

                    // 埋点点击事件
                    val sensorsParam = createSensorsParam(item.rechargeSensorsData)
                    // The order-creation event is tracked before pay is called, so it is recorded
                    // even if the payment itself fails.
                    SensorsDataHelper.trackEvent("orderCreateAction", sensorsParam.toEventParamsJson())

                    // Price and shopItemId are passed as strings, and paySource comes from the
                    // last bound page; the same analytics parameters go with the request.
                    PayBizManager.pay(
                        activity = this,
                        requestCode = 0,
                        payCode = payType,
                        payRequestItem = PayRequestItem(
                            id = item.id,
                            itemId = item.itemId,
                            shopItemId = item.shopItemId.toString(),
                            price = item.price.toString(),
                            realCurrency = "",
                            costType = "0",
                            paySource = page.paySource,
                            payCustomData = item.payCustomData,
                            isOfferPrice = item.isOfferPrice
                        ),
                        selectedPayment = payInfo,
                        rechargeTarget = rechargeTarget,
                        rechargeExtParam = "rechargeExtParamCoinBundle",
                        fromPage = fromPage,
                        bookId = bookId,
                        sensorsParam = sensorsParam
                    )
                }
            }

        }

        bundleRecyclerView = findViewById(R.id.bundleRecyclerView)
        // Bundle cards scroll horizontally; the exposure helper below watches this same
        // RecyclerView.
        bundleRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        bundleRecyclerView.adapter = getBundleListAdapter()

        // 支付方式列表
        obtainPaymentListAdapter().setOnItemClickListener { adapter, view, position ->
            val payment = obtainPaymentListAdapter().getItem(position)
            if (payment != null) {
                obtainPaymentListAdapter().setSelectedPosition(position)
                selectedPayment = payment
                buildDisplayCards()
                refreshCardList()
            }
        }
        paymentRecyclerView.adapter = obtainPaymentListAdapter()
        paymentRecyclerView.setHasFixedSize(true)

        // 权益介绍
        rulesRecyclerView.adapter = getRulesAdapter()
        // The auto-renewal hint is HTML with custom font tags. Clicking the span whose id is 1
        // opens the server-configured subscription management URL, when one is set.
        val htmlText = Html.fromHtml(resources.getString(R.string.auto_renewal_content_hint), null, HtmlFontCTagHandler(object : OnSpanClickListener {
            override fun onSpanClick(widget: View, uniqueId: Int) {
                if (uniqueId == 1) {
                    val url = ServerConfigManager.serverConfig.googlePlaySubscriptionManagerUrl
                    if (!url.isNullOrBlank()) {
                        CDWebViewActivity.startFromContext(this@DailyCoinsBundleBActivity, url)
                    }
                }
            }
        }))
        findViewById<TextView>(R.id.autoRenewalContentView).apply {
            setText(htmlText)
            // Non-focusable, with LinkMovementMethod so the clickable spans respond to taps.
            isFocusable = false
            movementMethod = LinkMovementMethod.getInstance()
        }

        // 隐私协议
        findViewById<TextView>(R.id.termsOfServiceView).apply {
            paint.apply {
                // Assigning flags replaces every paint flag, anti-aliasing included, so the next
                // line turns anti-aliasing back on.
                flags = Paint.UNDERLINE_TEXT_FLAG
                isAntiAlias = true
            }
            setOnClickListener(this@DailyCoinsBundleBActivity)
        }
        findViewById<TextView>(R.id.privacyPolicyView).apply {
            paint.apply {
                flags = Paint.UNDERLINE_TEXT_FLAG
                isAntiAlias = true
            }
            setOnClickListener(this@DailyCoinsBundleBActivity)
        }
        findViewById<TextView>(R.id.autoRenewalAgreementView).apply {
            paint.apply {
                flags = Paint.UNDERLINE_TEXT_FLAG
                isAntiAlias = true
            }
            setOnClickListener(this@DailyCoinsBundleBActivity)
        }
        // For simplified Chinese the auto-renewal title, text and agreement link are hidden;
        // traditional Chinese and other languages keep them.
        if (CDConfigs.isChineseLanguage() && !CDConfigs.isTraditionalChinese()) {
            findViewById<View>(R.id.autoRenewalContentTitleView).visibility = View.GONE
            findViewById<View>(R.id.autoRenewalContentView).visibility = View.GONE
            findViewById<View>(R.id.autoRenewalAgreementView).visibility = View.GONE
        }

        registerLiveDataObservers()

        // 加载数据
        progressDialog = SimpleProgressDialog(this).apply {
            show()
        }
        // Positions reported by the helper are indexes into the adapter's current list. Each batch
        // is sent both to analytics and to the cost-key exposure handler.
        RecyclerViewExposureHelper(
            bundleRecyclerView,
            1,
            object : RecyclerViewExposureHelper.OnExposureListener {
                override fun onExposure(exposurePositionList: ArrayList<Int>) {
                    reportExposedSensorData(exposurePositionList)
                    handleExposedCostKeys(exposurePositionList)
                }
            },
            this
        )
        obtainViewModel().getDailyCoinsBundlePage(fromPage, bookId)
    }

    /**
     * Collects cost keys of exposed cards that still need exposing and sends them in one request.
     * An empty batch sends nothing.
     */
    private fun handleExposedCostKeys(exposurePositionList: ArrayList<Int>) {
        val needExposeCostKeys = arrayListOf<String>()
        for (position in exposurePositionList) {
            val item = getBundleListAdapter().getItem(position)
            if (item != null && item.needExpose) {
                needExposeCostKeys.add(item.costKey)
            }
        }
        if (needExposeCostKeys.isNotEmpty()) {
            obtainViewModel().exposeRechargeCoinItemList(needExposeCostKeys)
        }
    }

    /**
     * Builds one analytics parameter set per exposed position that still has an item, and skips
     * the report when none remain.
     */
    private fun reportExposedSensorData(exposurePositionList: ArrayList<Int>) {
        val sensorsParamList = arrayListOf<SensorsDataReportParam>()
        for (position in exposurePositionList) {
            val item = getBundleListAdapter().getItem(position)
            if (item != null) {
                sensorsParamList += createSensorsParam(item.rechargeSensorsData)
            }
        }
        if (sensorsParamList.isNotEmpty()) {
            obtainViewModel().reportRechargeExposure(sensorsParamList)
        }
    }

    private fun registerLiveDataObservers() {
        // 本地支付成功
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java).observe(this) {
            obtainViewModel().checkDailyCoinsBundlePage(fromPage, bookId)
        }

        // 本地支付失败
        LiveEventBus.get("rechargeFailed", LocalRechargeResult::class.java).observe(this) {

        }

        // 本地支付取消
        LiveEventBus.get("rechargeCancel", LocalRechargeResult::class.java).observe(this) {

        }

        // Clears the pending item, so onResume won't query the order status for it.
        LiveEventBus.get<Unit>("removeLocalH5RechargeRequestItem").observe(this) {
            pendingRechargeItem = null
        }

        // 加载每日阅币页面
        obtainViewModel().dailyCoinsBundlePageLiveData.observe(this) {
            // Dismissed on every emission, including Loading, because the dialog is shown before
            // each request.
            progressDialog.dismiss()
            when (it) {
                is ViewResult.Loading -> {}

                is ViewResult.Success -> {
                    // A successful result with data binds the page; a null payload leaves the
                    // screen unchanged.
                    it.data?.let { data ->
                        bindPage(data)
                        return@observe
                    }
                }

                is ViewResult.Error -> {
                    it.exception?.let { e ->
                        val message = e.message
                        // Errors show a toast only when the exception carries a non-blank message;
                        // otherwise they are silent.
                        if (!message.isNullOrBlank()) {
                            ToastUtil.show2(this, message)
                        }
                    }
                }
            }

        }

        // Cost keys reported as exposed clear the matching cards' flags, so the same cards are not
        // sent again.
        obtainViewModel().exposedCostKeysLiveData.observe(this) {
            if (!it.isNullOrEmpty()) {
                markCardsExposed(it)
            }
        }

        // A successful order status reloads the page. A first failure offers a check dialog whose
        // action re-queries with isRetry true. A failed retry only dismisses the progress dialog.
        obtainViewModel().rechargeOrderStatusLiveData.observe(this) {
            progressDialog.dismiss()

            if (it.isSuccess) {
                obtainViewModel().getDailyCoinsBundlePage(fromPage, bookId)
            } else if (!it.isRetry) {
                PayResultCheckDialogFragment.newInstance(false) {
                    progressDialog.show()
                    obtainViewModel().getRechargeOrderStatus(it.customData, isRetry = true)
                }.show(supportFragmentManager, "payResultCheckDialogFragment")
            }
        }
    }

    /**
     * Flags are changed on the source cards because displayCards may hold copies, so the list must
     * be rebuilt and rebound for the adapter to see them. Stamping lastUpdateTime gives the
     * rebuilt entries a new value.
     */
    private fun markCardsExposed(costKeys: ArrayList<String>) {
        for (card in cards) {
            if (card.needExpose && costKeys.contains(card.costKey)) {
                card.needExpose = false
                card.lastUpdateTime = System.currentTimeMillis()
            }
        }

        buildDisplayCards()
        getBundleListAdapter().setNewData(displayCards)
    }

    /**
     * Hands the current displayCards to the bundle adapter; call it after buildDisplayCards.
     */
    private fun refreshCardList() {
        getBundleListAdapter().setNewData(displayCards)
    }

    /**
     * Binds one page response. It also resets cards and the payment list, keeps or resets the
     * selected method, and rebuilds the card list, so every reload passes through here.
     */
    private fun bindPage(page: DailyCoinsBundlePage) {
        this.page = page
        // 标题
        bundleInfo = page.dailyCoinsBundleBInfo
        // A blank title leaves whatever text the view already shows.
        if (!bundleInfo.title.isNullOrBlank()) {
            cardTitleView.setText(bundleInfo.title)
        }

        // Any active cards switch the header to the tappable subscribed text, which opens the
        // popup; otherwise the not-subscribed hint shows, with the subtitle only when one is
        // present.
        if (!bundleInfo.activeCards.isNullOrEmpty()) {
            notSubscribedHintView.visibility = View.GONE
            hasSubscribedContentView.visibility = View.VISIBLE
            hasSubscribedContentView.setText(bundleInfo.subTitle)
        } else {
            notSubscribedHintView.visibility = View.VISIBLE
            hasSubscribedContentView.visibility = View.GONE
            if (!bundleInfo.subTitle.isNullOrBlank()) {
                notSubscribedHintView.setText(bundleInfo.subTitle)
            }
        }

        // 滚动消息
        if (bundleInfo.marquee.isNotEmpty()) {
            marqueeViewGroup.visibility = View.VISIBLE

            // A new factory is set on each bind, and the marquee flips only when there is more
            // than one message to rotate.
            val factory = DailyCoinsBundleBMarqueeFactory(this, bundleInfo.signCardBundleInfoGain)
            factory.setData(bundleInfo.marquee)
            marqueeView.setMarqueeFactory(factory)

            if (factory.getData().size > 1) {
                marqueeView.startFlipping()
            }
        } else {
            marqueeView.stopFlipping()
            marqueeViewGroup.visibility = View.GONE
        }

        // 提示
        try {
            // The two leading spaces give the ImageSpan a character to replace at index 0, with
            // one space left between the image and the text.
            val builder = SpannableString("  ${getString(R.string.daily_coins_bundle_diffworth_use)}")
            val drawable = resources.getDrawable(R.drawable.daily_coins_bundle_free_coins_tip_bg)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            builder.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_CENTER), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            freeCoinsTipView.setText(builder)
        } catch (e: Exception) {
            freeCoinsTipView.setText(getString(R.string.daily_coins_bundle_diffworth_use))
        }

        // 权益介绍
        if (!bundleInfo.dailyCoinsBundleRules.isNullOrEmpty()) {
            rulesRecyclerView.visibility = View.VISIBLE

            getRulesAdapter().setNewData(bundleInfo.dailyCoinsBundleRules)
        } else {
            rulesRecyclerView.visibility = View.GONE
        }

        // 支付方式
        paymentList = page.paymentList
        cards = bundleInfo.cards
        if (paymentList.isNullOrEmpty()) {
            paymentGroupView.gone()

            // With no methods, a default PaymentTypeInfo is used, so filtering and card codes use
            // its default values.
            selectedPayment = PaymentTypeInfo()
        } else {
            paymentGroupView.visible()
            val oldSelectedPosition = obtainPaymentListAdapter().getSelectedPosition()
            // The adapter still holds the previous list here. Example: first bind, count 0 and 3
            // methods, so index 0 is chosen. A later reload with 3 methods again keeps the earlier
            // index, say 2.
            val newSelectedPosition = if (paymentList.size == obtainPaymentListAdapter().getItemCount()) {
                // 默认选中之前选择的支付方式
                selectedPayment = paymentList[oldSelectedPosition]
                // 更新选中的位置
                oldSelectedPosition
            } else {
                // 默认选中第一项
                selectedPayment = paymentList[0]
                0
            }
            // The list is set before the selection so the selected position refers to the new
            // data.
            obtainPaymentListAdapter().setNewData(paymentList)
            obtainPaymentListAdapter().setSelectedPosition(newSelectedPosition)
        }

        // 构建展示列表并刷新
        buildDisplayCards()
        refreshCardList()
    }

    override fun onResume() {
        super.onResume()

        // Runs every time the screen resumes. A pending non-local payment triggers one status
        // query with isRetry false, and the item is cleared whether or not it existed.
        pendingRechargeItem?.let {
            progressDialog.show()
            obtainViewModel().getRechargeOrderStatus(it.payCustomData, isRetry = false)
        }
        pendingRechargeItem = null
    }

    override fun onStop() {
        // Stops marquee flipping while the screen is not visible.
        if (marqueeViewGroup.getVisibility() == View.VISIBLE) {
            marqueeView.stopFlipping()
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the insets listener added in doOnCreated.
        rootView.removeOnApplyWindowInsetsListener()
    }

}
