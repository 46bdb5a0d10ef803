/*
 * Bottom-sheet recharge dialog for the reading page. It loads a recharge page for one book and
 * chapter through its view model and offers a payment-method list, coin tiers, a daily coins
 * bundle (a single classic card or paged B cards) and a monthly card. doOnViewCreated reads the
 * arguments, binds views, registers observers and then requests the page; each successful result
 * goes to bindRechargePage, which stores the server lists and calls refreshPaymentList,
 * refreshBundleLayout and refreshCoinShopList in that order. The server lists are kept apart from
 * display lists, which rebuildDisplayLists derives for the selected payment method, and the
 * adapters are fed only display lists. Visible items whose needExpose is set have their costKey
 * sent to the view model; markExposed clears the flags when the view model emits a key list. Every
 * purchase goes through startPayment, and countdowns, expiry callbacks and the refresh icon
 * re-request the page.
 */
package com.tormelin.ereader.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterPreviewNewShopInfo
import com.tormelin.ereader.model.CoinShopDailyCoinsBundleItem
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalH5RechargeRequestItem
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.ReadPageRechargePage
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.pay.CoinShopBundleCardBAdapter
import com.tormelin.ereader.pay.RechargeShopActivity
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.ReadPageHintRechargeCoinAdapter
import com.tormelin.ereader.ui.adapter.ReadPageRechargeDialogPaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.RecycleViewHelper
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.viewmodel.ReadPageRechargeDialogViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Implements View.OnClickListener so the close button, refresh icon, monthly-card buy button and
 * question button share the single onClick dispatcher.
 */
internal class ReadPageRechargeDialogFragment : BottomDialogFragment(), View.OnClickListener {

    /**
     * These defaults stay in effect for any key missing from the arguments; newInstance writes all
     * eight keys.
     */
    private var bookId: String = ""
    private var chapterId: String = ""
    private var channelId: String = ""
    private var pageSource: String = ""
    /**
     * Passed unchanged into every payment request, every saved H5 request and the full shop
     * activity.
     */
    private var rechargeTarget: Int = -1
    /**
     * Sent with every getRechargePage call, so each reload asks for the page under the same extra
     * data.
     */
    private var extData: HashMap<String, String> = HashMap()
    /**
     * Night styling applies only when this flag and the reader's night mode are both true; see
     * updateThemeColors.
     */
    private var enableNightTheme = false
    /**
     * When true, bindRechargePage sends one half-screen report, guarded by halfScreenCollectSent.
     */
    private var readBookHalfScreenFlag = false
    private val readBookControl: ReadBookControl by lazy { ReadBookControl.getInstance() }

    /**
     * Built by direct construction inside a lazy delegate, so it belongs to this fragment instance
     * and is created on first use.
     */
    private val viewModel: ReadPageRechargeDialogViewModel by lazy { ReadPageRechargeDialogViewModel() }

    /**
     * Stays null until the first successful page. refreshIfReady uses it to tell whether a page
     * has been bound, and the payment paths read paySource from it.
     */
    private var newShopInfo: ChapterPreviewNewShopInfo? = null
    private var userGroup = 0
    /**
     * The monthly card as the server sent it. svipCardInfo holds what is actually shown and
     * bought.
     */
    private var svipItem: SVIPCardInfo? = null
    /**
     * The server lists below are replaced by reference on each bind. markExposed mutates their
     * items in place.
     */
    private var coinItems: ArrayList<CoinShopItem> = ArrayList()
    private var dailyCoinsBundles: ArrayList<CoinShopDailyCoinsBundleItem> =
        ArrayList()
    private var newDailyCoinsBundles: ArrayList<DailyCoinsBundleBCardInfo> =
        ArrayList()
    private var paymentTypes: ArrayList<PaymentTypeInfo> = ArrayList()
    /**
     * The unspecified placeholder means there is no payment list. In that state the display lists
     * hold the source objects themselves instead of per-method copies.
     */
    private var selectedPaymentType: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    /**
     * Reads the application context because property initializers run before the fragment is
     * attached, when requireContext would throw.
     */
    private val bundleItemSpacing: Int =
        DisplayUtil.dpToPx(CDApplication.appContext, 15f)
    /**
     * Takes the reader's night mode at first access, unlike the coin adapter, which takes
     * enableNightTheme.
     */
    private val paymentListAdapter: ReadPageRechargeDialogPaymentListAdapter by lazy { ReadPageRechargeDialogPaymentListAdapter(readBookControl.isNightMode) }
    /**
     * The lazy block reads enableNightTheme at first access, so the first access must come after
     * doOnViewCreated has read the arguments or the adapter keeps the default false.
     */
    private val hintCoinAdapter: ReadPageHintRechargeCoinAdapter by lazy { ReadPageHintRechargeCoinAdapter(enableNightTheme = enableNightTheme) }
    /**
     * Always returns the same hint coin adapter instance; the coin shop list and exposure code use
     * this alias.
     */
    private val coinShopAdapter: ReadPageHintRechargeCoinAdapter
        get() {
            return hintCoinAdapter
        }

    /**
     * Adapter for the B-style daily bundle pager. Its listener is set in doOnViewCreated and
     * cleared in onDestroyView.
     */
    private val bundleCardAdapter: CoinShopBundleCardBAdapter by lazy { CoinShopBundleCardBAdapter() }

    /**
     * The display lists are cleared and refilled in place rather than reassigned, so every holder
     * of these list references sees the current content.
     */
    private var displayDailyCoinsBundles: ArrayList<CoinShopDailyCoinsBundleItem> =
        ArrayList()
    private var displayNewDailyCoinsBundles: ArrayList<DailyCoinsBundleBCardInfo> =
        ArrayList()
    private var displayCoinItems: ArrayList<CoinShopItem> =
        ArrayList()

