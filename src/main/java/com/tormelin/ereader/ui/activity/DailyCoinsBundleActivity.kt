/*
 * Hosts a daily coins bundle purchase screen: it loads a bundle page through
 * DailyCoinsBundleViewModel, renders a subscription card, a marquee, payment methods, purchasable
 * items, benefits and rules, and starts payment when an item's buy button is tapped. doOnCreated
 * binds views and adapters, observes the view model's LiveData, shows a progress dialog and
 * requests the page. handleViewResult dismisses the dialog and passes successful data to
 * renderPage. renderPage stores the page, picks the first payment type and has buildDisplayItems
 * derive filteredItemList from itemList and selectedPaymentType; choosing another payment type
 * repeats that derivation. A payment launched with request code 298765 makes onActivityResult
 * reload the whole page.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView

import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.RecyclerViewGTX
import com.tormelin.ereader.model.DailyCoinsBundleItem
import com.tormelin.ereader.model.DailyCoinsBundlePage
import com.tormelin.ereader.model.DailyCoinsBundleRaceInfo
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.DailyCoinsBundleBenefitListAdapter
import com.tormelin.ereader.ui.adapter.DailyCoinsBundleListAdapter
import com.tormelin.ereader.ui.adapter.DailyCoinsBundlePaymentListAdapter
import com.tormelin.ereader.ui.adapter.DailyCoinsBundleRulesAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.viewmodel.DailyCoinsBundleViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.web.HtmlFontCTagHandler
import com.tormelin.ereader.web.OnSpanClickListener
import com.gongwen.marqueen.MarqueeView

/**
 * Implements View.OnClickListener so the legal links and the more-payments button share one
 * handler, onClick.
 */
class DailyCoinsBundleActivity : BaseBizActivity(), View.OnClickListener {

    private lateinit var rulesRecyclerView: RecyclerView
    private lateinit var benefitRecyclerView: RecyclerView
    private lateinit var morePaymentButton: TextView
    private lateinit var paymentRecyclerView: RecyclerView
    private lateinit var paymentGroupView: ViewGroup
    private lateinit var freeCoinsTipView: TextView
    private lateinit var bundleRecyclerView: RecyclerViewGTX
    private lateinit var marqueeView: MarqueeView<LinearLayout, DailyCoinsBundleRaceInfo>
    private lateinit var notSubscribedHintView: TextView
    private lateinit var availableTimeValueView: TextView
    private lateinit var freeCoinsValueView: TextView
    private lateinit var coinsValueView: TextView
    private lateinit var hasSubscribedGroupView: Group
    private lateinit var cardTitleView: TextView

    private lateinit var rootView: View
    private lateinit var contentRootView: View
    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * itemList and paymentTypeList are replaced on every renderPage call. filteredItemList is a
     * single instance that is cleared and refilled, then handed to bundleAdapter.
     * selectedPaymentType starts unspecified until a page with payment types arrives.
     */
    private var itemList = arrayListOf<DailyCoinsBundleItem>()
    private var paymentTypeList = arrayListOf<PaymentTypeInfo>()
    private val filteredItemList = arrayListOf<DailyCoinsBundleItem>()
    private var selectedPaymentType = PaymentTypeInfo(isUnspecified = true)

    private val coinsViewModel: DailyCoinsBundleViewModel by lazy {
        getViewModel(DailyCoinsBundleViewModel::class.java)
    }

    /**
     * Starts as an empty page, so a purchase uses the latest rendered page's paySource only after
     * renderPage has run.
     */
    private var bundlePage = DailyCoinsBundlePage()

    private val bundleAdapter: DailyCoinsBundleListAdapter by lazy { DailyCoinsBundleListAdapter() }
    private val paymentAdapter: DailyCoinsBundlePaymentListAdapter by lazy { DailyCoinsBundlePaymentListAdapter() }
    private val benefitAdapter: DailyCoinsBundleBenefitListAdapter by lazy { DailyCoinsBundleBenefitListAdapter() }
    private val rulesAdapter by lazy { DailyCoinsBundleRulesAdapter() }

