/*
 * Renders the panel shown on a locked chapter page and offers every way to unlock it: pay with
 * coins, use a chapter coupon, watch ads, buy bulk-chapter discounts, or buy coin packs, daily
 * bundles and an SVIP card with a chosen payment method. The constructor inflates the layout,
 * looks up every child view and sets up the bundle pager once. bind must run before the other
 * public methods, since it stores previewPage, chapterInfo and bookInfo and decides which sections
 * are visible. It then rebuilds the shop lists for the selected payment and restyles everything
 * for day or night mode. Clicks mostly post LiveEventBus events or call the inherited handlePay
 * and handleNdAction, and exposure of shop items is reported through the same bus.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import coil3.size.ViewSizeResolver
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.CommonGridSpaceItemDecoration
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.core.widget.VerticalImageSpan
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.pay.CoinShopBundleCardBAdapter
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.ReadPageHintRechargeCoinAdapter
import com.tormelin.ereader.ui.adapter.ReadPagePayHintBulkBuyAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.RecycleViewHelper
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.widget.setThrottleItemClickListener
import com.google.android.flexbox.FlexboxLayout
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * All the lateinit view fields below are assigned in initViews, which runs from init. Each one can
 * therefore be used anywhere after construction. The data fields previewPage, chapterInfo and
 * bookInfo stay unset until bind passes its guards.
 */
class ReadPagePayHintBView(context: Context) : ReadPagePayHintBaseView(context) {
    private lateinit var balanceDividerView: View
    private lateinit var coinView: TextView
    private lateinit var balanceHintView: TextView
    private lateinit var balanceGroupView: View
    private lateinit var autoBulkBuyHintView: TextView
    private lateinit var autoBulkBuyCheckboxView: ImageView
    private lateinit var autoBulkBuyGroupView: View
    private lateinit var bulkBuyRecyclerView: RecyclerView
    private lateinit var bulkBuyHintView: TextView
    private lateinit var dividerBulkBuyView: View
    private lateinit var bulkBuyGroupView: View
    private lateinit var autoBuyNextChapterHintView: TextView
    private lateinit var autoBuyNextChapterView: ImageView
    private lateinit var autoBuyNextChapterGroupView: View
    private lateinit var dailyCoinsBundleMaskView: View
    private lateinit var dailyCoinsBundleViewPager: ViewPager2
    private lateinit var dailyCoinsBundleGroupView: View
    private lateinit var svipCardBuyBtn: TextView
    private lateinit var svipCardTitleView: TextView
    private lateinit var svipCardSubTitleView: TextView
    private lateinit var svipCardCountdownMaskView: View
    private lateinit var svipCardCountdownView: SimpleCountdownView
    private lateinit var svipCardTipMaskView: View
    private lateinit var svipCardTipView: TextView
    private lateinit var svipCardMaskView: View
    private lateinit var svipCardQuestionBtn: ImageView
    private lateinit var svipCardContentGroupView: View
    private lateinit var svipCardBackgroundView: RoundCornerImageView
    private lateinit var svipCardGroupView: View
    private lateinit var footLinkGroupView: View
    private lateinit var footLink1Btn: TextView
    private lateinit var footLink2Btn: TextView
    private lateinit var footLink3Btn: TextView
    private lateinit var payment1View: View
    private lateinit var payment2View: View
    private lateinit var payment3View: View
    private lateinit var paymentGroupView: View
    private lateinit var payment1SelectView: ImageView
    private lateinit var payment1IconView: ImageView
    private lateinit var payment1BonusView: TextView
    private lateinit var payment2SelectView: ImageView
    private lateinit var payment2IconView: ImageView
    private lateinit var payment2BonusView: TextView
    private lateinit var payment3SelectView: ImageView
    private lateinit var payment3IconView: ImageView
    private lateinit var payment3BonusView: TextView
    private lateinit var watchAdTaskProgressView: FlexboxLayout
    private lateinit var watchAdTaskNumView: TextView
    private lateinit var watchAdTaskSubGroupView: View
    private lateinit var watchAdTaskHintView: TextView
    private lateinit var watchAdTaskIconView: ImageView
    private lateinit var watchAdTaskMaskView: View
    private lateinit var watchAdTaskBtn: ReadPagePayHintWatchAdProgressView
    private lateinit var watchVideoAdRemainingDaysView: TextView
    private lateinit var watchVideoAdHintView: TextView
    private lateinit var watchVideoAdIconView: ImageView
    private lateinit var watchVideoAdBtn: View
    private lateinit var sneakPreviewHintView: TextView
    private lateinit var sneakPreviewIconView: ImageView
    private lateinit var sneakPreviewMaskView: View
    private lateinit var sneakPreviewContentView: View
    private lateinit var sneakPreviewGroupView: View
    private lateinit var fixedPriceOriCoinView: TextView
    private lateinit var fixedPriceCoinView: TextView
    private lateinit var fixedPriceHintView: TextView
    private lateinit var fixedPriceIconView: ImageView
    private lateinit var fixedPriceMaskView: View
    private lateinit var fixedPriceContentView: ConstraintLayout
    private lateinit var fixedPriceGroupView: View
    private lateinit var payOptionsBtnTipView: TextView
    private lateinit var payOptionsBtn: TextView
    private lateinit var payBtnTipView: TextView
    private lateinit var payBtn: TextView
    private lateinit var placeholderWhenMoneyEnoughAndNoBulkBuyView: View
    private lateinit var coinShopRecycleView: RecyclerView
    private lateinit var payOptionsGroupView: View
    private lateinit var payBtnGroupView: View
    private lateinit var unlockHintView: TextView
    private lateinit var unlockChapterByCouponBtn: TextView
    private lateinit var supportAuthorHintView: TextView
    /**
     * Rebuilt by rebuildCoinLists from newShopInfo.svipItem for the selected payment. If it is
     * null, refreshSvipCard hides the card. The card's click handlers read this field when tapped
     * rather than capturing it, so they always see the latest rebuild.
     */
    private var svipCardInfo: SVIPCardInfo? = null
    private var hasPaymentList = false
    /**
     * Replaced with a new adapter on every setupBulkBuy call, so it is only initialized once bind
     * has shown the bulk-buy section.
     */
    private lateinit var bulkBuyAdapter: ReadPagePayHintBulkBuyAdapter
    private lateinit var refreshIconView: ImageView
    private lateinit var refreshBtn: View
    private lateinit var giftView: TextView
    /**
     * Non-null only after setupRechargeCoins has inflated the coin-shop footer. getClickableView
     * adds it only in that case.
     */
    private var coinShopGotoBtn: ImageView? = null

    //试看文案是否显示
    private var sneakPreviewShown = false
    /**
     * Set to true by onPageShow. The pager callback reports exposure only after that, so page
     * selections made while setting up data before the first show post nothing.
     */
    private var isAttached = false

    //有无优惠信息
    private var hasDiscountList = false

    /**
     * These three are lateinit and filled only by bind. Reading them earlier throws, which is why
     * several callbacks check ::chapterInfo.isInitialized and initView checks
     * ::previewPage.isInitialized.
     */
    private lateinit var previewPage: ChapterPreviewPage
    private lateinit var chapterInfo: ReadPageChapterInfo
    private lateinit var bookInfo: ReadPageBookInfo

    /**
     * Starts as an unspecified placeholder and is replaced only when setupPayments finds the
     * stored payment index in the payment list. rebuildCoinLists filters and rewrites every shop
     * item with its minMoney and code.
     */
    private var selectedPayment = PaymentTypeInfo(isUnspecified = true)
    /**
     * Created lazily on first use and then reused across binds. Its data and listener are replaced
     * in setupRechargeCoins, and onPageHide clears the listener.
     */
    private val mReadPageHintRechargeCoinAdapter: ReadPageHintRechargeCoinAdapter by lazy {
        ReadPageHintRechargeCoinAdapter(false, true)
    }
    /**
     * Filled only by rebuildCoinLists (and setupPayments), then handed to the coin adapter in
     * setupRechargeCoins and setCostKeys.
     */
    private var coinItemList: ArrayList<CoinShopItem> = arrayListOf()
    /**
     * Filled alongside coinItemList from newDailyCoinsBundleList under the same payment filter,
     * then fed to the bundle pager's adapter.
     */
    private var dailyCoinsBundleList: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf()
    /**
     * The adapter stays attached to the pager from setupDailyCoinsPager onward. Only its items and
     * listener change between binds.
     */
    private val mDailyCoinsBundleAdapter: CoinShopBundleCardBAdapter by lazy {
        CoinShopBundleCardBAdapter(false)
    }
    /**
     * Applied as left and right padding of the pager's inner RecyclerView in setupDailyCoinsPager.
     * Together with clipToPadding = false, this lets the neighbouring bundle cards show at both
     * edges.
     */
    private val itemSpacing: Int = DisplayUtil.dpToPx(CDApplication.appContext, 16f)