    /**
     * Makes the half-screen report go out at most once per fragment instance, even when the page
     * reloads.
     */
    private var halfScreenCollectSent = false
    /**
     * The displayed monthly card: a per-method copy, the source object itself when there is no
     * payment list, or null when filtered out. Null hides the card and makes the buy button a
     * no-op.
     */
    private var svipCardInfo: SVIPCardInfo? = null
    /**
     * View references stay null until doOnViewCreated assigns them, which is why every use goes
     * through safe calls.
     */
    private var rootView: View? = null
    private var topMaskView: View? = null
    private var closeBtn: ImageView? = null
    private var titleView: TextView? = null
    private var subTitleView: TextView? = null
    private var balanceHintView: TextView? = null
    private var balanceCoinView: TextView? = null
    private var balanceGiftView: TextView? = null
    private var balanceDividerView: View? = null
    private var balanceRefreshIconView: ImageView? = null
    private var balanceRefreshBtn: ViewGroup? = null
    private var coinShopRecyclerView: RecyclerView? = null
    private var paymentRecyclerView: RecyclerView? = null
    private var dailyCoinsBundleGroupView: ViewGroup? = null
    private var dailyCoinsBundleViewPager: ViewPager2? = null
    private var svipCardGroupView: ViewGroup? = null
    private var svipCardBackgroundView: ImageView? = null
    private var svipCardTitleView: TextView? = null
    private var svipCardSubTitleView: TextView? = null
    private var svipCardBuyBtn: TextView? = null
    private var svipCardTipView: TextView? = null
    private var svipCardCountdownView: SimpleCountdownView? = null
    private var svipCardQuestionBtn: ImageView? = null
    private var svipCardMaskView: View? = null
    private var svipCardTipMaskView: View? = null
    private var svipCardCountdownMaskView: View? = null

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // If arguments are absent, the whole block is skipped and every field keeps its default.
        arguments?.run {
            bookId = getString("bookId", bookId)
            chapterId = getString("chapterId", chapterId)
            channelId = getString("channelId", channelId)
            rechargeTarget = getInt("rechargeTarget", rechargeTarget)
            @Suppress("UNCHECKED_CAST")
            extData = getSerializable("extData") as? HashMap<String, String> ?: extData
            pageSource = getString("pageSource", pageSource)
            enableNightTheme = getBoolean("enableNightTheme", enableNightTheme)
            readBookHalfScreenFlag = getBoolean("readBookHalfScreenFlag", readBookHalfScreenFlag)
        }
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        rootView = view.findViewById(R.id.rootView)
        topMaskView = view.findViewById(R.id.topMaskView)
        // Clicks are routed to onClick by view id.
        closeBtn = view.findViewById<ImageView>(R.id.closeBtn).also {
            it.setOnClickListener(this)
        }
        titleView = view.findViewById(R.id.titleView)
        subTitleView = view.findViewById(R.id.subTitleView)
        balanceHintView = view.findViewById(R.id.balanceHintView)
        balanceCoinView = view.findViewById(R.id.balanceCoinView)
        balanceGiftView = view.findViewById(R.id.balanceGiftView)
        balanceDividerView = view.findViewById(R.id.balanceDividerView)
        // The listener sits on the icon itself, not on the balanceRefreshBtn group, so only taps
        // on the icon reload the page.
        balanceRefreshIconView = view.findViewById<ImageView>(R.id.balanceRefreshIconView).also {
            it.setOnClickListener(this)
        }
        balanceRefreshBtn = view.findViewById(R.id.balanceRefreshBtn)

        // coin shop
        coinShopRecyclerView = view.findViewById(R.id.coinShopRecycleView)

        // daily coins bundle
        dailyCoinsBundleGroupView = view.findViewById(R.id.dailyCoinsBundleGroupView)
        // Configures the B-card carousel. Its pages are sized and filled later in
        // refreshBundleCardB.
        dailyCoinsBundleViewPager = view.findViewById<ViewPager2>(R.id.dailyCoinsBundleViewPager)
            .also { vp ->
                vp.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                // Unclipped children and up to three off-screen pages, together with the padding
                // set below, let neighbouring cards be laid out and drawn into the side padding of
                // the current one.
                vp.clipChildren = false
                vp.offscreenPageLimit = 3
                vp.adapter = bundleCardAdapter
                (vp.getChildAt(0) as RecyclerView).run {
                    clipToPadding = false
                    clipChildren = false

                    // The 15dp padding on both sides is the strip where the previous and next
                    // cards show.
                    setPadding(bundleItemSpacing, 0, bundleItemSpacing, 0)
                    // Adds half-gaps so adjacent cards end up a full spacing apart. In LTR with
                    // three cards and spacing of 30px: card 0 gets right 15, card 1 gets left 15
                    // and right 15, card 2 gets left 15, so each pair is 30px apart.
                    addItemDecoration(object : RecyclerView.ItemDecoration() {

                        private val spacing = DisplayUtil.dpToPx(requireContext(), 15f)

                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            val position = parent.getChildAdapterPosition(view)
                            // With a single card no gap is added, so it fills its page. A missing
                            // adapter is treated as one item.
                            if ((parent.adapter?.itemCount ?: 1) == 1) return
                            when {
                                // The first card only needs a gap on its trailing side, which is
                                // the left edge in RTL.
                                position == 0 -> {
                                    if (parent.isConfigurationRtl()) {
                                        outRect.left = spacing / 2
                                    } else {
                                        outRect.right = spacing / 2
                                    }
                                }

                                // The last card only needs a gap on its leading side, which is the
                                // right edge in RTL.
                                position == (parent.adapter?.itemCount ?: 1) - 1 -> {
                                    if (parent.isConfigurationRtl()) {
                                        outRect.right = spacing / 2
                                    } else {
                                        outRect.left = spacing / 2
                                    }
                                }

                                else -> {
                                    outRect.left = spacing / 2
                                    outRect.right = spacing / 2
                                }
                            }
                        }

                    })
                }

                vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {})
            }

        bundleCardAdapter.setListener(object : CoinShopBundleCardBAdapter.AdapterListener {
            override fun onItemClick(
                adapter: CoinShopBundleCardBAdapter,
                view: View,
                position: Int
            ) {
                // A position the adapter cannot resolve is ignored.
                val item = adapter.getItem(position) ?: return
                when (view.id) {
                    // A tap on the card body buys it. The item's code and ids are those written by
                    // rebuildDisplayLists for the selected payment method.
                    R.id.rootView -> {
                        // Only this path passes a non-empty rechargeExtParam and isOfferPrice for
                        // a bundle. startPayment also forwards the param into the saved H5
                        // request.
                        startPayment(
                            payCodeServer = item.code,
                            payRequestItem = PayRequestItem(
                                id = item.id,
                                itemId = item.itemId,
                                shopItemId = item.shopItemId.toString(),
                                price = item.price.toString(),
                                realCurrency = "",
                                costType = "0",
                                paySource = newShopInfo?.paySource ?: "",
                                payCustomData = item.payCustomData,
                                isOfferPrice = item.isOfferPrice,
                            ),
                            paymentTypeInfo = selectedPaymentType,
                            rechargeExtParam = "rechargeExtParamCoinBundle"
                        )
                    }

                    // The help icon and the gift area both open the gift detail dialog. It takes
                    // the reader's night mode, not enableNightTheme.
                    R.id.illustrateIconView, R.id.giftContentViewGroup -> {
                        DailyCoinsBundleGiftDialogFragment.newInstance(readBookControl.isNightMode, item)
                            .show(requireActivity().supportFragmentManager, "dailyCoinsBundleGiftDialogFragment")
                    }
                }
            }

            // When a card's countdown ends, the whole page is reloaded so expired offers are
            // replaced.
            override fun onCountdownFinished() {
                viewModel.getRechargePage(bookId, chapterId, extData)
            }
        })

        svipCardGroupView = view.findViewById(R.id.svipCardGroupView)
        svipCardBackgroundView = view.findViewById(R.id.svipCardBackgroundView)
        svipCardTitleView = view.findViewById(R.id.svipCardTitleView)
        svipCardSubTitleView = view.findViewById(R.id.svipCardSubTitleView)
        // Purchase handling is in onClick and uses svipCardInfo, not svipItem.
        svipCardBuyBtn = view.findViewById<TextView>(R.id.svipCardBuyBtn).also {
            it.setOnClickListener(this)
        }
        svipCardTipView = view.findViewById(R.id.svipCardTipView)
        svipCardCountdownView = view.findViewById<SimpleCountdownView>(R.id.svipCardCountdownView)
            .also { it.setAutoRelease(true) }
        // Opens the rule popup from svipCardInfo.ruleText; onClick skips it when there is no text.
        svipCardQuestionBtn = view.findViewById<ImageView>(R.id.svipCardQuestionBtn).also {
            it.setOnClickListener(this)
        }
        svipCardMaskView = view.findViewById(R.id.svipCardMaskView)
        svipCardTipMaskView = view.findViewById(R.id.svipCardTipMaskView)
        svipCardCountdownMaskView = view.findViewById(R.id.svipCardCountdownMaskView)

        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)

        // payment list
        paymentListAdapter.setOnItemClickListener { adapter, v, position ->
            onPaymentTypeClick(adapter, v, position)
        }
        // Selection changes go through onPaymentTypeClick, which rebuilds the display lists and
        // redraws the sections.
        paymentRecyclerView?.adapter = paymentListAdapter

        // theme colors
        updateThemeColors()
        // Both observers are registered before the first request on the last line of this method.
        observeViewModel()
        // Any recharge success reported on the event bus closes this dialog.
        observeRechargeSuccess()
        // The same call serves the refresh icon, both countdowns and coin expiry, and each
        // response rebinds the page from scratch.
        viewModel.getRechargePage(bookId, chapterId, extData)
    }

    private fun observeViewModel() {
        // Applies to every response, reloads included: a Success with null data or any other
        // result dismisses the dialog even if it is already showing content.
        viewModel.pageLiveDataImmutable.observe(viewLifecycleOwner) { result ->
            when (result) {
                is ViewResult.Success -> {
                    result.data?.let { bindRechargePage(it) } ?: dismiss()
                }

                else -> dismiss()
            }
        }
        // The emitted list holds the cost keys the view model reports as exposed. They are matched
        // against items by costKey.
        viewModel.mutableCoinItemLiveData.observe(this) { items ->
            markExposed(items)
        }
    }

    /**
     * Marks exposed entries so they are not reported again, then rebuilds the display copies,
     * because the adapters hold copies made in rebuildDisplayLists and would otherwise keep the
     * old needExpose values. With no payment method the display lists hold the source items
     * themselves, so nothing is rebuilt.
     */
    private fun markExposed(items: ArrayList<String>) {
        // Flags are cleared on the source objects. Display copies made earlier keep the old values
        // until rebuildDisplayLists runs again.
        svipItem?.apply {
            if (needExpose && items.contains(costKey)) {
                lastUpdateTime = System.currentTimeMillis()
                needExpose = false
            }
        }
        coinItems.forEach {
            if (it.needExpose && items.contains(it.costKey)) {
                it.needExpose = false
                it.lastUpdateTime = System.currentTimeMillis()
            }
        }
        // Only the B-style bundles are marked here. The classic daily bundle list is not touched.
        newDailyCoinsBundles.forEach {
            if (it.needExpose && items.contains(it.costKey)) {
                it.needExpose = false
                it.lastUpdateTime = System.currentTimeMillis()
            }
        }
        // With no payment list, the display lists already point at the mutated source objects, so
        // rebuilding is skipped.
        if (!selectedPaymentType.isUnspecified) rebuildDisplayLists()
        // Redrawing matters because refreshSvipCard freezes the countdown while needExpose is
        // true. Once it clears, the countdown starts ticking on this redraw.
        if (newShopInfo?.pageStyle == 1) refreshSvipCard()
        // Pushes the refreshed display lists so each adapter's needExpose checks read the cleared
        // flags.
        coinShopAdapter.setNewData(displayCoinItems)
        bundleCardAdapter.setItems(displayNewDailyCoinsBundles)
    }

    /**
     * Called from refreshIfReady and after a payment-method change. It gathers cost keys from the
     * three sections and sends them in one batch.
     */
    private fun reportVisibleExposure() {
        val costKeys = ArrayList<String>()
        // 包月卡
        if (svipCardGroupView?.visibility == View.VISIBLE) {
            svipCardInfo?.run {
                if (needExpose) {
                    costKeys.add(svipCardInfo!!.costKey)
                }
            }
        }

        // 充值档位
        RecycleViewHelper.getExposurePositions(coinShopRecyclerView).forEach {
            // Positions come from the list's visible area and index into displayCoinItems; an
            // out-of-range index is skipped.
            displayCoinItems.getOrNull(it)?.run {
                if (needExpose) {
                    costKeys.add(costKey)
                }
            }
        }

        // 新日充
        if (dailyCoinsBundleViewPager?.visibility == View.VISIBLE) {
            // Only the card on the current page is counted; neighbours that peek into the padding
            // are not.
            bundleCardAdapter.getItem(dailyCoinsBundleViewPager!!.currentItem)
                ?.run {
                    if (needExpose) {
                        costKeys.add(costKey)
                    }
                }
        }

        // 请求曝光
        if (costKeys.isNotEmpty()) {
            // No request is made when nothing needs exposure.
            viewModel.exposeRechargeCoinItemList(costKeys)
        }
    }

    private fun updateThemeColors() {
        // Night styling needs both enableNightTheme and reader night mode. Otherwise the day
        // branch runs, so calling this again always resets every listed view.
        if (enableNightTheme && readBookControl.isNightMode) {
            rootView?.setBackgroundResource(R.drawable.read_page_recharge_dialog_night_bg)
            topMaskView?.visibility = View.GONE
            closeBtn?.setImageResource(R.drawable.bulk_buy_dialog_close_night_icon)
            titleView?.setTextColor("#deffffff".toColorInt())
            subTitleView?.setTextColor("#61ffffff".toColorInt())
            balanceHintView?.setTextColor("#61ffffff".toColorInt())
            balanceCoinView?.setTextColor("#61ffffff".toColorInt())
            balanceGiftView?.setTextColor("#61ffffff".toColorInt())
            balanceCoinView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_coin_night_icon,
                0
            )
            balanceGiftView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_gift_night_icon,
                0
            )
            balanceDividerView?.setBackgroundColor("#61ffffff".toColorInt())
            balanceRefreshIconView?.setImageResource(R.drawable.read_page_pay_hint_refresh_night)
            // In night mode the bundle and monthly card areas are dimmed to half opacity instead
            // of being restyled; the day branch restores full opacity.
            dailyCoinsBundleViewPager?.alpha = 0.5f
            dailyCoinsBundleGroupView?.alpha = 0.5f
            svipCardGroupView?.alpha = 0.5f
        } else {
            rootView?.setBackgroundResource(R.drawable.read_page_recharge_dialog_bg)
            // The top mask is shown only in day styling.
            topMaskView?.visibility = View.VISIBLE
            closeBtn?.setImageResource(R.drawable.bulk_buy_dialog_close_icon)
            titleView?.setTextColor(resources.getColor(R.color.main_text_color))
            subTitleView?.setTextColor("#999999".toColorInt())
            balanceHintView?.setTextColor("#999999".toColorInt())
            balanceCoinView?.setTextColor("#333333".toColorInt())
            balanceGiftView?.setTextColor("#333333".toColorInt())
            balanceCoinView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_coin_icon,
                0
            )
            balanceGiftView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_gift_icon,
                0
            )
            balanceDividerView?.setBackgroundColor("#999999".toColorInt())
            balanceRefreshIconView?.setImageResource(R.drawable.read_page_pay_hint_refresh)
            dailyCoinsBundleViewPager?.alpha = 1f
            dailyCoinsBundleGroupView?.alpha = 1f
            svipCardGroupView?.alpha = 1f
        }
    }

    private fun observeRechargeSuccess() {
        LiveEventBus
            .get<LocalRechargeResult>("rechargeSuccess")
            .observe(viewLifecycleOwner) {
                // Uses the state-loss-tolerant dismiss because the event can arrive after the
                // fragment's state has been saved, for example while another screen is on top.
                dismissAllowingStateLoss()
            }
    }

    /**
     * Requires data.newShopInfo to be non-null; the double-bang reads below throw otherwise.
     */
    private fun bindRechargePage(data: ReadPageRechargePage) {
        newShopInfo = data.newShopInfo
        userGroup = data.userGroup
        // Stores references to the server's lists, not copies, so later flag changes in
        // markExposed land on these objects.
        coinItems = newShopInfo!!.coinItemList
        dailyCoinsBundles = newShopInfo!!.dailyCoinsBundleList
        newDailyCoinsBundles = newShopInfo!!.newDailyCoinsBundleList
        svipItem = newShopInfo!!.svipItem
        paymentTypes = newShopInfo!!.paymentList

        titleView?.text = data.title
        subTitleView?.text = data.subTitle
        // The balances are shown as plain numbers.
        balanceCoinView?.text = data.userBalanceCoin.toString()
        balanceGiftView?.text = data.userBalanceGift.toString()

        // The payment list must be refreshed first, because it sets selectedPaymentType and fills
        // the display lists that the next two calls draw from.
        refreshPaymentList()
        refreshBundleLayout()
        refreshCoinShopList()
        // The flag starts true, and onResume sets it true. If resume happened before any page
        // arrived, refreshIfReady returned early, so exposure is reported here once the page is
        // bound.
        if (needRefreshOnResume) {
            refreshIfReady()
        }

        // 半页采集上报
        if (readBookHalfScreenFlag && !halfScreenCollectSent) {
            // The flag is set before the report, so a reload never sends it a second time.
            halfScreenCollectSent = true
            viewModel.reportReadHalfTimes(bookId, chapterId, newShopInfo!!.halfScreenCollectInfo)
        }
    }

    /**
     * 根据 newShopInfo.pageStyle 选择刷新包月卡与 B 样式日充套餐，或经典日充套餐。
     */
    private fun refreshBundleLayout() {
        // A null newShopInfo or any style other than 1 falls to the classic branch. In style 1 the
        // monthly card is drawn first because refreshBundleCardB checks its visibility.
        when (newShopInfo?.pageStyle) {
            1 -> {
                refreshSvipCard()
                refreshBundleCardB()
            }
            else -> {
                refreshDailyCoinsBundle()
            }
        }
    }

    /**
     * Rebuilds every display list from the source lists for the selected method. An item is
     * dropped when the method's minMoney exceeds its price. Example: with minMoney 5, items priced
     * 1, 5 and 10 keep 5 and 10, since equality passes.
     */
    private fun rebuildDisplayLists() {
        // 根据 selectedPaymentType.code 查找各档位在当前支付方式下对应的套餐并替换
        displayDailyCoinsBundles.clear()
        displayNewDailyCoinsBundles.clear()
        displayCoinItems.clear()

        // 过滤日充值 A
        dailyCoinsBundles.forEach { bundle ->
            if (selectedPaymentType.minMoney > bundle.price) return@forEach
            val correspondingSkuItem =
                bundle.correspondingSkuItemList.find { it.code == selectedPaymentType.code }
            // Within this lambda the local val shadows the field of the same name; the B loop
            // below uses the field. Without a matching SKU, the copy keeps the server ids and
            // takes only the method's code.
            val newDailyCoinsBundles = if (correspondingSkuItem == null) {
                bundle.copy(code = selectedPaymentType.code)
            } else {
                // With a matching SKU, the copy takes that SKU's id, itemId and code, so the
                // purchase goes out under the method-specific product.
                bundle.copy(
                    id = correspondingSkuItem.id,
                    itemId = correspondingSkuItem.itemId,
                    code = correspondingSkuItem.code,
                )
            }
            displayDailyCoinsBundles.add(newDailyCoinsBundles)
        }

        // 过滤日充值 B
        newDailyCoinsBundles.forEach { bundle ->
            if (selectedPaymentType.minMoney > bundle.price) return@forEach
            val correspondingSkuItem =
                bundle.correspondingSkuItemList.find { it.code == selectedPaymentType.code }
            val newDailyCoinsBundle = if (correspondingSkuItem == null) {
                bundle.copy(code = selectedPaymentType.code)
            } else {
                // B cards and the other lists copy their matching SKU through their own
                // copyFromPaymentCorrespondingSkuItem instead of the inline copy used for classic
                // bundles.
                bundle.copyFromPaymentCorrespondingSkuItem(correspondingSkuItem)
            }
            displayNewDailyCoinsBundles.add(newDailyCoinsBundle)
        }

        // 充值档位
        coinItems.forEach { coinItem ->
            if (selectedPaymentType.minMoney > coinItem.price) return@forEach
            val correspondingSkuItem =
                coinItem.correspondingSkuItemList.find { it.code == selectedPaymentType.code }
            val newCoinItem = if (correspondingSkuItem == null) {
                coinItem.copy(code = selectedPaymentType.code)
            } else {
                coinItem.copyFromPaymentCorrespondingSkuItem(correspondingSkuItem)
            }
            displayCoinItems.add(newCoinItem)
        }

        // 包月权益
        svipCardInfo = null
        svipItem?.run {
            if (selectedPaymentType.minMoney > price) return@run
            val correspondingSkuItem =
                correspondingSkuItemList.find { it.code == selectedPaymentType.code }
            svipCardInfo = if (correspondingSkuItem == null) {
                copy(code = selectedPaymentType.code)
            } else {
                copyFromPaymentCorrespondingSkuItem(correspondingSkuItem)
            }
        }
    }

    /**
     * B 样式日充套餐集合展示
     */
    private fun refreshBundleCardB() {
        // Style B always hides the classic card. The pager shows only when there are B cards and
        // the monthly card is not visible, so the two never appear together.
        dailyCoinsBundleGroupView?.visibility = View.GONE // B 样式时隐藏 A 样式
        if (displayNewDailyCoinsBundles.isNotEmpty() && svipCardGroupView?.visibility != View.VISIBLE) {
            dailyCoinsBundleViewPager?.visibility = View.VISIBLE
            // If any card is flagged isTla, the pager uses the taller design height of 161 instead
            // of 152, on a 360-wide design.
            val isTla = displayNewDailyCoinsBundles.any { it.isTla }
            dailyCoinsBundleViewPager?.apply {
                val params = layoutParams
                if (isTla) {
                    params.height =
                        DisplayUtil.dpToPxWithDesignWidth(requireContext(), 360, 161f)
                    layoutParams = params
                } else {
                    params.height =
                        DisplayUtil.dpToPxWithDesignWidth(requireContext(), 360, 152f)
                    layoutParams = params
                }
            }
            // Every refresh returns the pager to its first card.
            bundleCardAdapter.setItems(displayNewDailyCoinsBundles)
            dailyCoinsBundleViewPager?.setCurrentItem(0)
        } else {
            dailyCoinsBundleViewPager?.visibility = View.GONE
        }

    }

    /**
     * A 样式日充套餐卡片展示
     */
    private fun refreshDailyCoinsBundle() {
        dailyCoinsBundleViewPager?.visibility = View.GONE // A 样式时隐藏 B 样式
        // Only the first classic bundle is ever shown; the rest of the list is not drawn.
        if (displayDailyCoinsBundles.isNotEmpty()) {
            val bundle = displayDailyCoinsBundles[0]
            dailyCoinsBundleViewPager?.visibility = View.GONE
            dailyCoinsBundleGroupView?.run {
                visibility = View.VISIBLE

                val coinValueView = findViewById<TextView>(R.id.dailyCoinsBundleCoinValueView)
                val hint1View = findViewById<TextView>(R.id.dailyCoinsBundleHint1View)
                val hint2View = findViewById<TextView>(R.id.dailyCoinsBundleHint2View)
                val buyBtn = findViewById<TextView>(R.id.dailyCoinsBundleBuyBtn)
                val cornerView = findViewById<TextView>(R.id.dailyCoinsBundleCornerView)

                // Bundles of type 3 use the _plus background, button and corner drawables with
                // their own text colours; any other type uses the _normal set.
                if (bundle.type == 3) {
                    setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_bg_plus)
                    coinValueView.setTextColor("#ffd3a6".toColorInt())
                    hint1View.setTextColor("#ffd3a6".toColorInt())
                    hint2View.setTextColor("#ffd3a6".toColorInt())
                    buyBtn.setTextColor("#2a2932".toColorInt())
                    buyBtn.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_btn_bg_plus)
                    cornerView.setTextColor("#ffd3a6".toColorInt())
                    cornerView.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_corner_plus)
                } else {
                    setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_bg_normal)
                    coinValueView.setTextColor("#4b2f62".toColorInt())
                    hint1View.setTextColor("#e64b2f62".toColorInt())
                    hint2View.setTextColor("#e64b2f62".toColorInt())
                    buyBtn.setTextColor("#4b2f62".toColorInt())
                    buyBtn.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_btn_bg_normal)
                    cornerView.setTextColor(Color.WHITE)
                    cornerView.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_corner_normal)
                }

                coinValueView.text = SpannableStrUtil.sizeNumbers(bundle.coinsAllGet, 17)
                AppBizUtils.setHtml(hint1View, bundle.coinsImmediatelyAvailable)
                AppBizUtils.setHtml(hint2View, bundle.coinsDailyGet)
                buyBtn.text =
                    SpannableStrUtil.sizeNumbers(
                        PayBizManager.formatPrice(
                            bundle.itemId, bundle.btnTitle, 1f, bundle.code, false, true
                        ),
                        19
                    )
                cornerView.text = bundle.tip
                cornerView.text = "${cornerView.text} "
                // The tag carries the bundle to onDailyCoinsBundleClick, which casts it back; a
                // tag of any other type makes the click a no-op.
                buyBtn.tag = bundle
                buyBtn.throttleClick { v -> onDailyCoinsBundleClick(v) }
            }
        } else {
            dailyCoinsBundleGroupView?.visibility = View.GONE
        }
    }

    private fun refreshPaymentList() {
        // Selection is kept by position only when the new list has the same size as the adapter's
        // current list. Example: three methods with index 2 chosen, reloaded with three keeps
        // index 2; reloaded with two resets to 0. The first bind, where the adapter is empty, also
        // resets to 0.
        if (paymentTypes.isNotEmpty()) {
            var selectedPosition = paymentListAdapter.getSelectedPosition()
            // A single method hides the list and is always the selected one.
            if (paymentTypes.size == 1) {
                paymentRecyclerView?.visibility = View.GONE
                selectedPosition = 0
            } else {
                if (paymentRecyclerView?.visibility != View.VISIBLE) {
                    paymentRecyclerView?.visibility = View.VISIBLE
                }
            }

            if (paymentTypes.size == paymentListAdapter.itemCount) {
                // 不变
                selectedPaymentType = paymentTypes[selectedPosition]
            } else {
                // 重置
                selectedPosition = 0
                selectedPaymentType = paymentTypes[selectedPosition]
            }

            // Adapter data and selection are updated before rebuildDisplayLists, which reads only
            // selectedPaymentType.
            paymentListAdapter.setNewData(paymentTypes)
            paymentListAdapter.setSelectedPosition(selectedPosition)
            rebuildDisplayLists()
        } else {
            // Without payment methods the display lists and svipCardInfo hold the source objects
            // themselves. markExposed relies on this when it skips the rebuild.
            paymentRecyclerView?.visibility = View.GONE
            selectedPaymentType = PaymentTypeInfo(isUnspecified = true)
            displayDailyCoinsBundles.clear()
            displayDailyCoinsBundles.addAll(dailyCoinsBundles)
            displayNewDailyCoinsBundles.clear()
            displayNewDailyCoinsBundles.addAll(newDailyCoinsBundles)
            svipCardInfo = svipItem
            displayCoinItems.clear()
            displayCoinItems.addAll(coinItems)
        }
    }

    private fun refreshCoinShopList() {
        // An empty list hides the section and skips the listener and footer setup; a later
        // non-empty refresh shows it again through visible().
        if (displayCoinItems.isEmpty()) {
            coinShopRecyclerView?.gone()
            return
        }

        coinShopAdapter.setNewData(displayCoinItems)
        coinShopAdapter.setOnItemClickListener { adapter, view, pos ->
            onCoinItemClick(adapter, view, pos)
        }
        coinShopAdapter.listener = object :
            ReadPageHintRechargeCoinAdapter.Listener {
            override fun onExpired() {
                // An expired coin tier reloads the whole page.
                viewModel.getRechargePage(bookId, chapterId, extData)
            }
        }
        // Any existing footer is removed first so repeated refreshes do not stack shop entry
        // footers.
        coinShopAdapter.removeAllFooterView()

        // 充值中心入口
        val info = newShopInfo
        // The footer linking to the full shop is added only when the page asks for it.
        if (info != null && info.shopEntranceIsShow) {
            LayoutInflater.from(context).run {
                val footerView = this.inflate(
                    R.layout.read_page_hint_recharge_coin_foot_view,
                    coinShopRecyclerView,
                    false
                ).apply {
                    findViewById<View>(R.id.coinShopGotoBtn).throttleClick {
                        onCoinShopEntryClick(it)
                    }
                }
                // Appends the footer at the end, with horizontal orientation to match the list's
                // layout manager.
                coinShopAdapter.addFooterView(footerView, -1, 0)
            }
        }

        coinShopRecyclerView?.run {
            visible()
            adapter = coinShopAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The same listener instance is removed in onDestroyView.
            addOnScrollListener(coinShopScrollListener)
            RecyclerViewExposureSimpleHelper(
                this,
                50,
                object : RecyclerViewExposureSimpleHelper.OnExposureListener {
                    override fun onExposure(exposurePositionList: ArrayList<Int>) {
                        val items = arrayListOf<String>()
                        exposurePositionList.forEach {
                            // Positions index the adapter's data, which is displayCoinItems; only
                            // items still needing exposure are reported.
                            coinShopAdapter.data.getOrNull(it)?.run {
                                if (needExpose) {
                                    items.add(costKey)
                                }
                            }
                        }
                        if (items.isNotEmpty()) {
                            viewModel.exposeRechargeCoinItemList(items)
                        }
                    }
                },
                viewLifecycleOwner,
                false
            )
        }
    }

    private fun refreshSvipCard() {
        // A null svipCardInfo hides the card and returns early; every later double-bang read
        // relies on this check.
        svipCardInfo.let { svipCard ->
            if (svipCard == null) {
                svipCardGroupView?.gone()
                return
            }
        }

        svipCardGroupView?.visible()

        val isFreeTrial = svipCardInfo!!.isFreeTrial
        svipCardGroupView?.apply {
            val params = svipCardGroupView!!.layoutParams
            // Paid cards use a 75 design height and the chargeable background; free trials use 88
            // and the free background, on a 360-wide design.
            if (!isFreeTrial) {
                params.height = DisplayUtil.dpToPxWithDesignWidth(context, 360, 75f)
                svipCardBackgroundView?.run {
                    setImageDrawable(context.getDrawable(R.drawable.svip_card_view_chargeable_bg))
                }
            } else {
                params.height = DisplayUtil.dpToPxWithDesignWidth(context, 360, 88f)
                svipCardBackgroundView?.run {
                    setImageDrawable(context.getDrawable(R.drawable.svip_card_view_free_bg))
                }
            }
            layoutParams = params
        }
        svipCardTitleView?.text = svipCardInfo!!.title

        // A price-formatted subtitle is used only for paid cards flagged subTitleIsPrice; it is
        // the formatted price followed by pricePeriodStr.
        val subTitleText = if (svipCardInfo!!.subTitleIsPrice && !svipCardInfo!!.isFreeTrial) {
            val priceText = PayBizManager.formatPrice(
                svipCardInfo!!.itemId,
                svipCardInfo!!.subTitle,
                1f,
                svipCardInfo!!.code,
                svipCardInfo!!.isOfferPrice
            )
            priceText + svipCardInfo!!.pricePeriodStr
        } else {
            svipCardInfo!!.subTitle
        }
        svipCardSubTitleView?.text = SpannableStrUtil.formatBracketText(
            subTitleText,
            "#ffc703".toColorInt(),
            false,
            false,
            DisplayUtil.spToPx(svipCardSubTitleView!!.context, 12f)
        )
        // A free trial subtitle may wrap to two lines; a paid one stays on one line.
        if (!isFreeTrial) {
            svipCardSubTitleView?.maxLines = 1
        } else {
            svipCardSubTitleView?.maxLines = 2
        }

        val buyBtnText = if (svipCardInfo!!.btnTextIsPrice && !svipCardInfo!!.isFreeTrial) {
            val priceText = PayBizManager.formatPrice(
                svipCardInfo!!.itemId,
                svipCardInfo!!.btnText,
                1f,
                svipCardInfo!!.code,
                svipCardInfo!!.isOfferPrice
            )
            priceText + svipCardInfo!!.pricePeriodStr
        } else {
            svipCardInfo!!.btnText
        }
        svipCardBuyBtn?.text = buyBtnText

        // 活动限时
        val activityEndTime = svipCardInfo!!.activityEndTime()
        // Whole seconds left, truncated by integer division: 1999 ms left gives 1, and a past end
        // time gives zero or less.
        val countdownSeconds = (activityEndTime - System.currentTimeMillis()) / 1000
        // While the card still needs exposure and has time left, the countdown shows a fixed value
        // without ticking. After markExposed clears the flag and redraws, the else branch starts
        // the live countdown.
        if (svipCardInfo!!.needExpose && svipCardInfo!!.actLeftTime > 0) {
            svipCardCountdownView?.run {
                visibility = View.VISIBLE
                setCountdownText(countdownSeconds)
                cancelCountdown()
            }
        } else {
            // Example: needExpose is false and the end is 90 s away, so the countdown ticks from
            // 90 and reloads the page when it finishes.
            if (countdownSeconds > 0) {
                svipCardCountdownView?.run {
                    visibility = View.VISIBLE
                    setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                        override fun onFinished() {
                            viewModel.getRechargePage(bookId, chapterId, extData)
                        }
                    })
                    startCountdown(countdownSeconds)
                }
            } else {
                // 活动结束，重新拉取
                if (svipCardInfo!!.actLeftTime > 0) {
                    viewModel.getRechargePage(bookId, chapterId, extData)
                    svipCardCountdownView?.run {
                        visibility = View.GONE
                        cancelCountdown()
                    }
                } else {
                    svipCardCountdownView?.run {
                        visibility = View.GONE
                        cancelCountdown()
                    }
                }
            }
        }

        // The countdown takes precedence: the corner tip shows only when the countdown is hidden
        // and the tip text is not blank.
        if (svipCardCountdownView?.visibility != View.VISIBLE &&
            !svipCardInfo?.cornerMarkStr.isNullOrBlank()
        ) {
            svipCardTipView?.visible()
            svipCardTipView?.text = svipCardInfo!!.cornerMarkStr
        } else {
            svipCardTipView?.gone()
        }
    }

    /**
     * Does nothing before the first page is bound and leaves needRefreshOnResume true, so
     * bindRechargePage reports exposure once the page arrives.
     */
    fun refreshIfReady() {
        newShopInfo?.run {
            needRefreshOnResume = false
            reportVisibleExposure()
        }
    }

    private fun startPayment(
        payCodeServer: Int,
        payRequestItem: PayRequestItem,
        paymentTypeInfo: PaymentTypeInfo,
        rechargeExtParam: String
    ) {
        // 非 H5 支付方式且带有自定义数据时，保存本地 H5 充值请求
        if (!PayBizManager.isLocalRechargeCode(payCodeServer)) {
            if (!payRequestItem.payCustomData.isNullOrBlank()) {
                LiveEventBus.get<LocalH5RechargeRequestItem>("readPageSaveLocalH5RechargeRequestItem").post(
                    LocalH5RechargeRequestItem(
                        payCodeServer,
                        payRequestItem.payCustomData,
                        rechargeTarget,
                        rechargeExtParam,
                    )
                )
            }
        }

        // Runs for every purchase whether or not the H5 request was posted. The constant 0 and
        // "half" are passed through as given.
        PayBizManager.pay(
            requireActivity(),
            0,
            payCodeServer,
            payRequestItem,
            paymentTypeInfo,
            rechargeTarget,
            rechargeExtParam,
            "half",
            bookId,
        )
    }

    //region 交互
    private fun onPaymentTypeClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A click outside the adapter's range is ignored.
        val item = paymentListAdapter.getItem(position) ?: return
        // 记录当前选择，后续提交支付逻辑中使用
        paymentListAdapter.setSelectedPosition(position)
        selectedPaymentType = item
        // Rebuilds for the new method, then redraws the bundle and coin sections and reports
        // exposure for what is newly visible. The payment list itself is not rebuilt.
        rebuildDisplayLists()
        refreshBundleLayout()
        refreshCoinShopList()
        reportVisibleExposure()
    }

    private fun onCoinItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Reads from the adapter's display copy, so the code and ids are those of the selected
        // payment method.
        val item = coinShopAdapter.data.getOrNull(position) ?: return
        startPayment(
            payCodeServer = item.code,
            payRequestItem = PayRequestItem(
                id = item.id,
                itemId = item.itemId,
                shopItemId = item.shopItemId.toString(),
                price = item.price.toString(),
                realCurrency = "",
                costType = "0",
                paySource = newShopInfo?.paySource ?: "",
                payCustomData = item.payCustomData,
            ),
            paymentTypeInfo = selectedPaymentType,
            rechargeExtParam = ""
        )
    }

    private fun onCoinShopEntryClick(view: View) {
        // Opens the full recharge shop with the same source, book and target as this dialog.
        RechargeShopActivity.start(requireActivity(), pageSource, bookId, rechargeTarget = rechargeTarget)
    }

    private fun onDailyCoinsBundleClick(view: View) {
        // The bundle is carried in the button tag set by refreshDailyCoinsBundle.
        val item = view.tag as? CoinShopDailyCoinsBundleItem ?: return
        startPayment(
            payCodeServer = item.code,
            payRequestItem = PayRequestItem(
                id = item.id,
                itemId = item.itemId,
                shopItemId = item.shopItemId,
                price = item.price.toString(),
                realCurrency = "",
                costType = "0",
                paySource = newShopInfo?.paySource ?: "",
                payCustomData = item.payCustomData,
            ),
            paymentTypeInfo = selectedPaymentType,
            rechargeExtParam = ""
        )
    }

    override fun getLayoutResId(): Int = R.layout.fragment_dialog_read_page_recharge

    @SuppressLint("ClickableViewAccessibility")
    private fun showRulePopup(targetView: View, text: String?) {
        if (text.isNullOrBlank()) return
        val location = IntArray(2)
        targetView.getLocationInWindow(location)
        val isRtl = targetView.isConfigurationRtl()
        // The gap between the target's end edge and the screen edge becomes end-side padding, so
        // the popup content ends where the target ends. Example in LTR: screen 1080, target at x
        // 900 with width 60 gives 120 of right padding, so the content ends at 960.
        val containerMarginX = if (isRtl)
            location[0]
        else
            DisplayUtil.getScreenWidth(targetView.context) - location[0] - targetView.width
        val popWindowSvipCardView = LayoutInflater.from(targetView.context)
            .inflate(R.layout.pop_window_svip_card_view, null, false)
            .apply {
                setPadding(
                    if (isRtl) containerMarginX else 0,
                    0,
                    if (isRtl) 0 else containerMarginX,
                    0
                )
            }
        val popupWindow = PopupWindow(
            popWindowSvipCardView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popWindowSvipCardView.findViewById<TextView>(R.id.ruleView).run {
            this.text = text
            this.background =
                this.context.getDrawable(R.drawable.pop_window_svip_card_view_bg_bottom_right)
        }
        // Top and end gravity anchor the popup to the window's end edge; the y offset puts its top
        // edge one target height plus 5dp above the target's top.
        popupWindow.showAtLocation(
            targetView,
            Gravity.TOP or Gravity.END,
            0,
            location[1] - targetView.height - (5).dp
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                dismiss()
            }

            R.id.balanceRefreshIconView -> {
                // Reloading the page also refreshes the balances, since bindRechargePage rewrites
                // them.
                viewModel.getRechargePage(bookId, chapterId, extData)
            }

            R.id.svipCardBuyBtn -> {
                // No card (filtered out or never sent) makes the tap a no-op.
                val item = svipCardInfo ?: return
                startPayment(
                    payCodeServer = item.code,
                    payRequestItem = PayRequestItem(
                        id = item.id,
                        itemId = item.itemId,
                        shopItemId = item.shopItemId.toString(),
                        price = item.price.toString(),
                        realCurrency = "",
                        costType = "0",
                        paySource = newShopInfo?.paySource ?: "",
                        payCustomData = item.payCustomData,
                        isOfferPrice = item.isOfferPrice,
                    ),
                    paymentTypeInfo = selectedPaymentType,
                    rechargeExtParam = ""
                )
            }

            R.id.svipCardQuestionBtn -> {
                // showRulePopup also returns early on blank text.
                svipCardInfo?.ruleText?.let { showRulePopup(v, it) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume after the first bind reports visible exposure again. Before a page exists,
        // the flag stays set for bindRechargePage.
        needRefreshOnResume = true
        refreshIfReady()
    }

    /**
     * Declared here but initialized to true when the fragment is constructed, so it is set before
     * any lifecycle callback reads it.
     */
    private var needRefreshOnResume = true

    //endregion

    override fun onDestroyView() {
        // Unhooks the scroll listener, adapter listeners and countdown so none of them calls the
        // view model after the view is gone.
        coinShopRecyclerView?.removeOnScrollListener(coinShopScrollListener)
        coinShopAdapter.listener = null
        svipCardCountdownView?.cancelCountdown()
        bundleCardAdapter.setListener(null)
        super.onDestroyView()
    }

    /**
     * Created with the fragment. When scrolling stops on a visible list, it reports the cost keys
     * of on-screen items that still need exposure.
     */
    private val coinShopScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The elvis operator binds tighter than ==, so a missing list counts as GONE
                    // and nothing is reported.
                    if (coinShopRecyclerView?.visibility ?: View.GONE == View.VISIBLE) {
                        val exposePositions = RecycleViewHelper.getExposurePositions(
                            coinShopRecyclerView
                        )
                        val needExposeCostKeys = arrayListOf<String>()
                        exposePositions.forEach {
                            // Positions beyond the adapter data are skipped.
                            val item = coinShopAdapter.data.getOrNull(it) ?: return@forEach
                            if (item.needExpose) needExposeCostKeys.add(item.costKey)
                        }
                        if (needExposeCostKeys.isNotEmpty()) {
                            viewModel.exposeRechargeCoinItemList(needExposeCostKeys)
                        }
                    }
                }
            }
        }

    companion object {
        /**
         * Every parameter goes into the arguments bundle, which survives fragment recreation;
         * doOnViewCreated reads them back under the same keys.
         */
        fun newInstance(
            bookId: String,
            chapterId: String,
            channelId: String,
            rechargeTarget: Int,
            extData: HashMap<String, String>,
            pageSource: String,
            enableNightTheme: Boolean,
            readBookHalfScreenFlag: Boolean
        ): ReadPageRechargeDialogFragment {
            val fragment = ReadPageRechargeDialogFragment()
            fragment.arguments = Bundle().apply {
                putString("bookId", bookId)
                putString("chapterId", chapterId)
                putString("channelId", channelId)
                putInt("rechargeTarget", rechargeTarget)
                putSerializable("extData", extData)
                putString("pageSource", pageSource)
                putBoolean("enableNightTheme", enableNightTheme)
                putBoolean("readBookHalfScreenFlag", readBookHalfScreenFlag)
            }
            fragment.setCancelable(true)
            return fragment
        }
    }
}