    private var fromSource: String = ""
    private var bookId: String = ""
    /**
     * Stays -1 when the launching intent carries no "rechargeTarget" extra; the value is forwarded
     * unchanged to PayBizManager.pay.
     */
    private var rechargeTarget: Int = -1

    override fun getLayoutResId() = R.layout.activity_daily_coins_bundle

    override fun initSystemBar() {
        mSystemBar.startImmersiveMode(navigationBarColor = Color.WHITE)
        mSystemBar.setStatusBarTextColorDark(false)
        mSystemBar.setNavigationBarTextColorDark(true)
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        fromSource = intent?.getStringExtra("from") ?: ""
        bookId = intent?.getStringExtra("bookId") ?: ""
        rechargeTarget = intent?.getIntExtra("rechargeTarget", -1) ?: -1

        rootView = findViewById(R.id.rootView)
        contentRootView = findViewById(R.id.contentRootView)
        // The screen is immersive (see initSystemBar), so the content root is padded by the top
        // and bottom safe insets to keep it clear of the system bars.
        rootView.doOnApplyWindowInsets { insets, _, _ ->
            val topSafeInsets = insets.getTopSafeInsets()
            val bottomSafeInsets = insets.getBottomSafeInsets()
            contentRootView.updatePadding(top = topSafeInsets.top, bottom = bottomSafeInsets.bottom)
        }
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
        }
        cardTitleView = findViewById(R.id.cardTitleView)
        hasSubscribedGroupView = findViewById(R.id.hasSubscribedGroupView)
        coinsValueView = findViewById(R.id.getCoinsValueView)
        freeCoinsValueView = findViewById(R.id.getFreeCoinsValueView)
        availableTimeValueView = findViewById(R.id.availableTimeValueView)
        notSubscribedHintView = findViewById(R.id.notSubscribedHintView)
        marqueeView = findViewById(R.id.marqueeView)
        bundleRecyclerView = findViewById(R.id.bundleRecyclerView)
        freeCoinsTipView = findViewById(R.id.freeCoinsTipView)
        paymentGroupView = findViewById(R.id.paymentGroupView)
        paymentRecyclerView = findViewById(R.id.paymentRecyclerView)
        morePaymentButton = findViewById(R.id.morePaymentBtn)
        morePaymentButton.setOnClickListener(this)
        benefitRecyclerView = findViewById(R.id.bundleBenefitRecyclerView)
        rulesRecyclerView = findViewById(R.id.rulesRecyclerView)

        bundleAdapter.setOnItemChildClickListener { _, view, position ->
            val item = bundleAdapter.getItem(position)
            if (item != null) {
                when (view.id) {
                    R.id.buyBtn -> {
                        ReportManager.reportEvent("ClickNewRechargeItem", hashMapOf(), 4)
                        // Uses request code 298765, the same code onActivityResult checks to
                        // reload the page after payment. The item's code was already rewritten for
                        // the selected payment type by buildDisplayItems, and the price is sent as
                        // a string.
                        PayBizManager.pay(
                            this, 298765, item.code, PayRequestItem(
                                item.id,
                                item.itemId,
                                item.shopItemId,
                                item.price.toString(),
                                "",
                                "0",
                                bundlePage.paySource,
                                item.payCustomData
                            ),
                            selectedPaymentType,
                            rechargeTarget = rechargeTarget,
                        )
                    }
                }
            }
        }
        bundleRecyclerView.adapter = bundleAdapter
        bundleRecyclerView.setHasFixedSize(true)
        // The position indexes the adapter's current data, either the first two payment types or
        // the full list. Both share the same prefix, so a given position means the same type
        // either way. Selecting a type rebuilds the item list and rebinds it.
        paymentAdapter.setOnItemClickListener { _, _, position ->
            val item = paymentAdapter.getItem(position)
            if (item != null) {
                paymentAdapter.selectedPosition = position
                selectedPaymentType = item
                buildDisplayItems()
                bundleAdapter.setNewData(filteredItemList)
            }
        }
        paymentRecyclerView.adapter = paymentAdapter
        paymentRecyclerView.setHasFixedSize(true)