    /**
     * Reports a bundle card's costKey each time the pager settles on a page, but only once
     * onPageShow has marked the view attached and only while the item still needs exposure.
     */
    private val mDailyCoinsBundlePageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        override fun onPageSelected(position: Int) {
            if (isAttached) {
                //页面选中时，上报日限购礼包的展示
                val currItem = mDailyCoinsBundleAdapter.getItem(position)
                if (currItem != null && currItem.needExpose) {
                    LiveEventBus.get<Any>("readPagePayHintRechargeCoinItemExpose")
                        .post(arrayListOf(currItem.costKey))
                }
            }
        }
    }

    /**
     * Puts half of a 15dp gap on the inner side of each bundle card, so two adjacent cards end up
     * a full gap apart. For example, with gapSize 45px, half is 22px by integer division. The
     * first card gets right = 22 and the last gets left = 22, which makes neighbours 44px apart.
     * Middle cards get 22 on both sides. In RTL the first and last sides are swapped.
     */
    private val mDailyCoinsBundleItemDecoration = object : RecyclerView.ItemDecoration() {
        private val gapSize = DisplayUtil.dpToPx(context, 15f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            // During removal animations this can be RecyclerView.NO_POSITION (-1). That matches
            // neither end, so such a view falls into the middle branch and gets both half gaps.
            val position = parent.getChildAdapterPosition(view)
            // Without an adapter the count falls back to 1, which takes the no-spacing path below.
            val itemCount = parent.adapter?.itemCount ?: 1
            //只有一个item时不设置间距
            if (itemCount == 1) {
                return
            }
            if (position == 0) {
                if (parent.isConfigurationRtl()) {
                    outRect.left = gapSize / 2
                    return
                }
                outRect.right = gapSize / 2
            } else if (position == (parent.adapter?.itemCount ?: 1) - 1) {
                if (parent.isConfigurationRtl()) {
                    outRect.right = gapSize / 2
                    return
                }
                outRect.left = gapSize / 2
            } else {
                outRect.left = gapSize / 2
                outRect.right = gapSize / 2
            }
        }
    }

    /**
     * Read once when the view is built. A user change after construction does not affect this
     * instance, and bind uses this value to choose between the coin-shop layout and the foot-link
     * layout.
     */
    private val isCoinShopBUser = UserManager.getUser()?.isCoinShopBUser ?: false

    /**
     * When the horizontal coin list stops scrolling, it collects the costKeys of visible items
     * that still need exposure and posts them as one list. Nothing is posted if none qualify. The
     * cast assumes the LinearLayoutManager that setupRechargeCoins installs.
     */
    private val mCoinRecyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (coinShopRecycleView.visibility == View.VISIBLE) {
                    val visibleRange = RecycleViewHelper.getLinearVisibleRange(coinShopRecycleView.layoutManager as LinearLayoutManager)
                    val costKeys = arrayListOf<String?>()
                    // The helper's visible range is converted to Int indexes. getOrNull below
                    // skips any index beyond the adapter's data, such as the footer position.
                    visibleRange.map { it.toInt() }.forEach {
                        mReadPageHintRechargeCoinAdapter.data.getOrNull(it)?.apply {
                            if (needExpose) costKeys.add(this.costKey)
                        }
                    }
                    if (costKeys.isNotEmpty())
                        LiveEventBus.get<ArrayList<String?>>("readPagePayHintRechargeCoinItemExpose")
                            .post(costKeys)
                }
            }
        }
    }

    /**
     * Layout inflation and view lookup must finish here, because every lateinit view field is
     * touched by bind and by initView.
     */
    init {
        initViews(context)
    }

    /**
     * Inflates the layout straight into this view, then binds each child by id.
     * setupDailyCoinsPager is called as soon as the pager and its mask exist. The closing initView
     * styles the views before any data arrives, which is why initView guards previewPage with
     * isInitialized.
     */
    private fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.read_page_pay_hint_b_view, this)
        supportAuthorHintView = findViewById(R.id.supportAuthorHintView)
        unlockChapterByCouponBtn = findViewById(R.id.unlockChapterByCouponBtn)
        unlockHintView = findViewById(R.id.unlockHintView)
        payBtnGroupView = findViewById(R.id.payBtnGroupView)
        payOptionsGroupView = findViewById(R.id.payOptionsGroupView)
        coinShopRecycleView = findViewById(R.id.coinShopRecycleView)
        placeholderWhenMoneyEnoughAndNoBulkBuyView = findViewById(R.id.placeholderWhenMoneyEnoughAndNoBulkBuyView)
        payBtn = findViewById(R.id.payBtn)
        payBtnTipView = findViewById(R.id.payBtnTipView)
        payOptionsBtn = findViewById(R.id.payOptionsBtn)
        payOptionsBtnTipView = findViewById(R.id.payOptionsBtnTipView)
        fixedPriceGroupView = findViewById(R.id.fixedPriceGroupView)
        fixedPriceContentView = findViewById(R.id.fixedPriceContentView)
        fixedPriceMaskView = findViewById(R.id.fixedPriceMaskView)
        fixedPriceIconView = findViewById(R.id.fixedPriceIconView)
        fixedPriceHintView = findViewById(R.id.fixedPriceHintView)
        fixedPriceCoinView = findViewById(R.id.fixedPriceCoinView)
        fixedPriceOriCoinView = findViewById(R.id.fixedPriceOriCoinView)
        sneakPreviewGroupView = findViewById(R.id.sneakPreviewGroupView)
        sneakPreviewContentView = findViewById(R.id.sneakPreviewContentView)
        sneakPreviewMaskView = findViewById(R.id.sneakPreviewMaskView)
        sneakPreviewIconView = findViewById(R.id.sneakPreviewIconView)
        sneakPreviewHintView = findViewById(R.id.sneakPreviewHintView)
        watchVideoAdBtn = findViewById(R.id.watchVideoAdBtn)
        watchVideoAdIconView = findViewById(R.id.watchVideoAdIconView)
        watchVideoAdHintView = findViewById(R.id.watchVideoAdHintView)
        watchVideoAdRemainingDaysView = findViewById(R.id.watchVideoAdRemainingDaysView)
        watchAdTaskBtn = findViewById(R.id.watchAdTaskBtn)
        watchAdTaskMaskView = findViewById(R.id.watchAdTaskMaskView)
        watchAdTaskIconView = findViewById(R.id.watchAdTaskIconView)
        watchAdTaskHintView = findViewById(R.id.watchAdTaskHintView)
        watchAdTaskSubGroupView = findViewById(R.id.watchAdTaskSubGroupView)
        watchAdTaskNumView = findViewById(R.id.watchAdTaskNumView)
        watchAdTaskProgressView = findViewById(R.id.watchAdTaskProgressView)
        paymentGroupView = findViewById(R.id.paymentGroupView)
        payment1View = findViewById(R.id.payment1View)
        payment2View = findViewById(R.id.payment2View)
        payment3View = findViewById(R.id.payment3View)
        payment1SelectView = findViewById(R.id.payment1SelectView)
        payment1IconView = findViewById(R.id.payment1IconView)
        payment1BonusView = findViewById(R.id.payment1BonusView)
        payment2SelectView = findViewById(R.id.payment2SelectView)
        payment2IconView = findViewById(R.id.payment2IconView)
        payment2BonusView = findViewById(R.id.payment2BonusView)
        payment3SelectView = findViewById(R.id.payment3SelectView)
        payment3IconView = findViewById(R.id.payment3IconView)
        payment3BonusView = findViewById(R.id.payment3BonusView)
        footLinkGroupView = findViewById(R.id.footLinkGroupView)
        footLink1Btn = findViewById(R.id.footLink1Btn)
        footLink2Btn = findViewById(R.id.footLink2Btn)
        footLink3Btn = findViewById(R.id.footLink3Btn)
        svipCardGroupView = findViewById(R.id.svipCardGroupView)
        svipCardBackgroundView = findViewById(R.id.svipCardBackgroundView)
        svipCardContentGroupView = findViewById(R.id.svipCardContentGroupView)
        svipCardQuestionBtn = findViewById(R.id.svipCardQuestionBtn)
        svipCardMaskView = findViewById(R.id.svipCardMaskView)
        svipCardTipView = findViewById(R.id.svipCardTipView)
        svipCardTipMaskView = findViewById(R.id.svipCardTipMaskView)
        svipCardCountdownView = findViewById(R.id.svipCardCountdownView)
        svipCardCountdownMaskView = findViewById(R.id.svipCardCountdownMaskView)
        svipCardBuyBtn = findViewById(R.id.svipCardBuyBtn)
        svipCardTitleView = findViewById(R.id.svipCardTitleView)
        svipCardSubTitleView = findViewById(R.id.svipCardSubTitleView)
        dailyCoinsBundleGroupView = findViewById(R.id.dailyCoinsBundleGroupView)
        dailyCoinsBundleViewPager = findViewById(R.id.dailyCoinsBundleViewPager)
        dailyCoinsBundleMaskView = findViewById(R.id.dailyCoinsBundleMaskView)
        setupDailyCoinsPager()
        autoBuyNextChapterGroupView = findViewById(R.id.autoBuyNextChapterGroupView)
        autoBuyNextChapterView = findViewById(R.id.autoBuyNextChapterView)
        autoBuyNextChapterHintView = findViewById(R.id.autoBuyNextChapterHintView)
        bulkBuyGroupView = findViewById(R.id.bulkBuyGroupView)
        dividerBulkBuyView = findViewById(R.id.dividerBulkBuyView)
        bulkBuyHintView = findViewById(R.id.bulkBuyHintView)
        bulkBuyRecyclerView = findViewById(R.id.bulkBuyRecyclerView)
        autoBulkBuyGroupView = findViewById(R.id.autoBulkBuyGroupView)
        autoBulkBuyCheckboxView = findViewById(R.id.autoBulkBuyCheckboxView)
        autoBulkBuyHintView = findViewById(R.id.autoBulkBuyHintView)
        balanceGroupView = findViewById(R.id.balanceGroupView)
        balanceHintView = findViewById(R.id.balanceHintView)
        coinView = findViewById(R.id.coinView)
        balanceDividerView = findViewById(R.id.balanceDividerView)
        giftView = findViewById(R.id.giftView)
        refreshBtn = findViewById(R.id.refreshBtn)
        refreshIconView = findViewById(R.id.refreshIconView)
        initView()
    }

    //展示规则气泡
    @SuppressLint("ClickableViewAccessibility")
    private fun showRulePopup(view: View, rule: String?) {
        if (rule.isNullOrBlank()) return
        val viewPosition = IntArray(2)
        view.getLocationInWindow(viewPosition)
        var offsetX = viewPosition[0]
        if (!view.isConfigurationRtl()) offsetX = DisplayUtil.getScreenWidth(view.context) - offsetX - view.width
        val viewCard = view.context
            .let { LayoutInflater.from(it) }
            .inflate(R.layout.pop_window_svip_card_view, null, false).apply {
                setPadding(
                    if (view.isConfigurationRtl()) offsetX else 0,
                    0,
                    if (view.isConfigurationRtl()) 0 else offsetX,
                    0
                )
            }
        // The popup is built as focusable with wrap-content size. A new PopupWindow is created on
        // every tap.
        PopupWindow(
            viewCard,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
        ).apply {
            viewCard.findViewById<TextView>(R.id.ruleView).apply { text = rule }
            showAsDropDown(view)
        }
    }

    //上报当前可见商品的曝光
    fun postReportExposure() {
        post {
            try {
                val costKeys = arrayListOf<String?>()
                if (svipCardGroupView.visibility == View.VISIBLE) {
                    if (svipCardInfo != null && svipCardInfo!!.needExpose) {
                        costKeys.add(svipCardInfo!!.costKey)
                    }
                }
                RecycleViewHelper.getLinearVisibleRange(coinShopRecycleView.layoutManager as LinearLayoutManager).map { it.toInt() }.forEach {
                    mReadPageHintRechargeCoinAdapter.data.getOrNull(it)?.apply {
                        if (needExpose) costKeys.add(this.costKey)
                    }
                }
                if (dailyCoinsBundleGroupView.visibility == View.VISIBLE) {
                    val currItem = mDailyCoinsBundleAdapter.getItem(dailyCoinsBundleViewPager.currentItem)
                    if (currItem != null && currItem.needExpose) {
                        costKeys.add(currItem.costKey)
                    }
                }
                if (costKeys.isNotEmpty()) {
                    LiveEventBus.get<ArrayList<String?>>("readPagePayHintRechargeCoinItemExpose").post(costKeys)
                }
            } catch (e: Exception) {
            }
        }
    }

    //更新章节价格支付方式，套餐信息
    fun rebuildCoinLists() {
        //更新金币套餐信息
        val newShopInfo = previewPage.previewInfo.newShopInfo ?: return
        coinItemList.clear()
        newShopInfo.coinItemList.forEach { currentCoinInfo ->
            //过滤金额低于用户选择的支付方式的最小金额
            if (selectedPayment.minMoney > currentCoinInfo.price) return@forEach
            val correspondingSkuItemForInfo =
                currentCoinInfo.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }
            val newItem: CoinShopItem =
                if (correspondingSkuItemForInfo == null) {
                    //如果用户选中的支付方式没有对应的档位信息,则使用默认支付方式的信息
                    currentCoinInfo.copy(code = selectedPayment.code)
                } else {
                    //使用用户选中的支付方式的信息替换掉CoinItem的信息
                    currentCoinInfo.copyFromPaymentCorrespondingSkuItem(
                        correspondingSkuItemForInfo
                    )
                }
            coinItemList.add(newItem)
        }
        dailyCoinsBundleList.clear()
        newShopInfo.newDailyCoinsBundleList.forEach { currentBundleInfo ->
            //过滤金额低于用户选择的支付方式的最小金额
            if (selectedPayment.minMoney > currentBundleInfo.price) return@forEach
            val correspondingSkuItemForInfo =
                currentBundleInfo.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }
            val newItem: DailyCoinsBundleBCardInfo =
                if (correspondingSkuItemForInfo == null) {
                    //如果用户选中的支付方式没有对应的档位信息,则使用默认支付方式的信息
                    currentBundleInfo.copy(code = selectedPayment.code)
                } else {
                    //使用用户选中的支付方式的信息替换掉CoinItem的信息
                    currentBundleInfo.copyFromPaymentCorrespondingSkuItem(
                        correspondingSkuItemForInfo
                    )
                }
            dailyCoinsBundleList.add(newItem)
        }
        // Cleared first, so the SVIP card disappears whenever the item is missing or priced below
        // the payment's minimum.
        svipCardInfo = null
        val svipItem = newShopInfo.svipItem
        //过滤金额低于用户选择的支付方式的最小金额
        if (svipItem != null && selectedPayment.minMoney <= svipItem.price) {
            val correspondingSkuItemForInfo =
                svipItem.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }
            svipCardInfo =
                if (correspondingSkuItemForInfo == null) {
                    //如果用户选中的支付方式没有对应的档位信息,则使用默认支付方式的信息
                    svipItem.copy(code = selectedPayment.code)
                } else {
                    //使用用户选中的支付方式的信息替换掉CoinItem的信息
                    svipItem.copyFromPaymentCorrespondingSkuItem(
                        correspondingSkuItemForInfo
                    )
                }
        }
    }

    //更新所有数据
    override fun bind(readPageBookInfo: ReadPageBookInfo, readPageChapterInfo: ReadPageChapterInfo) {
        // A blank bookId or a missing previewPage leaves the view and all stored data untouched.
        // The lateinit fields then stay unset if this is the first bind.
        if (readPageChapterInfo.bookId.isNullOrBlank()) return
        if (readPageChapterInfo.previewPage == null) return
        bookInfo = readPageBookInfo
        chapterInfo = readPageChapterInfo
        previewPage = readPageChapterInfo.previewPage!!
        //抢先看
        if (previewPage.isFixedPriceBuy && previewPage.fixedPriceBuyInfo != null) {
            fixedPriceGroupView.visibility = View.VISIBLE
            fixedPriceHintView.text = previewPage.fixedPriceBuyInfo?.desc
            fixedPriceCoinView.text =
                previewPage.fixedPriceBuyInfo?.price
            fixedPriceOriCoinView.apply {
                text = previewPage.fixedPriceBuyInfo?.originalPrice
                // OR-ing keeps the existing paint flags and makes repeated binds idempotent.
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        } else {
            fixedPriceGroupView.visibility = View.GONE
        }
        //抢先看文案
        val isMoneyEnough = previewPage.lockType == 1
        val sneakPreview = previewPage.sneakPreview
        // The sneak-preview hint shows only outside fixed-price mode, when the local lockType flag
        // is set and a valid sneakPreview exists.
        if (previewPage.isFixedPriceBuy || !isMoneyEnough || sneakPreview == null || !sneakPreview.isValid()) {
            sneakPreviewGroupView.visibility = View.GONE
        } else {
            sneakPreviewGroupView.visibility = View.VISIBLE
            val sneakPreviewDesc = sneakPreview.desc
            // The first "[" and the first "]" mark the part to highlight. For example, "Read [3
            // chapters] now" gives detailText "3 chapters" and shown text "Read 3 chapters now >".
            // A description without either bracket is shown raw, with no arrow and no click
            // handler.
            val startIndex = sneakPreviewDesc.indexOf("[")
            val endIndex = sneakPreviewDesc.indexOf("]")
            if (startIndex == -1 || endIndex == -1) sneakPreviewHintView.text =
                sneakPreviewDesc else {
                val detailText = sneakPreviewDesc.substring(startIndex + 1, endIndex)
                val detailTextReal = sneakPreviewDesc.replace("[", "").replace("]", "")
                //追加剪头
                val spannableString = SpannableString("$detailTextReal >")
                // lastIndexOf finds the last occurrence, so if detailText also appears earlier in
                // the sentence, only the final copy is coloured.
                val startSpan = spannableString.lastIndexOf(detailText)
                if (startSpan != -1) {
                    val spanColor = Color.parseColor("#9f7d45")
                    spannableString.setSpan(
                        //可点击文案颜色
                        object : ForegroundColorSpan(spanColor) {
                            // Clears the background colour and underline on each draw, so only the
                            // foreground colour is applied to the bracketed part.
                            override fun updateDrawState(textPaint: TextPaint) {
                                super.updateDrawState(textPaint)
                                //不显示下划线
                                textPaint.bgColor = Color.TRANSPARENT
                                textPaint.isUnderlineText = false
                            }
                        },
                        startSpan, detailText.length + startSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The click handler is attached only in this branch. It reads sneakPreview
                    // again at tap time and passes the extra 101 argument only in fixed-price
                    // mode.
                    sneakPreviewHintView.throttleClick {
                        if (previewPage.sneakPreview != null && !previewPage.sneakPreview?.ndAction.isNullOrBlank()) {
                            if (previewPage.isFixedPriceBuy) {
                                handleNdAction(previewPage.sneakPreview!!.ndAction, 101)
                            } else {
                                handleNdAction(previewPage.sneakPreview!!.ndAction)
                            }
                        }
                    }
                    //设置右剪头icon
                    val drawable = resources.getDrawable(R.drawable.read_page_pay_hint_sneak_preview_arrow)
                    // A drawable loaded from resources starts with empty bounds, so they are set
                    // to its intrinsic size before the span draws it.
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    spannableString.setSpan(
                        VerticalImageSpan(drawable),
                        spannableString.length - 1,
                        spannableString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    sneakPreviewHintView.text = spannableString
                    sneakPreviewShown = true
                } else {
                    sneakPreviewHintView.text = detailTextReal
                }
            }
            // Posts the longer detailDesc for display elsewhere, and only when it is non-blank at
            // tap time.
            sneakPreviewIconView.throttleClick {
                if (previewPage.sneakPreview != null && !previewPage.sneakPreview?.detailDesc.isNullOrBlank()) {
                    LiveEventBus.get<String>("readPagePayHintQuestionShowDetailDesc")
                        .post(previewPage.sneakPreview?.detailDesc)
                }
            }
        }

        //支持作者文案
        if (!previewPage.isFixedPriceBuy && !isMoneyEnough) {
            val supportAuthorStr = previewPage.previewInfo.supportAuthorStr
            if (!supportAuthorStr.isNullOrBlank()) {
                supportAuthorHintView.visibility = View.VISIBLE
                supportAuthorHintView.text = previewPage.previewInfo.supportAuthorStr + " "
            } else {
                supportAuthorHintView.visibility = View.GONE
            }
        } else {
            supportAuthorHintView.visibility = View.GONE
        }

        //章节券解锁
        if (previewPage.chapterCouponInfo.enable) {
            unlockChapterByCouponBtn.visibility = View.VISIBLE
            unlockChapterByCouponBtn.text = previewPage.chapterCouponInfo.btnStr
            unlockChapterByCouponBtn.throttleClick {
                LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapterByCoupon").post(chapterInfo)
            }
        } else {
            unlockChapterByCouponBtn.visibility = View.GONE
        }

        //看广告解锁
        val previewAd = previewPage.previewAd
        // Exactly one of the two ad buttons is visible when a valid ad exists and the coupon is
        // off. Otherwise both are hidden.
        if (!previewPage.chapterCouponInfo.enable && previewAd != null && previewAd.isAdValid()) {
            if (previewAd.isNormalWatchAdType()) {
                watchAdTaskBtn.visibility = View.GONE
                watchVideoAdHintView.text = previewAd.titleFirstLine
                watchVideoAdRemainingDaysView.text = previewAd.titleSecondLine
                watchVideoAdBtn.visibility = View.VISIBLE
                // The handler posts previewPage.previewAd as read at tap time, not the previewAd
                // local captured during bind.
                watchVideoAdBtn.throttleClick {
                    LiveEventBus.get<Any>("readPagePayHintNormalWatchAdClick").post(previewPage.previewAd)
                }
            } else {
                watchVideoAdBtn.visibility = View.GONE
                watchAdTaskBtn.visibility = View.VISIBLE
                watchAdTaskBtn.throttleClick {
                    LiveEventBus.get<Any>("readPagePayHintWatchAdTaskClick").post(previewPage.previewAd)
                }
                watchAdTaskHintView.text = SpannableStrUtil.colorNumbers(
                    previewAd.titleFirstLine,
                    Color.parseColor("#f450a1")
                )
                // Rebuilds one bar per allowed watch and fills the first currentWatchNum bars. For
                // example, maxWatchNum 3 with currentWatchNum 1 gives one filled bar, two empty
                // bars and the label "( 1/3 )". removeAllViews runs first, so a rebind never
                // stacks extra bars, and a maxWatchNum of 0 leaves the strip empty.
                if (previewAd.isWatchAdRewardAdTaskTypeMulti()) {
                    watchAdTaskIconView.setImageResource(R.drawable.read_page_pay_hint_watch_ad_task_icon)
                    watchAdTaskSubGroupView.visibility = View.VISIBLE
                    watchAdTaskProgressView.removeAllViews()
                    val maxWatchNum = previewAd.maxWatchNum
                    for (index in 0 until maxWatchNum) {
                        val progressItemView = LayoutInflater.from(context).inflate(
                            R.layout.read_page_pay_hint_watch_ad_task_progress_item,
                            watchAdTaskProgressView,
                            false
                        )
                        if (index < previewPage.previewAd!!.currentWatchNum) {
                            progressItemView.setBackgroundColor(Color.parseColor("#f450a1"))
                        } else {
                            progressItemView.setBackgroundColor(Color.parseColor("#d0b9c6"))
                        }
                        watchAdTaskProgressView.addView(progressItemView)
                    }
                    val currentWatchNum = previewAd.currentWatchNum
                    watchAdTaskNumView.text = SpannableStrUtil.colorBoldNumbersAt(
                        "( " + currentWatchNum + "/" + previewAd.maxWatchNum + " )",
                        Color.parseColor("#f450a1"),
                        arrayListOf(0)
                    )
                } else {
                    // The single-task variant starts with full progress. setReadProgress can later
                    // change it while the button is visible.
                    watchAdTaskBtn.setProgress(1.0f)
                    watchAdTaskIconView.setImageResource(R.drawable.read_page_pay_hint_watch_ad_task_star)
                    watchAdTaskSubGroupView.visibility = View.GONE
                    watchAdTaskProgressView.removeAllViews()
                }
            }
        } else {
            watchVideoAdBtn.visibility = View.GONE
            watchAdTaskBtn.visibility = View.GONE
        }

        //解锁提示
        val message = previewPage.message
        // Falls back to the built-in unlock hint string when the server message is null or blank.
        if (!message.isNullOrBlank()) {
            unlockHintView.text = previewPage.message
        } else {
            unlockHintView.text = resources.getString(R.string.read_page_unlock_current_chapter_hint)
        }
        //金币数量
        coinView.text = previewPage.money.toString()
        giftView.text = previewPage.giftMoney.toString()
        refreshBtn.throttleClick {
            LiveEventBus.get<Unit>("readPageRefreshPreviewChapter").post(Unit)
        }
        //更新各个状态的按钮
        if (previewPage.isNewbieStatus) {
            //新人专享
            payBtnGroupView.visibility = View.VISIBLE
            payBtn.setText(R.string.continue_read)
            val chargeTip = previewPage.previewInfo.chargeTip
            if (!chargeTip.isNullOrBlank()) {
                payBtnTipView.visibility = View.VISIBLE
                payBtnTipView.text = previewPage.previewInfo.chargeTip
            } else {
                payBtnTipView.visibility = View.GONE
            }
            payOptionsGroupView.visibility = View.VISIBLE
            val chargeTip2 = previewPage.previewInfo.chargeTip2
            if (!chargeTip2.isNullOrBlank()) {
                payOptionsBtnTipView.visibility = View.VISIBLE
                payOptionsBtnTipView.text = previewPage.previewInfo.chargeTip2
            } else {
                payOptionsBtnTipView.visibility = View.GONE
            }
        } else if (previewPage.isMoneyEnough) {
            //余额充足
            payBtnGroupView.visibility = View.VISIBLE
            payBtn.setText(R.string.unlock_current_chapter)
            payBtnTipView.visibility = View.GONE
            payOptionsGroupView.visibility = View.GONE
        } else if (isCoinShopBUser) {
            payBtnGroupView.visibility = View.GONE
            payOptionsGroupView.visibility = View.GONE
        } else {
            //余额不足
            payBtnGroupView.visibility = View.VISIBLE
            // A non-empty chargeDesc wins. Otherwise the label is built from the
            // read_page_pay_cost format with chargeMoney.
            val chargeDesc: CharSequence? = previewPage.previewInfo.chargeDesc
            if (!chargeDesc.isNullOrEmpty()) {
                payBtn.text = previewPage.previewInfo.chargeDesc
            } else {
                payBtn.text = AppBizUtils.getFormattedString(
                    resources,
                    R.string.read_page_pay_cost,
                    previewPage.previewInfo.chargeMoney.toString()
                )
            }
            val chargeTip = previewPage.previewInfo.chargeTip
            if (!chargeTip.isNullOrBlank()) {
                payBtnTipView.visibility = View.VISIBLE
                payBtnTipView.text = previewPage.previewInfo.chargeTip
            } else {
                payBtnTipView.visibility = View.GONE
            }
            payOptionsGroupView.visibility = View.VISIBLE
            val chargeTip2 = previewPage.previewInfo.chargeTip2
            if (!chargeTip2.isNullOrBlank()) {
                payOptionsBtnTipView.visibility = View.VISIBLE
                payOptionsBtnTipView.text = previewPage.previewInfo.chargeTip2
            } else {
                payOptionsBtnTipView.visibility = View.GONE
            }
        }
        // chargeUrl travels on the view's tag and is read at tap time. A null or non-String tag
        // fails the cast and lands in the catch, which opens the recharge center just as a blank
        // URL does.
        payBtn.tag = previewPage.previewInfo.chargeUrl
        // The branch is chosen from previewPage's flags when tapped, so it follows the latest bind
        // rather than the state shown when the listener was set.
        payBtn.throttleClick {
            if (previewPage.isNewbieStatus) {
                LiveEventBus.get<ReadPageChapterInfo>("readPageNewbieUnlockCurrentChapter").post(chapterInfo)
            } else if (previewPage.isMoneyEnough) {
                LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapter").post(chapterInfo)
            } else {
                try {
                    val linkUrl = it.tag as String
                    if (linkUrl.isBlank()) {
                        LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter").post(Unit)
                    } else if (previewPage.isFixedPriceBuy) {
                        handleNdAction(linkUrl, 101)
                    } else {
                        handleNdAction(linkUrl)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter").post(Unit)
                }
            }
        }
        payOptionsGroupView.throttleClick {
            LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter").post(Unit)
        }
        // Reset first, then shown only in the branches below where no list or link section fills
        // that space.
        placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.GONE
        // When previewPage.isMoneyEnough is set, every purchase section is hidden and only
        // bulk-buy discounts can appear.
        if (previewPage.isMoneyEnough) {
            paymentGroupView.visibility = View.GONE
            footLinkGroupView.visibility = View.GONE
            coinShopRecycleView.visibility = View.GONE
            dailyCoinsBundleGroupView.visibility = View.GONE
            svipCardGroupView.visibility = View.GONE
            //更新优惠信息
            if (previewPage.discountInfoList.isNotEmpty()) {
                hasDiscountList = true
                bulkBuyGroupView.visibility = View.VISIBLE
                if (!isMoneyEnough && !previewPage.isFixedPriceBuy) {
                    autoBulkBuyGroupView.visibility = View.VISIBLE
                } else {
                    autoBulkBuyGroupView.visibility = View.GONE
                }
                setupBulkBuy()
            } else {
                hasDiscountList = false
                bulkBuyGroupView.visibility = View.GONE
                placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.VISIBLE
            }
        } else {
            hasDiscountList = false
            bulkBuyGroupView.visibility = View.GONE
            // Coin-shop-B users get the inline shop. Everyone else gets the foot links.
            if (isCoinShopBUser) {
                footLinkGroupView.visibility = View.GONE
                if (previewPage.previewInfo.newShopInfo == null) {
                    paymentGroupView.visibility = View.GONE
                    hasPaymentList = false
                    coinShopRecycleView.visibility = View.GONE
                    dailyCoinsBundleGroupView.visibility = View.GONE
                    svipCardGroupView.visibility = View.GONE
                    placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.VISIBLE
                } else {
                    //更新支付方式
                    setupPayments()
                    rebuildCoinLists()
                    //更新金币系列控件
                    setupRechargeCoins()
                    refreshSvipCard()
                    setupDailyCoinsBundle()
                }
            } else {
                paymentGroupView.visibility = View.GONE
                hasPaymentList = false
                coinShopRecycleView.visibility = View.GONE
                dailyCoinsBundleGroupView.visibility = View.GONE
                svipCardGroupView.visibility = View.GONE
                // No links means the placeholder takes the space instead of an empty link row.
                if (previewPage.previewInfo.footLinkList.size == 0) {
                    footLinkGroupView.visibility = View.GONE
                    placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.VISIBLE
                } else {
                    setupFootLinks()
                }
            }
        }
        //自动购买下一章节控件
        if (!isMoneyEnough && !previewPage.isFixedPriceBuy) {
            autoBuyNextChapterView.isSelected = true
            autoBuyNextChapterGroupView.visibility = View.VISIBLE
        } else {
            autoBuyNextChapterView.isSelected = false
            autoBuyNextChapterGroupView.visibility = View.GONE
        }
        // A plain listener with no throttling, so every tap flips the selection.
        autoBuyNextChapterGroupView.setOnClickListener {
            autoBuyNextChapterView.isSelected = !autoBuyNextChapterView.isSelected
        }
        // This runs again after data binding because initView chooses the unlock hint color
        // from previewPage.isNewbieStatus, which is only known now.
        initView()
    }

    /**
     * Shows or hides the SVIP card from svipCardInfo. A free trial gets the taller 88 height and a
     * two-line subtitle, while a paid card gets 75 and one line. Both heights are scaled through
     * DisplayUtil against a 360 design width. The countdown view here only shows static text and
     * cancels any running tick; refreshSvipCountdown is the method that starts ticking. The
     * corner-mark tip appears only when the countdown is hidden.
     */
    fun refreshSvipCard() {
        if (svipCardInfo == null) {
            svipCardGroupView.gone()
            return
        }
        svipCardGroupView.visible()
        val freeTrial = svipCardInfo!!.isFreeTrial
        val layoutParams = svipCardGroupView.layoutParams
        if (!freeTrial) {
            layoutParams.height = DisplayUtil.dpToPxWithDesignWidth(svipCardGroupView.context, 360, 75f)
            svipCardBackgroundView.setImageDrawable(svipCardBackgroundView.context.getDrawable(R.drawable.svip_card_view_chargeable_bg))
        } else {
            layoutParams.height = DisplayUtil.dpToPxWithDesignWidth(svipCardGroupView.context, 360, 88f)
            svipCardBackgroundView.setImageDrawable(svipCardBackgroundView.context.getDrawable(R.drawable.svip_card_view_free_bg))
        }
        svipCardGroupView.layoutParams = layoutParams
        svipCardTitleView.text = svipCardInfo!!.title
        // When subTitle holds a price, it is formatted for the selected payment's code and the
        // period string is appended. Otherwise the raw subTitle is used. Either way the result
        // goes through formatBracketText for colouring.
        val subTitle = if (svipCardInfo!!.subTitleIsPrice) {
            PayBizManager.formatPrice(
                svipCardInfo!!.itemId, svipCardInfo!!.subTitle,
                svipCardInfo!!.originalPriceRatio, selectedPayment.code
            ) + svipCardInfo!!.pricePeriodStr
        } else {
            svipCardInfo!!.subTitle
        }
        svipCardSubTitleView.text = SpannableStrUtil.formatBracketText(
            subTitle,
            Color.parseColor("#ffc703"),
            false,
            false,
            DisplayUtil.spToPx(svipCardSubTitleView.context, 12f)
        )
        if (!freeTrial) {
            svipCardSubTitleView.maxLines = 1
        } else {
            svipCardSubTitleView.maxLines = 2
        }

        val actLeftTime = svipCardInfo!!.realActivityLeftTime()
        if (actLeftTime > 0) {
            svipCardCountdownView.visible()
            svipCardCountdownView.setCountdownText(actLeftTime)
            svipCardCountdownView.cancelCountdown()
        } else {
            svipCardCountdownView.visibility = View.GONE
            svipCardCountdownView.cancelCountdown()
        }

        // The countdown and the corner mark are mutually exclusive: the mark shows only if the
        // countdown ended up hidden and cornerMarkStr is non-blank.
        if (svipCardCountdownView.visibility != View.VISIBLE && !svipCardInfo?.cornerMarkStr.isNullOrBlank()) {
            svipCardTipView.visible()
            svipCardTipView.text = svipCardInfo!!.cornerMarkStr
        } else {
            svipCardTipView.gone()
        }

        //按钮文案
        svipCardBuyBtn.text =
            if (svipCardInfo!!.btnTextIsPrice && !freeTrial) "${svipCardInfo!!.localPrice}${svipCardInfo!!.pricePeriodStr}" else svipCardInfo!!.btnText
        //按钮点击
        svipCardBuyBtn.throttleClick {
            val info = svipCardInfo
            if (info != null) {
                val fixedPriceSourceType = if (previewPage.isFixedPriceBuy) 101 else 107
                handlePay(
                    info.code,
                    PayRequestItem(
                        info.id,
                        info.itemId,
                        "${info.shopItemId}",
                        "${info.price}",
                        "",
                        "0",
                        previewPage.previewInfo.newShopInfo?.paySource ?: "",
                        info.payCustomData,
                        info.isOfferPrice
                    ),
                    selectedPayment,
                    fixedPriceSourceType,
                    "",
                )
            }
        }
        // Opens the rule popup anchored to the question button, and only when the current item has
        // non-blank ruleText.
        svipCardQuestionBtn.throttleClick {
            //规则解释按钮
            val info = svipCardInfo
            if (info != null && !info.ruleText.isNullOrBlank()) {
                showRulePopup(it, info.ruleText)
            }
        }
        //SVIP卡片角标遮罩
        if (svipCardTipView.visibility == View.VISIBLE && mReadBookControl.isNightMode) {
            svipCardTipMaskView.visible()
        } else {
            svipCardTipMaskView.gone()
        }
        //SVIP卡片倒计时遮罩
        if (svipCardCountdownView.visibility == View.VISIBLE && mReadBookControl.isNightMode) svipCardCountdownMaskView.visible()
        else svipCardCountdownMaskView.gone()
    }

    /**
     * Runs only while the card is visible. If the item still needs exposure and has actLeftTime,
     * it shows that time as static text. Otherwise a positive realActivityLeftTime starts a
     * ticking countdown that posts the chapter index when it ends. A positive actLeftTime with
     * nothing real left posts that event at once and hides the countdown. After setCostKeys clears
     * needExpose, the next call takes the ticking path.
     */
    fun refreshSvipCountdown() {
        //SVIP卡片
        if (svipCardInfo != null && svipCardGroupView.visibility == View.VISIBLE) {
            if (svipCardInfo!!.needExpose && svipCardInfo!!.actLeftTime > 0) {
                svipCardCountdownView.visible()
                svipCardCountdownView.setCountdownText(svipCardInfo!!.actLeftTime)
                svipCardCountdownView.cancelCountdown()
            } else {
                val timeRemaining = svipCardInfo!!.realActivityLeftTime()
                if (timeRemaining > 0) {
                    svipCardCountdownView.visibility = View.VISIBLE
                    svipCardCountdownView.setOnCountdownListener(object :
                        SimpleCountdownView.OnCountdownListener {
                        override fun onFinished() {
                            LiveEventBus.get<Int>("readPageRechargeItemCountdownFinished")
                                .post(chapterInfo.chapterIndex)
                        }
                    })
                    svipCardCountdownView.startCountdown(timeRemaining)
                } else if (svipCardInfo!!.actLeftTime > 0) {
                    if (::chapterInfo.isInitialized) {
                        LiveEventBus.get<Int>("readPageRechargeItemCountdownFinished")
                            .post(chapterInfo.chapterIndex)
                    }
                    svipCardCountdownView.visibility = View.GONE
                    svipCardCountdownView.cancelCountdown()
                } else {
                    svipCardCountdownView.visibility = View.GONE
                    svipCardCountdownView.cancelCountdown()
                }
            }
            // The same rule as in refreshSvipCard: the corner mark shows only when the countdown
            // is hidden. The return skips the hide that follows.
            if (svipCardCountdownView.visibility != View.VISIBLE && !svipCardInfo?.cornerMarkStr.isNullOrBlank()) {
                svipCardTipView.visible()
                svipCardTipView.text = svipCardInfo!!.cornerMarkStr
                return
            }
            svipCardTipView.gone()
        }
    }

    /**
     * Fills up to three link buttons from footLinkList, storing each linkUrl in the button's tag
     * for openLinkByTag. Unused buttons are hidden, not cleared. A list longer than three matches
     * no branch and leaves the links as they were.
     */
    fun setupFootLinks() {
        val footLinkList = previewPage.previewInfo.footLinkList
        when (footLinkList.size) {
            0 -> {
                footLinkGroupView.visibility = View.GONE
            }

            1 -> {
                footLinkGroupView.visibility = View.VISIBLE
                footLink1Btn.visibility = View.VISIBLE
                footLink2Btn.visibility = View.GONE
                footLink3Btn.visibility = View.GONE
                footLink1Btn.text = footLinkList[0].title
                footLink1Btn.tag = footLinkList[0].linkUrl
                footLink1Btn.throttleClick {
                    openLinkByTag(it)
                }
            }

            2 -> {
                footLinkGroupView.visibility = View.VISIBLE
                footLink1Btn.visibility = View.VISIBLE
                footLink2Btn.visibility = View.VISIBLE
                footLink3Btn.visibility = View.GONE
                footLink1Btn.text = footLinkList[0].title
                footLink1Btn.tag = footLinkList[0].linkUrl
                footLink1Btn.throttleClick {
                    openLinkByTag(it)
                }
                footLink2Btn.text = footLinkList[1].title
                footLink2Btn.tag = footLinkList[1].linkUrl
                footLink2Btn.throttleClick {
                    openLinkByTag(it)
                }
            }

            3 -> {
                footLinkGroupView.visibility = View.VISIBLE
                footLink1Btn.visibility = View.VISIBLE
                footLink2Btn.visibility = View.VISIBLE
                footLink3Btn.visibility = View.VISIBLE
                footLink1Btn.text = footLinkList[0].title
                footLink1Btn.tag = footLinkList[0].linkUrl
                footLink1Btn.throttleClick {
                    openLinkByTag(it)
                }
                footLink2Btn.text = footLinkList[1].title
                footLink2Btn.tag = footLinkList[1].linkUrl
                footLink2Btn.throttleClick {
                    openLinkByTag(it)
                }
                footLink3Btn.text = footLinkList[2].title
                footLink3Btn.tag = footLinkList[2].linkUrl
                footLink3Btn.throttleClick {
                    openLinkByTag(it)
                }
            }
        }
    }

    /**
     * Shows the bundle pager only when newShopInfo exists and the filtered bundle list is
     * non-empty. It re-installs the adapter listener on each call, because onPageHide clears it.
     * The pager's height grows from 152 to 161 (design width 360) when any bundle has isTla set.
     */
    fun setupDailyCoinsBundle() {
        val currRechargeInfo = previewPage.previewInfo.newShopInfo
        if (currRechargeInfo == null || dailyCoinsBundleList.isEmpty()) {
            dailyCoinsBundleGroupView.visibility = View.GONE
            return
        } else
            dailyCoinsBundleGroupView.visibility = View.VISIBLE
        var isTla = false
        mDailyCoinsBundleAdapter.setListener(object : CoinShopBundleCardBAdapter.AdapterListener {
            override fun onItemClick(
                adapter: CoinShopBundleCardBAdapter,
                view: View,
                position: Int,
            ) {
                adapter.getItem(position)?.let { dailyCoinsBundle ->
                    when (view.id) {
                        // Tapping the gift area or the info icon posts the bundle for the gift
                        // dialog. Tapping the card body buys it. Any other view id does nothing.
                        R.id.giftContentViewGroup, R.id.illustrateIconView -> {
                            LiveEventBus.get<DailyCoinsBundleBCardInfo>("readPageShowDailyCoinsBundleGiftView")
                                .post(dailyCoinsBundle)
                        }

                        R.id.rootView -> {
                            // The source type is 101 in fixed-price mode and -1 otherwise. The
                            // extra-parameter key marks this purchase as a coin bundle.
                            val fixedPriceSourceType = if (previewPage.isFixedPriceBuy) 101 else -1
                            handlePay(
                                dailyCoinsBundle.code,
                                PayRequestItem(
                                    dailyCoinsBundle.id,
                                    dailyCoinsBundle.itemId,
                                    "${dailyCoinsBundle.shopItemId}",
                                    "${dailyCoinsBundle.price}",
                                    "",
                                    "0",
                                    currRechargeInfo.paySource ?: "",
                                    dailyCoinsBundle.payCustomData,
                                    dailyCoinsBundle.isOfferPrice,
                                ),
                                selectedPayment,
                                fixedPriceSourceType,
                                "rechargeExtParamCoinBundle",
                            )
                        }
                    }
                }
            }

            // Forwards an expired bundle countdown as the chapter index. It is skipped if bind
            // never stored chapterInfo.
            override fun onCountdownFinished() {
                if (::chapterInfo.isInitialized) {
                    LiveEventBus.get<Int>("readPageRechargeItemCountdownFinished")
                        .post(chapterInfo.chapterIndex)
                }
            }
        })
        // Sets isTla when any bundle has isTla. The inner return@let only leaves the innermost let
        // once a match is found.
        dailyCoinsBundleList.let {
            if (it.isNotEmpty()) {
                it.firstOrNull { it.isTla }?.let {
                    isTla = true
                    return@let
                }
            }
        }
        dailyCoinsBundleGroupView.layoutParams.apply {
            height = DisplayUtil.dpToPxWithDesignWidth(
                context,
                360,
                if (!isTla) 152f else 161f
            )
            // Assigning the params back triggers a new layout, so the height change takes effect.
            dailyCoinsBundleGroupView.layoutParams = this
        }
        mDailyCoinsBundleAdapter.setItems(dailyCoinsBundleList)
    }

    /**
     * Shows the horizontal coin-pack list when newShopInfo exists and the filtered coin list is
     * non-empty. It replaces the adapter data, the expiry listener and the click handler on each
     * call. The footer is removed and re-added, so at most one coin-shop entry footer exists. A
     * new horizontal LinearLayoutManager is installed each time, which the exposure code's cast
     * depends on.
     */
    fun setupRechargeCoins() {
        val currRechargeInfo = previewPage.previewInfo.newShopInfo
        if (currRechargeInfo == null || coinItemList.isEmpty()) {
            coinShopRecycleView.gone()
            return
        }
        mReadPageHintRechargeCoinAdapter.setNewData(coinItemList)
        mReadPageHintRechargeCoinAdapter.listener = object : ReadPageHintRechargeCoinAdapter.Listener {
            override fun onExpired() {
                if (::chapterInfo.isInitialized) {
                    LiveEventBus.get<Int>("readPageRechargeItemCountdownFinished")
                        .post(chapterInfo.chapterIndex)
                }
            }
        }
        mReadPageHintRechargeCoinAdapter.setOnItemClickListener { _, _, pos ->
            val coinItem = mReadPageHintRechargeCoinAdapter.data.getOrNull(pos) ?: return@setOnItemClickListener
            // A click event is reported before handlePay starts. This purchase passes no
            // isOfferPrice argument, unlike the SVIP and bundle purchases.
            ReportManager.reportEvent("ClickNewRechargeItem", HashMap(), 4)
            val fixedPriceSourceType = if (previewPage.isFixedPriceBuy) 101 else -1
            handlePay(
                coinItem.code,
                PayRequestItem(
                    coinItem.id,
                    coinItem.itemId,
                    "${coinItem.shopItemId}",
                    "${coinItem.price}",
                    "",
                    "0",
                    currRechargeInfo.paySource ?: "",
                    coinItem.payCustomData,
                ),
                selectedPayment,
                fixedPriceSourceType,
                "",
            )
        }
        mReadPageHintRechargeCoinAdapter.removeAllFooterView()
        if (currRechargeInfo.shopEntranceIsShow) {
            val coinShopGotoView = LayoutInflater.from(context)
                .inflate(R.layout.read_page_hint_recharge_coin_foot_view, coinShopRecycleView, false)
            // This reference is kept so initView can restyle the footer button later. It stays
            // set even when a later call shows no footer.
            coinShopGotoBtn = coinShopGotoView.findViewById<ImageView>(R.id.coinShopGotoBtn)
            if (mReadBookControl.isNightMode) {
                coinShopGotoBtn?.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_night_bg)
                coinShopGotoBtn?.setImageResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_arrow_night_icon)
            } else {
                coinShopGotoBtn?.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_goto_b_bg)
                coinShopGotoBtn?.setImageResource(R.drawable.read_page_pay_hint_coin_shop_goto_arrow_icon)
            }
            coinShopGotoBtn?.throttleClick {
                // The footer opens the coin shop with 101 in fixed-price mode and -1 otherwise.
                if (previewPage.isFixedPriceBuy) {
                    LiveEventBus.get<Int>("readPagePayHintShowCoinShopView").post(101)
                } else {
                    LiveEventBus.get<Int>("readPagePayHintShowCoinShopView").post(-1)
                }
            }
            mReadPageHintRechargeCoinAdapter.addFooterView(coinShopGotoView, -1, 0)
        }
        coinShopRecycleView.visible()
        coinShopRecycleView.adapter = mReadPageHintRechargeCoinAdapter
        coinShopRecycleView.layoutManager =
            LinearLayoutManager(coinShopRecycleView.context, LinearLayoutManager.HORIZONTAL, false)
        coinShopRecycleView.addOnScrollListener(mCoinRecyclerViewScrollListener)
    }

    /**
     * Builds a new adapter, attaches it and shows at most four discounts. For example, six entries
     * show the first four. subList passes a view backed by discountInfoList, while the shorter
     * path passes a copy made by toList.
     */
    fun setupBulkBuy() {
        bulkBuyAdapter = ReadPagePayHintBulkBuyAdapter()
        bulkBuyAdapter.setThrottleItemClickListener({ _, _, pos ->
            bulkBuyAdapter.getItem(pos)?.let { item ->
                LiveEventBus.get<ChapterDiscountInfo>("readPagePayViewBulkBuy").post(item)
            }
        })
        // The decoration is added only once, so repeated setData calls keep a single spacing on
        // the bulk-buy list.
        if (bulkBuyRecyclerView.itemDecorationCount == 0) {
            bulkBuyRecyclerView.addItemDecoration(CommonGridSpaceItemDecoration(2, 14, 20))
        }
        bulkBuyRecyclerView.adapter = bulkBuyAdapter
        if (previewPage.discountInfoList.size > 4) {
            bulkBuyAdapter.setNewData(
                previewPage.discountInfoList.subList(
                    0,
                    4
                )
            )
        } else {
            bulkBuyAdapter.setNewData(
                previewPage.discountInfoList.toList()
            )
        }

        //自动批量购买控件
        updateBulkBuyAutoStatus()
        // Tapping posts the current status instead of toggling locally. The checkbox changes only
        // when updateBulkBuyAutoStatus runs again, for example through updateView.
        autoBulkBuyGroupView.setOnClickListener {
            //发送点击事件
            LiveEventBus.get<Int>("readPageUpdateAutoBulkBuyStatus")
                .post(previewPage.autoBulkBuyStatus)
        }
    }

    /**
     * Status 0 shows an unchecked box, 1 shows a checked box, and any other value hides the
     * auto-bulk row.
     */
    fun updateBulkBuyAutoStatus() {
        when (previewPage.autoBulkBuyStatus) {
            0 -> {
                autoBulkBuyGroupView.visibility = View.VISIBLE
                autoBulkBuyCheckboxView.isSelected = false
            }
            1 -> {
                autoBulkBuyGroupView.visibility = View.VISIBLE
                autoBulkBuyCheckboxView.isSelected = true
            }
            else -> {
                autoBulkBuyGroupView.visibility = View.GONE
            }
        }
    }

    /**
     * Sets up the bundle pager once, from initViews. It uses a software layer with clipping off so
     * neighbouring cards can draw outside their bounds, and keeps three pages on each side alive.
     * Child 0 of a ViewPager2 is its internal RecyclerView, where the side padding and the gap
     * decoration are applied.
     */
    fun setupDailyCoinsPager() {
        dailyCoinsBundleViewPager.apply {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            clipChildren = false
            offscreenPageLimit = 3
            adapter = mDailyCoinsBundleAdapter
            (getChildAt(0) as RecyclerView).apply {
                //禁用inner的clipToPadding，以显示两边的两个item
                clipToPadding = false
                clipChildren = false
                setPadding(itemSpacing, 0, itemSpacing, 0)
                addItemDecoration(mDailyCoinsBundleItemDecoration)
            }
            // This is registered once here and stays for the view's life; calling this method again
            // would register it twice.
            registerOnPageChangeCallback(mDailyCoinsBundlePageChangeCallback)
        }
    }

    /**
     * Binds one of the three fixed payment slots. A null entry hides the slot and clears its icon
     * and selection. The slot is marked selected when its position equals
     * bookInfo.choosePaymentIndex. The icon width keeps the aspect ratio from a "size=W|H" query
     * parameter: a 24px-high icon with size=120|40 becomes 120 × 24 / 40 = 72px wide. A missing or
     * unparsable size makes the icon square.
     */
    fun setupSinglePayment(
        position: Int, paymentRootView: View, paymentSelectView: ImageView,
        paymentIconView: ImageView,
        paymentBonusView: TextView,
        paymentInfo: PaymentTypeInfo?,
    ) {
        if (paymentInfo == null) {
            paymentRootView.visibility = View.GONE
            paymentSelectView.setSelected(false)
            paymentIconView.setImageDrawable(null)
        } else {
            paymentRootView.visibility = View.VISIBLE
            paymentRootView.setOnClickListener {
                selectPayment(position)
            }
            paymentSelectView.setSelected(bookInfo.choosePaymentIndex == position)
            if (!paymentInfo.tip.isNullOrBlank()) {
                paymentBonusView.visibility = View.VISIBLE
                paymentBonusView.setText(paymentInfo.tip)
            } else {
                paymentBonusView.visibility = View.GONE
            }
            paymentIconView.tag = paymentInfo.imgUrl
            var width = 0
            var height = 0
            // Parsing errors, such as a non-number or a missing second part, are swallowed and
            // leave width and height at 0, which leads to the square fallback.
            try {
                val uri = Uri.parse(paymentInfo.imgUrl)
                val size = uri.getQueryParameter("size")
                if (!size.isNullOrBlank()) {
                    val sizeList = size.split("|")
                    width = sizeList[0].toInt()
                    height = sizeList[1].toInt()
                }
            } catch (e: Exception) {
            }
            val layoutParams = paymentIconView.layoutParams
            if (width > 0 && height > 0) {
                layoutParams.width = (width * (layoutParams.height * 1.0f / height)).toInt()
            } else {
                layoutParams.width = layoutParams.height
            }
            paymentIconView.loadImage(paymentInfo.imgUrl)
        }
    }

    //是否显示支付方式以及更新支付方式
    private fun setupPayments() {
        val currRechargeInfo = previewPage.previewInfo.newShopInfo
        if (currRechargeInfo == null || currRechargeInfo.paymentList.isNullOrEmpty()) {
            paymentGroupView.visibility = View.GONE
            hasPaymentList = false
            return
        }
        //更新选中的支付方式
        val currPayment = currRechargeInfo.paymentList.getOrNull(bookInfo.choosePaymentIndex)
        if (currPayment == null) {
            paymentGroupView.visibility = View.GONE
            hasPaymentList = false
            coinItemList.addAll(currRechargeInfo.coinItemList)
            dailyCoinsBundleList.addAll(currRechargeInfo.newDailyCoinsBundleList)
            svipCardInfo = currRechargeInfo.svipItem
            return
        }
        paymentGroupView.visibility = View.VISIBLE
        hasPaymentList = true
        selectedPayment = currPayment
        setupSinglePayment(
            0,
            payment1View,
            payment1SelectView,
            payment1IconView,
            payment1BonusView,
            currRechargeInfo.paymentList.getOrNull(0)
        )
        setupSinglePayment(
            1,
            payment2View,
            payment2SelectView,
            payment2IconView,
            payment2BonusView,
            currRechargeInfo.paymentList.getOrNull(1)
        )
        setupSinglePayment(
            2,
            payment3View,
            payment3SelectView,
            payment3IconView,
            payment3BonusView,
            currRechargeInfo.paymentList.getOrNull(2)
        )
    }

    /**
     * Reads the URL from the view's tag at tap time and passes 101 only in fixed-price mode. A
     * failed cast is printed and otherwise ignored.
     */
    fun openLinkByTag(view: View) {
        try {
            val linkUrl = view.tag as String
            if (previewPage.isFixedPriceBuy) {
                handleNdAction(linkUrl, 101)
            } else {
                handleNdAction(linkUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tapping the slot that is already selected does nothing, so no reload is posted. Otherwise it
     * moves the radio selection, stores the index on bookInfo and posts readPageReloadData. The
     * shop lists are rebuilt for the new payment only when bind runs again. A position outside
     * 0..2 changes no radio but is still stored and still triggers the reload.
     */
    fun selectPayment(position: Int) {
        if (position == 0 && payment1SelectView.isSelected) return
        if (position == 1 && payment2SelectView.isSelected) return
        if (position == 2 && payment3SelectView.isSelected) return
        when (position) {
            0 -> {
                payment1SelectView.isSelected = true
                payment2SelectView.isSelected = false
                payment3SelectView.isSelected = false
            }

            1 -> {
                payment1SelectView.isSelected = false
                payment2SelectView.isSelected = true
                payment3SelectView.isSelected = false
            }

            2 -> {
                payment1SelectView.isSelected = false
                payment2SelectView.isSelected = false
                payment3SelectView.isSelected = true
            }
        }
        bookInfo.choosePaymentIndex = position
        LiveEventBus.get<Unit>("readPageReloadData").post(Unit)
    }

    /**
     * Progress is forwarded only while the ad-task button is visible. Updates for a hidden button
     * are dropped.
     */
    override fun setReadProgress(progress: Float) {
        if (watchAdTaskBtn.visibility == View.VISIBLE) {
            watchAdTaskBtn.setProgress(progress)
        }
    }

    /**
     * Marks every SVIP, coin and bundle source item whose costKey was just reported as no longer
     * needing exposure, and stamps the time. It then rebuilds the filtered lists from those
     * sources, lets refreshSvipCountdown switch the card to its ticking state, and pushes the new
     * lists to both adapters. Without newShopInfo nothing happens.
     */
    override fun setCostKeys(costKeys: ArrayList<String>) {
        previewPage.previewInfo.newShopInfo?.let { shopInfo ->
            if (shopInfo.svipItem != null && shopInfo.svipItem!!.needExpose) {
                if (costKeys.contains(shopInfo.svipItem!!.costKey)) {
                    shopInfo.svipItem!!.lastUpdateTime = System.currentTimeMillis()
                    shopInfo.svipItem!!.needExpose = false
                }
            }
            val coinShopItemList = shopInfo.coinItemList
            coinShopItemList.forEach { item ->
                if (item.needExpose) {
                    if (costKeys.contains(item.costKey)) {
                        item.needExpose = false
                        item.lastUpdateTime = System.currentTimeMillis()
                    }
                }
            }
            val coinBundleList = shopInfo.newDailyCoinsBundleList
            coinBundleList.forEach { item ->
                if (item.needExpose) {
                    if (costKeys.contains(item.costKey)) {
                        item.needExpose = false
                        item.lastUpdateTime = System.currentTimeMillis()
                    }
                }
            }
            rebuildCoinLists()
            refreshSvipCountdown()
            mReadPageHintRechargeCoinAdapter.setNewData(coinItemList)
            mDailyCoinsBundleAdapter.setItems(dailyCoinsBundleList)
        }
    }

    /**
     * Reflects the auto-buy-next checkbox, which bind preselects whenever it shows the row.
     */
    override fun isPayEnabled(): Boolean {
        return autoBuyNextChapterView.isSelected
    }

    //根据日夜间模式更新控件样式
    override fun initView() {
        val primaryTextColor = CommonUtil.getColorWithAlpha(mReadBookControl.textColor, 0.6f)
        val secondaryTextColor = CommonUtil.getColorWithAlpha(mReadBookControl.textColor, 0.38f)
        val isNightMode = mReadBookControl.isNightMode
        if (isNightMode) {
            fixedPriceMaskView.visibility = View.VISIBLE
        } else {
            fixedPriceMaskView.visibility = View.GONE
        }
        if (mReadBookControl.isNightMode) {
            sneakPreviewMaskView.visibility = View.VISIBLE
        } else {
            sneakPreviewMaskView.visibility = View.GONE
        }
        supportAuthorHintView.setTextColor(primaryTextColor)
        if (mReadBookControl.isNightMode) {
            supportAuthorHintView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_support_author_left_night_icon,
                0,
                R.drawable.read_page_pay_hint_support_author_right_night_icon,
                0
            )
        } else {
            supportAuthorHintView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_support_author_left_icon,
                0,
                R.drawable.read_page_pay_hint_support_author_right_icon,
                0
            )
        }
        // The newbie state gets the brand colour for the unlock hint. Before the first bind,
        // previewPage is unset and the plain text colour is used.
        if (::previewPage.isInitialized && previewPage.isNewbieStatus) {
            if (mReadBookControl.isNightMode) {
                unlockHintView.setTextColor(resources.getColor(R.color.main_primary_night_color))
            } else {
                unlockHintView.setTextColor(resources.getColor(R.color.main_primary_color))
            }
        } else {
            unlockHintView.setTextColor(mReadBookControl.textColor)
        }
        balanceHintView.setTextColor(primaryTextColor)
        coinView.setTextColor(mReadBookControl.textColor)
        balanceDividerView.setBackgroundColor(mReadBookControl.textColor)
        // An alpha of 128 out of 255 draws the divider at about half strength over textColor.
        balanceDividerView.background.alpha = 128
        giftView.setTextColor(mReadBookControl.textColor)
        if (mReadBookControl.isNightMode) {
            coinView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0,
                R.drawable.read_page_pay_hint_balance_coin_night_icon, 0
            )
            giftView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0,
                R.drawable.read_page_pay_hint_balance_gift_night_icon, 0
            )
        } else {
            coinView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0,
                R.drawable.read_page_pay_hint_balance_coin_icon, 0
            )
            giftView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0,
                R.drawable.read_page_pay_hint_balance_gift_icon, 0
            )
        }
        if (mReadBookControl.isNightMode) {
            refreshIconView.setImageResource(R.drawable.read_page_pay_hint_refresh_night)
        } else {
            refreshIconView.setImageResource(R.drawable.read_page_pay_hint_refresh)
        }
        if (mReadBookControl.isNightMode) {
            watchVideoAdBtn.setBackgroundResource(R.drawable.read_page_pay_hint_watch_video_ad_btn_bg_night)
            watchVideoAdIconView.setImageResource(R.drawable.read_page_pay_hint_watch_video_ad_night_icon)
            watchVideoAdHintView.setTextColor(Color.parseColor("#a25b14"))
            watchVideoAdRemainingDaysView.setTextColor(Color.parseColor("#615c5f"))
            // Recolours the digits of whatever text the view currently holds, so the result
            // depends on bind having set titleSecondLine first.
            watchVideoAdRemainingDaysView.text = SpannableStrUtil.colorNumbers(
                watchVideoAdRemainingDaysView.text,
                Color.parseColor("#8c1e55")
            )
            watchAdTaskMaskView.visibility = View.VISIBLE
        } else {
            watchVideoAdBtn.setBackgroundResource(R.drawable.read_page_pay_hint_watch_video_ad_btn_bg)
            watchVideoAdIconView.setImageResource(R.drawable.read_page_pay_hint_watch_video_ad_icon)
            watchVideoAdHintView.setTextColor(Color.parseColor("#d98f45"))
            watchVideoAdRemainingDaysView.setTextColor(Color.parseColor("#a29a9e"))
            watchVideoAdRemainingDaysView.text = SpannableStrUtil.colorNumbers(
                watchVideoAdRemainingDaysView.text,
                Color.parseColor("#e56db0")
            )
            watchAdTaskMaskView.visibility = View.GONE
        }
        if (mReadBookControl.isNightMode) {
            unlockChapterByCouponBtn.setBackgroundResource(R.drawable.read_page_pay_hint_coupon_unlock_btn_night_bg)
            unlockChapterByCouponBtn.setTextColor(Color.parseColor("#89416a"))
        } else {
            unlockChapterByCouponBtn.setBackgroundResource(R.drawable.read_page_pay_hint_coupon_unlock_btn_bg)
            unlockChapterByCouponBtn.setTextColor(Color.parseColor("#e56db0"))
        }
        if (mReadBookControl.isNightMode) {
            payment1View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_night_bg)
            payment1SelectView.setImageResource(R.drawable.read_page_pay_hint_radiobox_night_bg)
            payment1IconView.alpha = 0.5f
            payment1BonusView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_night_bg)
            payment1BonusView.setTextColor(Color.parseColor("#a31a27"))
            payment2View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_night_bg)
            payment2SelectView.setImageResource(R.drawable.read_page_pay_hint_radiobox_night_bg)
            payment2IconView.alpha = 0.5f
            payment2BonusView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_night_bg)
            payment2BonusView.setTextColor(Color.parseColor("#a31a27"))
            payment3View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_night_bg)
            payment3SelectView.setImageResource(R.drawable.read_page_pay_hint_radiobox_night_bg)
            payment3IconView.alpha = 0.5f
            payment3BonusView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_night_bg)
            payment3BonusView.setTextColor(Color.parseColor("#a31a27"))
        } else {
            payment1View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_bg)
            payment1SelectView.setImageResource(R.drawable.read_page_pay_hint_radiobox_bg)
            payment1IconView.alpha = 1.0f
            payment1BonusView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_bg)
            payment1BonusView.setTextColor(Color.parseColor("#ff2e43"))
            payment2View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_bg)
            payment2SelectView.setImageResource(R.drawable.read_page_pay_hint_radiobox_bg)
            payment2IconView.alpha = 1.0f
            payment2BonusView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_bg)
            payment2BonusView.setTextColor(Color.parseColor("#ff2e43"))
            payment3View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_bg)
            payment3SelectView.setImageResource(R.drawable.read_page_pay_hint_radiobox_bg)
            payment3IconView.alpha = 1.0f
            payment3BonusView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_bg)
            payment3BonusView.setTextColor(Color.parseColor("#ff2e43"))
        }
        if (mReadBookControl.isNightMode) {
            payBtn.setBackgroundResource(R.drawable.read_page_pay_hint_buy_btn_night_bg)
            payBtn.setTextColor(Color.parseColor("#c3aead"))
            payBtnTipView.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            payBtnTipView.setTextColor(Color.parseColor("#a1a1a1"))
        } else {
            payBtn.setBackgroundResource(R.drawable.read_page_pay_hint_buy_btn_bg)
            payBtn.setTextColor(context.resources.getColor(R.color.white))
            payBtnTipView.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_bg)
            payBtnTipView.setTextColor(context.resources.getColor(R.color.white))
        }
        payOptionsBtn.setTextColor(primaryTextColor)
        if (mReadBookControl.isNightMode) {
            payOptionsBtnTipView.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            payOptionsBtnTipView.setTextColor(Color.parseColor("#a1a1a1"))
        } else {
            payOptionsBtnTipView.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_bg)
            payOptionsBtnTipView.setTextColor(context.resources.getColor(R.color.white))
        }
        footLink1Btn.setTextColor(mReadBookControl.textColor)
        footLink2Btn.setTextColor(mReadBookControl.textColor)
        footLink3Btn.setTextColor(mReadBookControl.textColor)
        if (mReadBookControl.isNightMode) {
            footLink1Btn.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_night_bg)
            footLink2Btn.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_night_bg)
            footLink3Btn.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_night_bg)
        } else {
            footLink1Btn.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_bg)
            footLink2Btn.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_bg)
            footLink3Btn.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_bg)
        }
        // The footer button exists only after setupRechargeCoins has inflated it, so the safe
        // calls skip it otherwise.
        if (mReadBookControl.isNightMode) {
            coinShopGotoBtn?.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_night_bg)
            coinShopGotoBtn?.setImageResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_arrow_night_icon)
        } else {
            coinShopGotoBtn?.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_goto_b_bg)
            coinShopGotoBtn?.setImageResource(R.drawable.read_page_pay_hint_coin_shop_goto_arrow_icon)
        }
        if (mReadBookControl.isNightMode) {
            // The night mask is a translucent black layer over the bundle cards. The day value is
            // fully transparent.
            dailyCoinsBundleMaskView.setBackgroundColor(Color.parseColor("#66000000"))
        } else {
            dailyCoinsBundleMaskView.setBackgroundColor(Color.parseColor("#00000000"))
        }
        dividerBulkBuyView.setBackgroundColor(
            CommonUtil.getColorWithAlpha(mReadBookControl.textColor, 0.2f)
        )
        bulkBuyHintView.setTextColor(secondaryTextColor)
        if (mReadBookControl.isNightMode) {
            autoBuyNextChapterView.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            autoBuyNextChapterView.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
        }
        autoBuyNextChapterHintView.setTextColor(secondaryTextColor)
        if (mReadBookControl.isNightMode) {
            autoBulkBuyCheckboxView.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            autoBulkBuyCheckboxView.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
        }
        autoBulkBuyHintView.setTextColor(secondaryTextColor)
        // This is the last step, so the early return skips nothing but the hide below.
        if (mReadBookControl.isNightMode) {
            svipCardMaskView.visible()
            return
        }
        svipCardMaskView.gone()
    }

    /**
     * Only the auto-bulk-buy row is refreshed. It re-reads autoBulkBuyStatus from the previewPage
     * stored by bind.
     */
    override fun updateView() {
        updateBulkBuyAutoStatus()
    }

    override fun onPageHide() {
        // This stops the ticking countdown and removes the listeners registered in this view, so
        // they no longer hold it after release. The pager keeps its adapter and page callback,
        // because a hide follows every draw of the page and nothing sets them again.
        svipCardCountdownView.cancelCountdown()
        mDailyCoinsBundleAdapter.setListener(null)
        coinShopRecycleView.removeOnScrollListener(mCoinRecyclerViewScrollListener)
        mReadPageHintRechargeCoinAdapter.listener = null
    }

    /**
     * Never consumes the touch, so handling is left to the caller.
     */
    override fun onTouchAt(x: Float, y: Float, event: MotionEvent): Boolean {
        return false
    }

    /**
     * Requires bind to have stored previewPage. It marks the view attached, which enables pager
     * exposure reporting, and logs an ad scene event when a valid ad exists. It then reports the
     * visible items, starts or updates the SVIP countdown and redraws both shop adapters.
     */
    override fun onPageShow() {
        isAttached = true
        if (previewPage.previewAd != null && previewPage.previewAd!!.isAdValid()) {
            AdManager.reportAdEvent("admob_enter_scene", "07", "screen_half_reward")
        }
        postReportExposure()
        refreshSvipCountdown()
        mReadPageHintRechargeCoinAdapter.notifyDataSetChanged()
        mDailyCoinsBundleAdapter.notifyDataSetChanged()
    }

    /**
     * Lists the interactive views for the caller whether they are visible or not. The coin-shop
     * footer is added only once inflated. Bulk-buy rows are added only when discounts are shown,
     * and only the children the list currently has attached.
     */
    override fun getClickableView(): ArrayList<View> {
        val clickableViews = arrayListOf<View>(
            refreshBtn,
            unlockChapterByCouponBtn,
            watchVideoAdBtn,
            watchAdTaskBtn,
            payment1View,
            payment2View,
            payment3View,
            payBtn,
            payOptionsGroupView,
            footLink1Btn,
            footLink2Btn,
            footLink3Btn,
            autoBuyNextChapterGroupView,
            autoBulkBuyGroupView
        )
        coinShopGotoBtn?.let { clickableViews.add(it) }
        if (hasDiscountList) {
            val childCount = bulkBuyRecyclerView.childCount
            for (index in 0 until childCount) {
                bulkBuyRecyclerView.getChildAt(index)?.let { clickableViews.add(it) }
            }
        }
        return clickableViews
    }

    /**
     * Only delegates to the parent's drawing.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