        benefitRecyclerView.adapter = benefitAdapter
        benefitRecyclerView.setHasFixedSize(true)

        rulesRecyclerView.adapter = rulesAdapter

        val html = resources.getString(R.string.auto_renewal_content_hint)
        // The custom tag handler reports span clicks by type; only type 1 is handled, opening the
        // server-configured subscription management URL, and nothing happens when that URL is null
        // or blank.
        val spanned = Html.fromHtml(html, null, HtmlFontCTagHandler(object : OnSpanClickListener {
            override fun onSpanClick(v: View, type: Int) {
                when (type) {
                    1 -> {
                        val googlePlaySubscriptionManagerUrl =
                            ServerConfigManager.serverConfig
                                .googlePlaySubscriptionManagerUrl
                        if (!googlePlaySubscriptionManagerUrl.isNullOrBlank()) {
                            CDWebViewActivity.startFromContext(
                                this@DailyCoinsBundleActivity,
                                googlePlaySubscriptionManagerUrl
                            )
                        }
                    }
                }
            }
        }))
        val autoRenewalContentView = findViewById<TextView>(R.id.autoRenewalContentView)
        autoRenewalContentView.text = spanned
        autoRenewalContentView.isFocusable = false
        //设置点击超链接可以点击
        autoRenewalContentView.movementMethod = LinkMovementMethod.getInstance()

        // The three legal links are underlined by replacing the paint flags outright, and all
        // three route to onClick.
        findViewById<TextView>(R.id.termsOfServiceView).let {
            it.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            it.paint.isAntiAlias = true
            it.setOnClickListener(this)
        }
        findViewById<TextView>(R.id.privacyPolicyView).let {
            it.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            it.paint.isAntiAlias = true
            it.setOnClickListener(this)
        }
        findViewById<TextView>(R.id.autoRenewalAgreementView).let {
            it.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            it.paint.isAntiAlias = true
            it.setOnClickListener(this)
        }
        // With simplified Chinese (Chinese but not traditional) the auto-renewal title, content
        // and agreement link are hidden.
        if (CDConfigs.isChineseLanguage() && !CDConfigs.isTraditionalChinese()) {
            findViewById<View>(R.id.autoRenewalContentTitleView).isVisible = false
            findViewById<View>(R.id.autoRenewalContentView).isVisible = false
            findViewById<View>(R.id.autoRenewalAgreementView).isVisible = false
        }

        // The observer is registered before the request is made, and the dialog is shown before
        // it, so handleViewResult always finds progressDialog initialized.
        observeViewModel()

        progressDialog = SimpleProgressDialog(this)
        progressDialog.show()
        coinsViewModel.getDailyCoinsBundlePage("", "")
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Flipping is started again only when renderPage runs with a non-empty race list.
        if (marqueeView.isVisible) {
            marqueeView.stopFlipping()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any payment result, successful or not, refetches the page, and renderPage then resets
        // the payment selection to the first type.
        when(requestCode){
            298765 -> {
                coinsViewModel.getDailyCoinsBundlePage("", "")
            }
        }
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.termsOfServiceView -> {
                CDWebViewActivity.startFromContext(
                    this,
                    AppBizUtils.getTermsOfServiceUrl2()
                )
            }

            R.id.privacyPolicyView -> {
                CDWebViewActivity.startFromContext(this, AppBizUtils.getPrivacyPolicyUrl2())
            }

            R.id.autoRenewalAgreementView -> {
                CDWebViewActivity.startFromContext(
                    this,
                    AppBizUtils.getAutoRenewalAgreementUrl2()
                )
            }

            // Shows every payment type after only two were shown. selectedPosition is left as is,
            // which stays correct because the first two entries are unchanged.
            R.id.morePaymentBtn -> {
                paymentAdapter.setNewData(paymentTypeList)
                morePaymentButton.isVisible = false
            }
        }
    }

    override fun onDestroy() {
        rootView.removeOnApplyWindowInsetsListener()
        super.onDestroy()
        bundleRecyclerView.adapter = null
        rootView.removeOnApplyWindowInsetsListener()
    }

    /**
     * The dialog is dismissed for every result, Loading included. A Success with null data leaves
     * the screen as it was, and an Error shows a toast only when its message is not blank.
     */
    private fun handleViewResult(result: ViewResult<DailyCoinsBundlePage>) {
        progressDialog.dismiss()
        when (result) {
            is ViewResult.Success -> {
                result.data?.let {
                    renderPage(it)
                }
            }

            is ViewResult.Error -> {
                result.exception?.let {
                    val message = it.message
                    if (!message.isNullOrBlank()) {
                        ToastUtil.show2(this@DailyCoinsBundleActivity, message)
                    }
                }
            }

            is ViewResult.Loading -> {}
        }
    }

    private fun observeViewModel() {
        coinsViewModel.dailyCoinsBundlePageLiveData.observe(this) {
            handleViewResult(it)
        }
    }

    /**
     * Assigns bundlePage first so later purchases use this page's paySource. The payment and item
     * sections are computed before the visibility checks that depend on filteredItemList.
     */
    fun renderPage(dailyCoinsBundlePage: DailyCoinsBundlePage) {
        bundlePage = dailyCoinsBundlePage

        val bundleCardInfo = dailyCoinsBundlePage.bundleCardInfo
        if (!bundleCardInfo.title.isNullOrBlank()) {
            cardTitleView.text = bundleCardInfo.title
        }
        // A subscribed card shows coin values and the available time, with the time rendered at
        // base size 11sp and 16 passed to SpannableStrUtil.absoluteSizeNumbers; otherwise only the
        // not-subscribed hint is shown.
        if (bundleCardInfo.hasSubscribed) {
            notSubscribedHintView.isVisible = false
            hasSubscribedGroupView.isVisible = true
            coinsValueView.text = bundleCardInfo.coinsValue.toString()
            freeCoinsValueView.text = bundleCardInfo.freeCoinsValue.toString()
            availableTimeValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            availableTimeValueView.text =
                SpannableStrUtil.absoluteSizeNumbers(bundleCardInfo.availableTime, 16)
        } else {
            hasSubscribedGroupView.isVisible = false
            notSubscribedHintView.isVisible = true
            notSubscribedHintView.text = bundleCardInfo.notSubscribedHint
        }

        // A new marquee factory is built on every render, so a reload replaces the old race
        // entries instead of appending to them.
        if (!dailyCoinsBundlePage.raceInfoList.isNullOrEmpty()) {
            marqueeView.isVisible = true
            val marqueeFactory2 = DailyCoinsBundleMarqueeFactory(this)
            marqueeFactory2.setData(dailyCoinsBundlePage.raceInfoList)
            marqueeView.setMarqueeFactory(marqueeFactory2)
            marqueeView.startFlipping()
        } else {
            marqueeView.isVisible = false
            marqueeView.stopFlipping()
        }


        paymentTypeList = dailyCoinsBundlePage.paymentList
        itemList = dailyCoinsBundlePage.itemList

        // With no payment types, the items are shown unfiltered and keep their own codes, and
        // selectedPaymentType goes back to unspecified.
        if (paymentTypeList.isNullOrEmpty()) {
            paymentGroupView.isVisible = false
            selectedPaymentType = PaymentTypeInfo(isUnspecified = true)
            filteredItemList.clear()
            filteredItemList.addAll(itemList)
        } else {
            // A single payment type hides the selector, but it is still selected below and still
            // drives buildDisplayItems.
            if (paymentTypeList.size == 1) {
                paymentGroupView.isVisible = false
            } else {
                if (!paymentGroupView.isVisible) {
                    paymentGroupView.isVisible = true
                }
            }
            // For example, with 3 payment types the adapter gets entries 0 and 1 and the more
            // button appears; tapping it shows all 3. With 2 or fewer the full list is shown and
            // the button is hidden.
            if (paymentTypeList.size > 2) {
                paymentAdapter.setNewData(paymentTypeList.subList(0, 2))
                morePaymentButton.isVisible = true
            } else {
                paymentAdapter.setNewData(paymentTypeList)
                morePaymentButton.isVisible = false
            }
            // Each render resets the selection to the first payment type, discarding any earlier
            // user choice.
            paymentAdapter.selectedPosition = 0
            selectedPaymentType = paymentTypeList[0]
            buildDisplayItems()
        }
        bundleAdapter.setNewData(filteredItemList)

        if (!dailyCoinsBundlePage.freeCoinsTip.isNullOrBlank()) {
            freeCoinsTipView.isVisible = true
            freeCoinsTipView.text = dailyCoinsBundlePage.freeCoinsTip
        } else {
            freeCoinsTipView.isVisible = false
        }
        // The payment selector is hidden when every displayed item has an expire time. For
        // example, 2 items that both have one gives 2 == 2, which hides it. An empty
        // filteredItemList also gives 0 == 0 and hides it.
        if (filteredItemList.filter { !it.expireTime.isNullOrBlank() }.size == filteredItemList.size) {
            paymentGroupView.isVisible = false
        }

        benefitAdapter.setNewData(dailyCoinsBundlePage.benefitList)

        // The rules list is hidden when ruleList is null or empty and otherwise filled.
        if (dailyCoinsBundlePage.ruleList.isNullOrEmpty()) {
            rulesRecyclerView.isVisible = false
        } else {
            rulesRecyclerView.isVisible = true
            rulesAdapter.setNewData(dailyCoinsBundlePage.ruleList)
        }
    }

    /**
     * Rebuilds filteredItemList from itemList for selectedPaymentType, keeping the server's item
     * order.
     */
    private fun buildDisplayItems() {
        filteredItemList.clear()
        itemList.forEach { item ->
            // items with an expire time only take the selected payment code
            if (!item.expireTime.isNullOrBlank()) {
                // These items skip the minMoney check, so they appear for every payment type with
                // only their code replaced.
                filteredItemList.add(item.copy(code = selectedPaymentType.code))
            } else {
                // Items cheaper than the type's minMoney are dropped. For example, with minMoney
                // 5, an item priced 3 is left out and one priced 10 is kept.
                if (selectedPaymentType.minMoney <= item.price) {
                    // A kept item takes id, itemId and code from the first corresponding SKU whose
                    // code equals the selected type's code; with no match it keeps its own ids and
                    // takes only the selected code.
                    val match =
                        item.correspondingSkuItemList.find { it.code == selectedPaymentType.code }
                    val finalItem = if (match == null) {
                        item.copy(code = selectedPaymentType.code)
                    } else {
                        item.copy(
                            id = match.id,
                            itemId = match.itemId,
                            code = match.code
                        )
                    }
                    filteredItemList.add(finalItem)
                }
            }
        }
    }

    companion object {
        /**
         * Does nothing when activity is null; the intent carries sendId and rechargeTarget as
         * extras.
         */
        fun launch(activity: Activity?, sendId: String, rechargeTarget: Int) {
            if (activity == null) return
            val intent = Intent(activity, DailyCoinsBundleActivity::class.java)
            intent.putExtra("sendId", sendId)
            intent.putExtra("rechargeTarget", rechargeTarget)
            activity.startActivity(intent)
        }
    }
}
