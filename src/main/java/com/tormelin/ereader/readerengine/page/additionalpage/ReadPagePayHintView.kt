/*
 * Builds the pay wall shown after a locked chapter preview and turns the reader's taps into
 * LiveEventBus events or pay requests. bind stores the book info, the chapter info and the
 * chapter's ChapterPreviewPage, then decides which sections show: fixed-price offer, sneak-preview
 * link, coupon unlock, ad unlock, balance, main buy button, VIP banner, bulk-buy discounts,
 * payment methods, coin-shop rows, daily coins bundle, SVIP card and footer links. Purchases go
 * through handlePay or handleNdAction inherited from ReadPagePayHintBaseView. initView applies
 * night or day styling after inflation and again at the end of every bind. updateView refreshes
 * the countdowns and the auto bulk-buy checkbox, and onPageHide stops them; previewPage,
 * chapterInfo and bookInfo are lateinit, so bind must run before anything that reads them.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil3.Image
import coil3.asDrawable
import coil3.size.ViewSizeResolver
import coil3.target.Target
import com.google.android.flexbox.FlexboxLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.ads.AdManager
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
import com.tormelin.ereader.core.widget.VerticalImageSpan
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ChapterPreviewNewShopInfo
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.ChapterPreviewVipItemInfo
import com.tormelin.ereader.model.CoinShopDailyCoinsBundleItem
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.PaymentCorrespondingSkuItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.adapter.ReadPagePayHintBulkBuyAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.widget.RollingTextView
import com.tormelin.ereader.widget.ShimmerView
import com.tormelin.ereader.widget.setThrottleItemClickListener
import java.util.ArrayList
import java.util.HashMap

/**
 * The click handlers live in the companion object and take the view as a parameter, so they read
 * its state, such as previewPage, vipItemInfo, svipCardInfo and selectedPaymentInfo, through the
 * instance passed in. Listeners set in bind and its helpers capture this, and each bind replaces
 * them.
 */
class ReadPagePayHintView(
    context: Context,
) : ReadPagePayHintBaseView(context) {
    /**
     * Every view field from here down is assigned once in bindViews from read_page_pay_hint_view.
     * Many names do not match their layout ids: rollingRootView is vipRootView, coinShopRootView
     * is the refresh button, bulkBuySection is coinShopGroupView and balanceText is the second
     * coin-shop button. When tracing a view, go by the id it is bound to.
     */
    lateinit var rollingDescView: TextView
    lateinit var bottomHintText: TextView
    lateinit var bottomTipText: TextView
    lateinit var rollingRootView: View
    lateinit var priceRollingView: RollingTextView
    lateinit var originalPriceText: TextView
    lateinit var pricePeriodText: TextView
    lateinit var titleText: TextView
    lateinit var subTitleText: TextView
    lateinit var vipCountdownView: SimpleCountdownView
    lateinit var agreementTextView: TextView
    lateinit var helpRootView: View
    lateinit var helpTextView: TextView
    lateinit var helpIconView: ImageView
    lateinit var closeIconView2: ImageView
    lateinit var loadingShimmerView: ShimmerView
    lateinit var promoContainer: View
    lateinit var newbieSection: View
    lateinit var chargeTipSection: View
    lateinit var chargeClickView: View
    lateinit var buyButtonText: TextView
    lateinit var chargeTipView: TextView
    lateinit var accentText: TextView
    lateinit var chargeTip2View: TextView
    lateinit var coinShopBonusContainerView: View
    lateinit var coinShopBonusDividerView: View
    lateinit var coinShopBonusRootView: View
    lateinit var coinShopBonusIconView: ImageView
    lateinit var coinShopBonusView: TextView
    lateinit var coinShopOriginalPriceView: TextView
    lateinit var coinShopDiscountTextView: TextView
    lateinit var coinShopFooterView: View
    lateinit var coinShopSelectView: View
    lateinit var coinShopBadgeView: View
    lateinit var closeIconView: ImageView
    lateinit var coinShopCountView: TextView
    lateinit var balanceGroup: View
    lateinit var balanceHintText: TextView
    lateinit var balanceCoinText: TextView
    lateinit var balanceDivider: View
    lateinit var balanceGiftText: TextView
    lateinit var coinShopRootView: View
    lateinit var coinShopIconView: ImageView
    lateinit var adClickArea: View
    lateinit var watchAdIcon: ImageView
    lateinit var adFirstLineView: TextView
    lateinit var adSecondLineView: TextView
    lateinit var watchAdProgress: ReadPagePayHintWatchAdProgressView
    lateinit var watchAdTaskMaskView: View
    lateinit var watchAdTaskIconView: ImageView
    lateinit var watchAdTaskHintView: TextView
    lateinit var watchAdTaskSubGroupView: View
    lateinit var watchAdTaskNumView: TextView
    lateinit var watchAdTaskProgressView: FlexboxLayout
    lateinit var paymentGroupView: View
    lateinit var payment1View: View
    lateinit var payment2View: View
    lateinit var payment3View: View
    lateinit var payment1SelectView: ImageView
    lateinit var payment1IconView: ImageView
    lateinit var payment1BonusView: TextView
    lateinit var payment2SelectView: ImageView
    lateinit var payment2IconView: ImageView
    lateinit var payment2BonusView: TextView
    lateinit var payment3SelectView: ImageView
    lateinit var payment3IconView: ImageView
    lateinit var payment3BonusView: TextView
    lateinit var footLinkGroupView: View
    lateinit var footLink1Button: TextView
    lateinit var footLink2Button: TextView
    lateinit var footLink3Button: TextView
    lateinit var bulkBuySection: View
    lateinit var coinShop1Group: View
    lateinit var coinShop2Group: View
    lateinit var autoBulkBuyButton: ImageView
    lateinit var coinShop1ContentGroup: View
    lateinit var coinShop1TipText: TextView
    lateinit var coinShop1Button: TextView
    lateinit var coinShop2ContentGroup: View
    lateinit var coinShop2HotImage: ImageView
    lateinit var coinShop2TipText: TextView
    lateinit var balanceText: TextView
    lateinit var coinShop1CoinValueText: TextView
    lateinit var coinShop1ExtGroup: View
    lateinit var coinShop2CoinValueText: TextView
    lateinit var coinShop2ExtGroup: View
    lateinit var coinShop1ExtValueText: TextView
    lateinit var coinShop1ExtPercentText: TextView
    lateinit var coinShop2ExtValueText: TextView
    lateinit var coinShop2ExtPercentText: TextView
    lateinit var svipCardBackgroundGroup: View
    lateinit var svipCardBackgroundView: RoundCornerImageView
    lateinit var svipCardContentGroup: View
    lateinit var svipCardImageView: ImageView
    lateinit var svipCardMaskView: View
    lateinit var cornerMarkView: TextView
    lateinit var cornerMarkGroupView: View
    lateinit var activityCountdownView: SimpleCountdownView
    lateinit var countdownGroupView: View
    lateinit var svipButtonView: TextView
    lateinit var svipCardTitleText: TextView
    lateinit var svipCardSubTitleText: TextView
    lateinit var coinsBundleContainer: View
    lateinit var coinsTipText: TextView
    lateinit var dailyCoinsBundleMaskView: View
    lateinit var coinsAllGetText: TextView
    lateinit var coinsImmediateText: TextView
    lateinit var coinsDailyGetText: TextView
    lateinit var buyButtonText2: TextView
    lateinit var autoBuyNextChapterGroup: View
    lateinit var autoBuyNextChapterImage: ImageView
    lateinit var autoBuyNextChapterHintText: TextView
    lateinit var bulkBuyGroup: View
    lateinit var dividerBulkBuyView: View
    lateinit var bulkBuyHintText: TextView
    lateinit var bulkBuyRecycler: RecyclerView
    lateinit var autoBulkBuyGroup: View
    lateinit var autoBulkBuyCheckboxImage: ImageView
    lateinit var autoBulkBuyHintText: TextView

    /**
     * The four lateinit fields below are set by bind, except bulkBuyAdapter, which initBulkBuyList
     * creates. Reading any of them earlier throws UninitializedPropertyAccessException, which is
     * why initView checks ::previewPage.isInitialized and updateActivityCountdown checks
     * ::chapterInfo.isInitialized.
     */
    lateinit var previewPage: ChapterPreviewPage
    lateinit var chapterInfo: ReadPageChapterInfo
    lateinit var bookInfo: ReadPageBookInfo
    lateinit var bulkBuyAdapter: ReadPagePayHintBulkBuyAdapter
    /**
     * Copied from previewPage in bind; bindVipItemViews, refreshVipCountdown and
     * onSvipCardPayClick read its vipItem and return early when it is null.
     */
    var vipItemInfo: ChapterPreviewVipItemInfo? = null

    /**
     * Starts as an empty PaymentTypeInfo and is replaced by updatePaymentOptions with the entry at
     * bookInfo.choosePaymentIndex. buildShopItems filters items by its minMoney and code, and the
     * coin, bundle and SVIP pay calls pass it to handlePay.
     */
    var selectedPaymentInfo: PaymentTypeInfo = PaymentTypeInfo()
    /**
     * Both lists are only appended to, by buildShopItems (filtered) or updatePaymentOptions
     * (unfiltered). bindNewShopRows reads the first two coin items and updateDailyCoinsBundle
     * reads the first bundle.
     */
    var coinShopItems: ArrayList<CoinShopItem> = ArrayList<CoinShopItem>()
    var dailyCoinsBundleItems: ArrayList<CoinShopDailyCoinsBundleItem> = ArrayList<CoinShopDailyCoinsBundleItem>()

    /**
     * True while the payment-method slots are shown; bind and updatePaymentOptions set it together
     * with paymentGroupView's visibility.
     */
    @JvmField
    var hasPaymentOptions = false

    // 为 true 时批量购买列表的子项也算作可点击视图
    @JvmField
    var discountShown = false

    /**
     * Set to true in bind when the sneak-preview text gets its tinted, tappable link span.
     */
    @JvmField
    var isBulkBuySelected = false

    @JvmField
    val isPreviewOnly: Boolean = false

    /**
     * Per view instance: once the price roll has played, later binds of the same view show the
     * final price directly.
     */
    private var hasPlayedPriceAnimation: Boolean = false

    /**
     * Set by onReset; nothing shown here reads it.
     */
    var onUnlockChapterSuccess = false

    /**
     * Fixed at construction from UserManager's current user. It is false when there is no user or
     * the user's flag is false.
     */
    val isCoinShopUser: Boolean


    /**
     * isCoinShopUser is assigned before bindViews, which inflates the layout and runs initView, so
     * the views exist before any bind.
     */
    init {
        val user = UserManager.getUser()
        isCoinShopUser = user?.isCoinShopUser ?: false
        bindViews(context)
    }

    /**
     * Shows the rule text in a popup dropped below targetView, padded so that its content lines up
     * with the anchor's end edge. A null or blank rule shows nothing. The popup is created
     * focusable and is not stored in a field, so nothing in this view dismisses it later.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun showRulePopupWindow(
        targetView: View,
        rule: String?,
    ) {
        if (rule.isNullOrBlank()) {
            return
        }
        val location = IntArray(2)
        targetView.getLocationInWindow(location)
        val isRtl = targetView.isConfigurationRtl()

        // 让弹窗内容与targetView的结束边对齐
        val edgeOffset = if (isRtl) {
            location[0]
        } else {
            DisplayUtil.getScreenWidth(targetView.context) - location[0] - targetView.width
        }

        val tipViewRoot = LayoutInflater.from(targetView.context)
            .inflate(R.layout.pop_window_svip_card_view, null, false)
        tipViewRoot.setPadding(
            if (isRtl) edgeOffset else 0,
            0,
            if (isRtl) 0 else edgeOffset,
            0,
        )
        val popupWindow = PopupWindow(
            tipViewRoot,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true,
        )
        // The text is set before showAsDropDown, so the popup measures with the rule in place.
        tipViewRoot.findViewById<TextView>(R.id.ruleView).text = rule
        popupWindow.showAsDropDown(targetView)
    }

    /**
     * Binds one of the three payment slots. position is both the slot index and the value stored
     * in bookInfo.choosePaymentIndex. A null entry hides the slot and clears its radio and icon,
     * so with two methods the third slot stays hidden.
     */
    private fun setupSinglePayment(
        position: Int, paymentRootView: View, paymentSelectView: ImageView, paymentIconView: ImageView,
        paymentBonusView: TextView, paymentInfo: PaymentTypeInfo?,
    ) {
        if (paymentInfo == null) {
            paymentRootView.visibility = View.GONE
            paymentSelectView.isSelected = false
            paymentIconView.setImageDrawable(null)
            return
        }

        paymentRootView.visibility = View.VISIBLE
        // Taps go through the companion's onPaymentItemClick, so the analytics click tracking runs
        // after the selection changes.
        paymentRootView.setOnClickListener {
            onPaymentItemClick(this, position, it)
        }
        // The radio state is read from the stored index rather than from the views, so a later
        // bind restores it after choosePayment.
        paymentSelectView.isSelected = bookInfo.choosePaymentIndex == position
        // 支付奖励提示
        if (paymentInfo.tip.isNullOrBlank()) {
            paymentBonusView.visibility = View.GONE
        } else {
            paymentBonusView.visibility = View.VISIBLE
            paymentBonusView.text = paymentInfo.tip
        }

        paymentIconView.tag = paymentInfo.imgUrl
        var imgWidth = 0
        var imgHeight = 0

        // 图片链接的size参数格式为 宽|高
        try {
            val sizeParam = Uri.parse(paymentInfo.imgUrl).getQueryParameter("size")
            if (!sizeParam.isNullOrBlank()) {
                val size = sizeParam.split("|")
                imgWidth = size[0].toInt()
                imgHeight = size[1].toInt()
            } else {
                imgHeight = 0
                imgWidth = 0
            }
        } catch (e: Exception) {
            imgHeight = 0
        }

        // The layout params are changed in place without setLayoutParams. For example, size=60|30
        // with a height of 24 px gives a width of 60 * (24 / 30) = 48 px. With no usable size the
        // icon becomes a 24 x 24 square.
        paymentIconView.layoutParams.apply {
            if (imgWidth > 0 && imgHeight > 0) {
                width = (imgWidth * (height * 1.0f / imgHeight)).toInt()
            } else {
                width = height
            }
        }

        paymentIconView.loadImage(paymentInfo.imgUrl)
    }

    /**
     * Builds the SVIP card from svipCardInfo, which buildShopItems or updatePaymentOptions fill
     * first; null hides the whole card group. Free-trial cards pass 88 to
     * DisplayUtil.dpToPxWithDesignWidth against 360 and allow a two-line subtitle. Chargeable
     * cards pass 75 and allow one line. A running activity countdown takes the place of the corner
     * mark.
     */
    private fun setupSvipCardView() {
        val svipCardInfo = this.svipCardInfo
        if (svipCardInfo == null) {
            svipCardBackgroundGroup.gone()
            return
        }
        svipCardBackgroundGroup.visible()
        val isFreeTrial = svipCardInfo.isFreeTrial
        svipCardBackgroundGroup.layoutParams.apply {
            // 背景样式设置
            if (!isFreeTrial) {
                height = DisplayUtil.dpToPxWithDesignWidth(svipCardBackgroundGroup.context, 360, 75f)
                svipCardBackgroundView.setImageDrawable(svipCardBackgroundView.context.getDrawable(R.drawable.svip_card_view_chargeable_bg))
            } else {
                height = DisplayUtil.dpToPxWithDesignWidth(svipCardBackgroundGroup.context, 360, 88f)
                svipCardBackgroundView.setImageDrawable(svipCardBackgroundView.context.getDrawable(R.drawable.svip_card_view_free_bg))
            }
        }.let { svipCardBackgroundGroup.layoutParams = it }
        svipCardTitleText.text = svipCardInfo.title

        // When subTitleIsPrice is set, the subtitle is treated as a price:
        // PayBizManager.formatPrice formats it with the item id, originalPriceRatio and payment
        // code, and pricePeriodStr is appended. Otherwise the raw subtitle is used. Either result
        // goes through SpannableStrUtil.formatBracketText with an accent colour and a 12sp size.
        val svipContent =
            if (svipCardInfo.subTitleIsPrice) PayBizManager.formatPrice(svipCardInfo.itemId, svipCardInfo.subTitle, svipCardInfo.originalPriceRatio, svipCardInfo.code) + svipCardInfo.pricePeriodStr else svipCardInfo.subTitle
        svipCardSubTitleText.text = SpannableStrUtil.formatBracketText(svipContent, Color.parseColor("#ffc703"), false, false, DisplayUtil.spToPx(svipCardSubTitleText.context, 12f))
        if (!isFreeTrial) {
            svipCardSubTitleText.maxLines = 1
        } else {
            svipCardSubTitleText.maxLines = 2
        }

        // 倒计时时间
        svipCardInfo.realActivityLeftTime().takeIf { it > 0 }?.let { target ->
            activityCountdownView.visible()
            activityCountdownView.setCountdownText(target)
        } ?: kotlin.run {
            activityCountdownView.visibility = View.GONE
        }
        // This reads the visibility just decided above. A visible countdown therefore always hides
        // the corner mark, even when cornerMarkStr is set.
        if (activityCountdownView.visibility != View.VISIBLE && !svipCardInfo.cornerMarkStr.isNullOrBlank()) {
            // 角标文案展示
            cornerMarkView.visible()
            cornerMarkView.text = svipCardInfo.cornerMarkStr
        } else {
            cornerMarkView.gone()
        }

        // 按钮文案
        val buyActionStr = if (svipCardInfo.btnTextIsPrice && !isFreeTrial) {
            svipCardInfo.localPrice
        } else {
            svipCardInfo.btnText
        }
        svipButtonView.text = buyActionStr
        svipButtonView.throttleClick({ onSvipBuyClick(this, it) })

        // 规则点击
        svipCardImageView.throttleClick({ onSvipRuleClick(this, it) })
        // The two mask groups are night-mode backdrops. Each is shown only when night mode is on
        // and its own badge is visible. initView does not touch them, so they follow a theme
        // change only on the next setupSvipCardView.
        if (cornerMarkView.visibility == View.VISIBLE && mReadBookControl.isNightMode) {
            cornerMarkGroupView.visible()
        } else {
            cornerMarkGroupView.gone()
        }

        if (activityCountdownView.visibility == View.VISIBLE && mReadBookControl.isNightMode) {
            countdownGroupView.visible()
        } else {
            countdownGroupView.gone()
        }
    }

    /**
     * 初始化视图层级与绑定控件。
     *
     * 功能：
     * ● 关联页面布局
     * ● 绑定页面控件
     * ● 为原价添加删除线
     * ● 调用视图初始化逻辑
     */
    private fun bindViews(context: Context) {
        // Inflating with this as the root attaches the layout to the view, so the findViewById
        // calls below search it.
        LayoutInflater.from(context).inflate(R.layout.read_page_pay_hint_view, this)
        rollingDescView = findViewById(R.id.supportAuthorHintView)
        bottomHintText = findViewById(R.id.unlockHintView)
        bottomTipText = findViewById(R.id.unlockChapterByCouponBtn)
        rollingRootView = findViewById(R.id.vipRootView)
        priceRollingView = findViewById(R.id.vipPriceView)
        originalPriceText = findViewById(R.id.vipOriPriceView)
        pricePeriodText = findViewById(R.id.vipPeriodView)
        titleText = findViewById(R.id.vipTitleView)
        subTitleText = findViewById(R.id.vipSubTitleView)
        // setAutoRelease(true) is set only on the VIP countdown. The SVIP activity countdown is
        // stopped through cancelCountdown in onPageHide.
        vipCountdownView = findViewById<SimpleCountdownView>(R.id.vipCountdownView).also {
            it!!.setAutoRelease(true)
        }
        agreementTextView = findViewById(R.id.vipMarkView)
        helpRootView = findViewById(R.id.vipSpecialCornerGroupView)
        helpTextView = findViewById(R.id.vipSpecialCornerDescView)
        helpIconView = findViewById(R.id.vipSpecialCornerIcon1View)
        closeIconView2 = findViewById(R.id.vipSpecialCornerIcon2View)
        loadingShimmerView = findViewById(R.id.vipShimmerView)
        promoContainer = findViewById(R.id.vipNightMaskView)
        newbieSection = findViewById(R.id.payBtnGroupView)
        chargeTipSection = findViewById(R.id.payOptionsGroupView)
        chargeClickView = findViewById(R.id.placeholderWhenMoneyEnoughAndNoBulkBuyView)
        buyButtonText = findViewById(R.id.payBtn)
        chargeTipView = findViewById(R.id.payBtnTipView)
        accentText = findViewById(R.id.payOptionsBtn)
        chargeTip2View = findViewById(R.id.payOptionsBtnTipView)
        coinShopBonusContainerView = findViewById(R.id.fixedPriceGroupView)
        coinShopBonusDividerView = findViewById(R.id.fixedPriceContentView)
        coinShopBonusRootView = findViewById(R.id.fixedPriceMaskView)
        coinShopBonusIconView = findViewById(R.id.fixedPriceIconView)
        coinShopBonusView = findViewById(R.id.fixedPriceHintView)
        coinShopOriginalPriceView = findViewById(R.id.fixedPriceCoinView)
        coinShopDiscountTextView = findViewById(R.id.fixedPriceOriCoinView)
        coinShopFooterView = findViewById(R.id.sneakPreviewGroupView)
        coinShopSelectView = findViewById(R.id.sneakPreviewContentView)
        coinShopBadgeView = findViewById(R.id.sneakPreviewMaskView)
        closeIconView = findViewById(R.id.sneakPreviewIconView)
        coinShopCountView = findViewById(R.id.sneakPreviewHintView)
        balanceGroup = findViewById(R.id.balanceGroupView)
        balanceHintText = findViewById(R.id.balanceHintView)
        balanceCoinText = findViewById(R.id.coinView)
        balanceDivider = findViewById(R.id.balanceDividerView)
        balanceGiftText = findViewById(R.id.giftView)
        coinShopRootView = findViewById(R.id.refreshBtn)
        coinShopIconView = findViewById(R.id.refreshIconView)
        adClickArea = findViewById(R.id.watchVideoAdBtn)
        watchAdIcon = findViewById(R.id.watchVideoAdIconView)
        adFirstLineView = findViewById(R.id.watchVideoAdHintView)
        adSecondLineView = findViewById(R.id.watchVideoAdRemainingDaysView)
        watchAdProgress = findViewById(R.id.watchAdTaskBtn)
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
        footLink1Button = findViewById(R.id.footLink1Btn)
        footLink2Button = findViewById(R.id.footLink2Btn)
        footLink3Button = findViewById(R.id.footLink3Btn)
        bulkBuySection = findViewById(R.id.coinShopGroupView)
        coinShop1Group = findViewById(R.id.coinShop1GroupView)
        coinShop2Group = findViewById(R.id.coinShop2GroupView)
        autoBulkBuyButton = findViewById(R.id.coinShopGotoBtn)
        coinShop1ContentGroup = findViewById(R.id.coinShop1ContentGroupView)
        coinShop1TipText = findViewById(R.id.coinShop1TipView)
        coinShop1Button = findViewById(R.id.coinShop1Btn)
        coinShop2ContentGroup = findViewById(R.id.coinShop2ContentGroupView)
        coinShop2HotImage = findViewById(R.id.coinShop2HotView)
        coinShop2TipText = findViewById(R.id.coinShop2TipView)
        balanceText = findViewById(R.id.coinShop2Btn)
        coinShop1CoinValueText = findViewById(R.id.coinShop1CoinValueView)
        coinShop1ExtGroup = findViewById(R.id.coinShop1ExtGroupView)
        coinShop2CoinValueText = findViewById(R.id.coinShop2CoinValueView)
        coinShop2ExtGroup = findViewById(R.id.coinShop2ExtGroupView)
        coinShop1ExtValueText = findViewById(R.id.coinShop1ExtValueView)
        coinShop1ExtPercentText = findViewById(R.id.coinShop1ExtPercentView)
        coinShop2ExtValueText = findViewById(R.id.coinShop2ExtValueView)
        coinShop2ExtPercentText = findViewById(R.id.coinShop2ExtPercentView)
        svipCardBackgroundGroup = findViewById(R.id.svipCardGroupView)
        svipCardBackgroundView = findViewById(R.id.svipCardBackgroundView)
        svipCardContentGroup = findViewById(R.id.svipCardContentGroupView)
        svipCardImageView = findViewById(R.id.svipCardQuestionBtn)
        svipCardMaskView = findViewById(R.id.svipCardMaskView)
        cornerMarkView = findViewById(R.id.svipCardTipView)
        cornerMarkGroupView = findViewById(R.id.svipCardTipMaskView)
        activityCountdownView = findViewById(R.id.svipCardCountdownView)
        countdownGroupView = findViewById(R.id.svipCardCountdownMaskView)
        svipButtonView = findViewById(R.id.svipCardBuyBtn)
        svipCardTitleText = findViewById(R.id.svipCardTitleView)
        svipCardSubTitleText = findViewById(R.id.svipCardSubTitleView)
        coinsBundleContainer = findViewById(R.id.dailyCoinsBundleGroupView)
        coinsTipText = findViewById(R.id.dailyCoinsBundleCornerView)
        dailyCoinsBundleMaskView = findViewById(R.id.dailyCoinsBundleMaskView)
        coinsAllGetText = findViewById(R.id.dailyCoinsBundleCoinValueView)
        coinsImmediateText = findViewById(R.id.dailyCoinsBundleHint1View)
        coinsDailyGetText = findViewById(R.id.dailyCoinsBundleHint2View)
        buyButtonText2 = findViewById(R.id.dailyCoinsBundleBuyBtn)
        autoBuyNextChapterGroup = findViewById(R.id.autoBuyNextChapterGroupView)
        autoBuyNextChapterImage = findViewById(R.id.autoBuyNextChapterView)
        autoBuyNextChapterHintText = findViewById(R.id.autoBuyNextChapterHintView)
        bulkBuyGroup = findViewById(R.id.bulkBuyGroupView)
        dividerBulkBuyView = findViewById(R.id.dividerBulkBuyView)
        bulkBuyHintText = findViewById(R.id.bulkBuyHintView)
        bulkBuyRecycler = findViewById(R.id.bulkBuyRecyclerView)
        autoBulkBuyGroup = findViewById(R.id.autoBulkBuyGroupView)
        autoBulkBuyCheckboxImage = findViewById(R.id.autoBulkBuyCheckboxView)
        autoBulkBuyHintText = findViewById(R.id.autoBulkBuyHintView)
        // 原价显示删除线
        originalPriceText!!.apply {
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        // At this point no bind has run, so initView must cope with unset lateinit data fields.
        // Its previewPage check exists for this first call.
        initView()
    }

    /**
     * 选中指定支付方式。
     *
     * 功能：
     * ● 更新支付方式选中态
     * ● 记录当前支付方式索引
     * ● 触发页面重新渲染
     */
    private fun choosePayment(position:Int){
        // Tapping the slot that is already selected returns early and posts no reload. A position
        // outside 0..2 changes no radio but still stores the index and posts the event.
        if(position == 0 && payment1SelectView!!.isSelected){return}
        if(position == 1 && payment2SelectView!!.isSelected){return}
        if(position == 2 && payment3SelectView!!.isSelected){return}
        when(position){
            0 -> {
                payment1SelectView!!.isSelected = true
                payment2SelectView!!.isSelected = false
                payment3SelectView!!.isSelected = false
            }
            1 -> {
                payment1SelectView!!.isSelected = false
                payment2SelectView!!.isSelected = true
                payment3SelectView!!.isSelected = false
            }
            2 -> {
                payment1SelectView!!.isSelected = false
                payment2SelectView!!.isSelected = false
                payment3SelectView!!.isSelected = true
            }
        }
        // The stored index is what the next bind reads through updatePaymentOptions and
        // setupSinglePayment. readPageReloadData is posted so that listeners can reload the page
        // with the new payment method.
        bookInfo!!.apply {
            choosePaymentIndex = position
        }
        LiveEventBus.get<Any>("readPageReloadData").post(Unit)
    }

    /**
     * 处理购买点击事件。
     *
     * 功能：
     * ● 读取点击按钮标签
     * ● 按是否定价购买调用支付入口
     */
    private fun onBuyClick(it: View) {
        // Footer link buttons carry their linkUrl in tag. On fixed-price pages handleNdAction also
        // receives 101. A null or non-string tag throws in the cast and the exception is only
        // printed, so that tap does nothing.
        try {
            val num = it.tag as String
            if (previewPage!!.isFixedPriceBuy) {
                handleNdAction(num, 101)
            } else {
                handleNdAction(num)
            }
        } catch (th: Exception) {
            th.printStackTrace()
        }

    }

    /**
     * The card shown by setupSvipCardView and used by the SVIP buy, rule and countdown handlers.
     * buildShopItems clears it before deciding, and updatePaymentOptions may set it straight from
     * newShopInfo.
     */
    var svipCardInfo: SVIPCardInfo? = null

    /**
     * 构建金币商店数据集合。
     *
     * 功能：
     * ● 追加满足当前支付方式最低金额的金币包与套餐数据
     * ● 携带当前支付方式信息
     * ● 生成对应的 SVIP 卡信息
     */
    private fun buildShopItems() {
        // Appends the shop items that the selected payment method can pay for, and does nothing
        // when newShopInfo is null. An item is skipped when selectedPaymentInfo.minMoney is above
        // its price: minMoney 5 drops a 4.99 item and keeps a 5 item. Existing list entries are
        // kept, so the lists only grow here.
        previewPage!!.previewInfo.newShopInfo?.apply {
            for (item in coinItemList) {
                if (selectedPaymentInfo!!.minMoney > item.price) {
                    continue
                }
                // Each kept item is matched to the SKU variant whose code equals the payment's
                // code. With a match, copyFromPaymentCorrespondingSkuItem takes the variant's
                // data. Without one, the item keeps its own ids and only its code changes to the
                // payment's code.
                var mid: PaymentCorrespondingSkuItem? = null
                for (item2 in item.correspondingSkuItemList) {
                    if (item2.code == selectedPaymentInfo!!.code) {
                        mid = item2
                        break
                    }
                }
                var temp = if (mid == null) {
                    item.copy(
                        code = selectedPaymentInfo!!.code
                    )
                } else {
                    item.copyFromPaymentCorrespondingSkuItem(mid)
                }
                coinShopItems.add(temp)
            }
            for (item in dailyCoinsBundleList) {
                if (selectedPaymentInfo!!.minMoney > item.price) {
                    continue
                }
                var mid: PaymentCorrespondingSkuItem? = null
                for (item2 in item.correspondingSkuItemList) {
                    if (item2.code == selectedPaymentInfo!!.code) {
                        mid = item2
                        break
                    }
                }
                var temp = if (mid == null) {
                    item.copy(
                        code = selectedPaymentInfo!!.code
                    )
                } else {
                    // Daily bundles copy just id, itemId and code from the matched variant, unlike
                    // coin items and the SVIP item, which use copyFromPaymentCorrespondingSkuItem.
                    item.copy(
                        id = mid.id,
                        itemId = mid.itemId,
                        code = mid.code
                    )
                }
                dailyCoinsBundleItems.add(temp)
            }
            // Cleared first, so the card stays null when there is no svipItem or its price is
            // below minMoney, and setupSvipCardView then hides it.
            svipCardInfo = null
            if (svipItem != null && selectedPaymentInfo!!.minMoney <= svipItem!!.price) {
                var mid: PaymentCorrespondingSkuItem? = null
                for (item2 in svipItem!!.correspondingSkuItemList) {
                    if (item2.code == selectedPaymentInfo!!.code) {
                        mid = item2
                        break
                    }
                }
                svipCardInfo = if (mid == null) {
                    svipItem!!.copy(
                        code = selectedPaymentInfo!!.code
                    )
                } else {
                    svipItem!!.copyFromPaymentCorrespondingSkuItem(mid)
                }
            }
        }
    }

    /**
     * 按角标与倒计时的可见性更新其背景
     */
    fun updateCoinShopBackground() {
        // Despite the name, this styles the VIP banner's corner mark and its countdown badge. Both
        // visible use the style_2 corner and the dark style_4 countdown. Only one visible gets its
        // style_1 background. When neither is visible, nothing changes.
        if (agreementTextView.isVisible && vipCountdownView.isVisible) {
            agreementTextView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_2)
            vipCountdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_4)
        }else if (agreementTextView.isVisible && vipCountdownView.isGone){
            agreementTextView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_bg_style_1)
        }else if (agreementTextView.isGone && vipCountdownView.isVisible){
            vipCountdownView.setBackgroundResource(R.drawable.recharge_shop_coin_list_item_corner_dark_bg_style_1)
        }
    }


    // ==================== VIP相关方法 ====================

    /**
     * 绑定VIP视图
     */
    fun bindVipItemViews() {
        // Fills the VIP banner from vipItemInfo.vipItem. It returns without touching any view when
        // either is null, so bind hides rollingRootView itself in that case. Tapping the banner
        // always goes to onSvipCardPayClick.
        val vipInfo = vipItemInfo ?: return
        val vipItem = vipInfo.vipItem ?: return

        //SVIP 购买Banner
        rollingRootView.throttleClick({ onSvipCardPayClick(this, it) })

        val price = vipItem.localPrice
        // A blank originalPrice drives everything below. It chooses between the rolling and the
        // plain price, shows or hides the struck-through original price, and decides whether
        // localizedSubTitle is used.
        val originalPrice = if (vipItem.originalTitle.isNullOrBlank()) {
            ""
        } else {
            vipItem.localOriginalPrice
        }
        //图1
        if (!originalPrice.isNullOrBlank()) {
            // 未播放过动画且金额动画间隔允许时执行滚动动效
            if (!hasPlayedPriceAnimation && AppBizDataManager.canShowAmountAnimation()) {
                // The flag is set before the roll starts, so a bind that repeats during the
                // animation does not start it again. The digits roll from originalPrice to price.
                // startScroll is posted so it runs after the current bind returns, and the shimmer
                // starts only in onScrollEnd.
                hasPlayedPriceAnimation = true
                priceRollingView.setScrollNumbers(originalPrice, price)

                priceRollingView.setScrollEndCallBack(object : RollingTextView.NumberScrollListener {
                    override fun onScrollEnd() {
                        loadingShimmerView.visible()
                        // 图1的闪烁
                        loadingShimmerView.setShimmerImage(com.tormelin.app.ereader.R.drawable.recharge_item_shimmer)
                        loadingShimmerView.startAnimation()
                    }
                })
                priceRollingView.post {
                    priceRollingView.startScroll(true)
                }
            } else {
                // 非普通用户或已播放过动画：直接显示新数字
                priceRollingView.setText(price)
                // Clearing the listener stops a callback left by an earlier bind from starting the
                // shimmer over a plain price.
                priceRollingView.setScrollEndCallBack(null)
            }
            originalPriceText.visible()
            originalPriceText.text = originalPrice
        } else {
            priceRollingView.setText(price)
            priceRollingView.setScrollEndCallBack(null)
            originalPriceText.gone()
        }

        //图2
        pricePeriodText.text = vipItem.pricePeriodStr
        if (vipItem.title.isNullOrBlank()) {
            titleText.gone()
        } else {
            titleText.visible()
            titleText.text = vipItem.title
        }

        if (vipItem.subTitle.isNullOrBlank()) {
            subTitleText.gone()
        } else {
            subTitleText.visible()
            if (originalPrice.isNullOrBlank() || vipItem.localizedSubTitle.isNullOrBlank()) {
                subTitleText.text = vipItem.subTitle
            } else {
                // localizedSubTitle is a format pattern that receives originalPrice; a pattern
                // with one %s and an original price of 9.99 yields the pattern with 9.99 in place.
                // If the pattern is malformed, the exception is printed and the plain subTitle is
                // shown.
                subTitleText.text = try {
                    String.format(vipItem.localizedSubTitle.orEmpty(), originalPrice)
                } catch (e: Exception) {
                    e.printStackTrace()
                    vipItem.subTitle
                }
            }
        }

        //图3
        if (null != vipItem.thirdSeal) {
            val thirdSeal = vipItem.thirdSeal
            helpRootView.visible()
            agreementTextView.gone()
            vipCountdownView.gone()
            vipCountdownView.cancelCountdown()

            helpTextView.text = thirdSeal.thirdSealText

            val iconList = thirdSeal.thirdSealIconList
            //图标1
            val url0 = iconList.getOrNull(0)
            if (!url0.isNullOrBlank()) {
                helpIconView.visible()

                // The icons load asynchronously through a coil Target, and only onSuccess is
                // handled, so a failed load leaves the view's current drawable. A missing URL
                // hides the icon and clears its drawable, so an icon from an earlier bind does not
                // linger.
                CDImageLoader.enqueue(helpIconView.context, url0, target = object : Target {
                    override fun onSuccess(result: Image) {
                        try {
                            helpIconView.setImageDrawable(
                                result.asDrawable(helpIconView.context.resources)
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                })
            } else {
                helpIconView.gone()
                helpIconView.setImageDrawable(null)
            }
            //图标2
            val url1 = iconList.getOrNull(1)
            if (!url1.isNullOrBlank()) {
                closeIconView2.visible()
                CDImageLoader.enqueue(closeIconView2.context, url1, target = object : Target {
                    override fun onSuccess(result: Image) {
                        try {
                            closeIconView2.setImageDrawable(
                                result.asDrawable(closeIconView2.context.resources)
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                closeIconView2.gone()
                closeIconView2.setImageDrawable(null)
            }
        } else {
            helpRootView.gone()
            helpIconView.setImageDrawable(null)
            closeIconView2.setImageDrawable(null)
            if (vipItem.cornerMarkStr.isNullOrBlank()) {
                agreementTextView.gone()
            } else {
                agreementTextView.visible()
                agreementTextView.text = vipItem.cornerMarkStr
            }

            // The countdown is only written as static text and cancelled here.
            // refreshVipCountdown, run from updateView, decides whether it ticks.
            if (vipItem.actLeftTime > 0) {
                vipCountdownView.visible()
                vipCountdownView.setCountdownText(vipItem.actLeftTime)
                vipCountdownView.cancelCountdown()
            } else {
                vipCountdownView.gone()
                vipCountdownView.cancelCountdown()
            }

            updateCoinShopBackground()
        }
    }

    /**
     * 刷新VIP倒计时
     */
    fun refreshVipCountdown() {
        // Runs from updateView and does nothing unless the VIP banner is visible and has an item.
        // With needExpose and a positive actLeftTime, the countdown shows frozen text. Otherwise a
        // positive realActivityLeftTime() starts a ticking countdown on the next frame through
        // bindVipCountdown.
        if (rollingRootView.visibility != View.VISIBLE || vipItemInfo == null) {
            return
        }

        val vipItem = vipItemInfo?.vipItem ?: return

        if (vipItem.needExpose) {
            if (vipItem.actLeftTime > 0) {
                vipCountdownView.visibility = View.VISIBLE
                vipCountdownView.setCountdownText(vipItem.actLeftTime)
                vipCountdownView.cancelCountdown()
            } else {
                val leftTime = vipItem.realActivityLeftTime()
                if (leftTime > 0) {
                    vipCountdownView.visibility = View.VISIBLE
                    vipCountdownView.post {
                        bindVipCountdown(this, leftTime)
                    }
                } else {
                    vipCountdownView.visibility = View.GONE
                    vipCountdownView.cancelCountdown()
                }
            }

            updateCoinShopBackground()

        } else {
            val leftTime = vipItem.realActivityLeftTime()
            if (leftTime > 0) {
                vipCountdownView.visibility = View.VISIBLE
                vipCountdownView.post {
                    bindVipCountdown(this, leftTime)
                }
            } else if (vipItem.actLeftTime > 0) {
                vipCountdownView.visibility = View.GONE
                vipCountdownView.cancelCountdown()

                // 通知对应章节倒计时已结束
                LiveEventBus.get<Int>("readPageRechargeItemCountdownFinished")
                    .post(chapterInfo.chapterIndex)
            } else {
                vipCountdownView.visibility = View.GONE
                vipCountdownView.cancelCountdown()
            }

            updateCoinShopBackground()
        }
    }

    /**
     * 绑定单个金币充值项，无数据时隐藏但保留占位
     */
    fun bindCoinShopItem(
        groupView: View,
        coinValueView: TextView,
        extGroupView: View,
        extValueView: TextView,
        extPercentView: TextView,
        tipView: TextView,
        hotView: ImageView?,
        btnView: TextView,
        coinShopItem: CoinShopItem?,
        newShopInfo: ChapterPreviewNewShopInfo?,
    ) {
        // INVISIBLE rather than GONE keeps the empty slot's space in the layout. The extra-coins
        // group needs a non-empty extStr, and its percentage badge also needs a non-blank
        // percentage. The tip and the hot icon exclude each other; the first row passes null for
        // hotView, so it has no icon to toggle.
        if (coinShopItem == null) {
            groupView.visibility = View.INVISIBLE
            return
        }
        groupView.visibility = View.VISIBLE
        coinValueView.text = coinShopItem.detail
        if (!coinShopItem.extStr.isNullOrEmpty()) {
            extGroupView.visibility = View.VISIBLE
            extValueView.text = coinShopItem.extStr
            if (!coinShopItem.percentage.isNullOrBlank()) {
                extPercentView.visibility = View.VISIBLE
                extPercentView.text = coinShopItem.percentage
            } else {
                extPercentView.visibility = View.GONE
            }
        } else {
            extGroupView.visibility = View.GONE
        }
        if (!coinShopItem.tip.isNullOrEmpty()) {
            tipView.visibility = View.VISIBLE
            tipView.text = coinShopItem.tip
            hotView?.visibility = View.GONE
        } else {
            tipView.visibility = View.GONE
            hotView?.visibility = View.VISIBLE
        }
        // The item goes into the button's tag. onNewRechargeItemClick reads it back and pays only
        // when the tag is a CoinShopItem. newShopInfo is captured for its paySource.
        btnView.text = coinShopItem.localPrice
        btnView.tag = coinShopItem
        btnView.throttleClick({ onNewRechargeItemClick(this, newShopInfo, it) })
    }

    // ==================== 阅读进度方法 ====================

    /**
     * 更新看广告进度条
     */
    override fun setReadProgress(progress: Float) {
        // Progress is forwarded only while the ad task button is visible. bind sets it to 1.0 for
        // the single-watch task type.
        if (!watchAdProgress.isVisible)
            return

        watchAdProgress.setProgress(progress)
    }

    /**
     * 设置CostKey列表
     */
    override fun setCostKeys(costKeys: ArrayList<String>) {
        // 此视图不处理 costKeys
    }

    /**
     * Binds the pay hint data to the views, chooses which sections show and wires their click handlers.
     */
    override fun bind(
        bookInfo: ReadPageBookInfo,
        chapterInfo: ReadPageChapterInfo
    ) {
        // Returns early, leaving the previous content on screen, when the chapter has no bookId or
        // no preview page. After storing its inputs, bind sets each section's visibility in both
        // directions, so binding the same view again does not carry over earlier state.
        val bookId = chapterInfo.bookId
        if (bookId.isNullOrBlank()) {
            return
        }
        if (chapterInfo.previewPage == null) {
            return
        }
        this.bookInfo = bookInfo
        this.chapterInfo = chapterInfo
        this.previewPage = chapterInfo.previewPage!!
        vipItemInfo = previewPage?.vipItemInfo
        // The fixed-price offer shows only when isFixedPriceBuy is true and fixedPriceBuyInfo
        // exists. The strike-through on the original price is OR-ed into the paint flags, so
        // repeated binds keep a single flag.
        if (previewPage?.isFixedPriceBuy == false) {
            coinShopBonusContainerView.visibility = View.GONE
        } else if (previewPage?.fixedPriceBuyInfo != null) {
            coinShopBonusContainerView.visibility = View.VISIBLE
            coinShopBonusView.text = previewPage?.fixedPriceBuyInfo?.desc
            coinShopOriginalPriceView.text = previewPage?.fixedPriceBuyInfo?.price
            coinShopDiscountTextView.text = previewPage?.fixedPriceBuyInfo?.originalPrice
            coinShopDiscountTextView.let { textView ->
                textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        } else {
            coinShopBonusContainerView.visibility = View.GONE
        }
        // isSneakPreviewUnpaid is true for lockType 1 pages without a fixed price. It gates the
        // sneak-preview link here, and later the auto-buy rows.
        val isSneakPreviewUnpaid =
            previewPage?.lockType == 1 && previewPage?.isFixedPriceBuy == false
        if (isSneakPreviewUnpaid && previewPage?.sneakPreview != null) {
            if (previewPage?.sneakPreview?.isValid() == true) {
                coinShopFooterView.visibility = View.VISIBLE
                val desc = previewPage?.sneakPreview?.desc
                // Example: desc "Unlock [2 chapters] now" gives content "2 chapters", ds "Unlock 2
                // chapters now" and the spannable "Unlock 2 chapters now >". lastIndexOf finds the
                // content at index 7, so characters 7 to 17 are tinted. If either bracket is
                // missing, desc is shown plain and this branch sets no tap handler.
                val ndStartIndex = desc?.indexOf("[", 0) ?: -1
                val ndEndIndex = desc?.indexOf("]", 0) ?: -1
                if (ndStartIndex == -1 || ndEndIndex == -1) {
                    coinShopCountView.text = desc
                } else {
                    val content = desc!!.substring(ndStartIndex + 1, ndEndIndex)
                    val ds = desc.replace("[", "").replace("]", "")
                    val spannableString = SpannableString("$ds >")
                    // lastIndexOf means that when the bracketed text also appears earlier in desc,
                    // only its last occurrence is tinted. Not finding it shows the bracket-free
                    // text without a link.
                    val startIndex = spannableString.toString().lastIndexOf(content)
                    if (startIndex == -1) {
                        coinShopCountView.text = ds
                    } else {
                        val linkColor = Color.parseColor("#9f7d45")
                        spannableString.setSpan(
                            object : CharacterStyle() {
                                override fun updateDrawState(tp: TextPaint) {
                                    tp.color = linkColor
                                }
                            },
                            startIndex,
                            startIndex + content.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // Only the styled path makes the text tappable, and the tap runs the sneak
                        // preview's ndAction.
                        coinShopCountView.throttleClick({ view ->
                            handleSneakPreviewAction()
                        })
                        // The arrow drawable gets explicit bounds and replaces the trailing '>'
                        // character, which was appended only to carry this image span.
                        val bitmap = resources.getDrawable(R.drawable.read_page_pay_hint_sneak_preview_arrow)
                        bitmap.setBounds(0, 0, bitmap.intrinsicWidth, bitmap.intrinsicHeight)
                        spannableString.setSpan(
                            VerticalImageSpan(bitmap), spannableString.length - 1,
                            spannableString.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        coinShopCountView.text = spannableString
                        isBulkBuySelected = true
                    }
                }
                // The sneak-preview icon posts detailDesc whenever the sneak preview is valid,
                // whether or not the link text could be styled.
                closeIconView.throttleClick({ view ->
                    showSneakPreviewDetailDesc()
                })
            } else {
                coinShopFooterView.visibility = View.GONE
            }
        } else {
            coinShopFooterView.visibility = View.GONE
        }
        // The support-author line is hidden on fixed-price pages and on lockType 1 pages, and
        // otherwise whenever its string is blank.
        if (previewPage?.isFixedPriceBuy == true || previewPage?.lockType == 1) {
            rollingDescView.visibility = View.GONE
        } else {
            if (previewPage?.previewInfo?.supportAuthorStr.isNullOrBlank()) {
                rollingDescView.visibility = View.GONE
            } else {
                rollingDescView.visibility = View.VISIBLE
                rollingDescView.text = "${previewPage?.previewInfo?.supportAuthorStr} "
            }
        }
        // The coupon button shows only when chapterCouponInfo is enabled. That same flag also
        // hides the ad entries below.
        if (previewPage?.chapterCouponInfo?.enable == true) {
            bottomTipText.visibility = View.VISIBLE
            bottomTipText.text = previewPage?.chapterCouponInfo?.btnStr
            bottomTipText.throttleClick({
                unlockChapterByCoupon()
            })
        } else {
            bottomTipText.visibility = View.GONE
        }
        // The ad entries are hidden when a coupon unlock is offered or the ad is missing or
        // invalid. isNormalWatchAdType() picks the plain watch-video button. Any other valid ad
        // shows the task button, whose first-line numbers are recoloured.
        if (previewPage?.chapterCouponInfo?.enable == true
            || previewPage?.previewAd == null || previewPage?.previewAd?.isAdValid() != true
        ) {
            adClickArea.visibility = View.GONE
            watchAdProgress.visibility = View.GONE
        } else if (previewPage?.previewAd?.isNormalWatchAdType() == true) {
            watchAdProgress.visibility = View.GONE
            adFirstLineView.text = previewPage?.previewAd?.titleFirstLine
            adSecondLineView.text = previewPage?.previewAd?.titleSecondLine
            adClickArea.visibility = View.VISIBLE
            adClickArea.throttleClick({
                onNormalWatchAdClick()
            })
        } else {
            adClickArea.visibility = View.GONE
            watchAdProgress.visibility = View.VISIBLE
            watchAdProgress.throttleClick({
                onWatchAdTaskClick()
            })
            watchAdTaskHintView.text = SpannableStrUtil.colorNumbers(
                previewPage.previewAd!!.titleFirstLine,
                Color.parseColor("#f450a1")
            )

            // Multi-watch tasks inflate one segment per maxWatchNum and fill the first
            // currentWatchNum. For example, max 3 and current 1 give one filled and two unfilled
            // segments and the text "( 1/3 )". removeAllViews runs first, so repeated binds do not
            // add segments twice.
            if (previewPage?.previewAd?.isWatchAdRewardAdTaskTypeMulti() == true) {
                watchAdTaskIconView.setImageResource(R.drawable.read_page_pay_hint_watch_ad_task_icon)
                watchAdTaskSubGroupView.visibility = View.VISIBLE
                watchAdTaskProgressView.removeAllViews()
                for (i in 0 until (previewPage?.previewAd?.maxWatchNum ?: 0)) {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.read_page_pay_hint_watch_ad_task_progress_item, watchAdTaskProgressView, false)
                    if (i < previewPage!!.previewAd!!.currentWatchNum) {
                        view.setBackgroundColor(Color.parseColor("#f450a1"))
                    } else {
                        view.setBackgroundColor(Color.parseColor("#d0b9c6"))
                    }
                    watchAdTaskProgressView.addView(view)
                }
                watchAdTaskNumView.text = SpannableStrUtil.colorBoldNumbersAt(
                    "( ${previewPage?.previewAd?.currentWatchNum}/${previewPage?.previewAd?.maxWatchNum} )",
                    Color.parseColor("#f450a1"),
                    arrayListOf(0)
                )
            } else {
                // Single-watch tasks show the bar full with the star icon and no segment row.
                watchAdProgress.setProgress(1.0f)
                watchAdTaskIconView.setImageResource(R.drawable.read_page_pay_hint_watch_ad_task_star)
                watchAdTaskSubGroupView.visibility = View.GONE
                watchAdTaskProgressView.removeAllViews()
            }
        }
        // A blank server message falls back to the built-in unlock-current-chapter hint.
        if (previewPage?.message.isNullOrBlank()) {
            bottomHintText.text = resources.getString(R.string.read_page_unlock_current_chapter_hint)
        } else {
            bottomHintText.text = previewPage?.message
        }
        balanceCoinText.text = "${previewPage?.money}"
        balanceGiftText.text = "${previewPage?.giftMoney}"
        // The refresh button only posts readPageRefreshPreviewChapter; reloading is left to the
        // listeners.
        coinShopRootView.throttleClick({
            refreshPreviewChapter()
        })
        // The main button has three modes. Newbie pages show continue-reading plus the charge
        // tips. Pages with enough balance show unlock-current-chapter and hide the tips. Otherwise
        // the button shows chargeDesc or the formatted cost with chargeMoney.
        // handlePublicFeeTextClick checks the same flags in the same order when tapped.
        if (previewPage?.isNewbieStatus == true) {
            // 新人免费阅读
            newbieSection.visibility = View.VISIBLE
            buyButtonText.setText(R.string.continue_read)
            if (!previewPage?.previewInfo?.chargeTip.isNullOrBlank()) {
                chargeTipView.visibility = View.VISIBLE
                chargeTipView.text = previewPage?.previewInfo?.chargeTip
            } else {
                chargeTipView.visibility = View.GONE
            }
            chargeTipSection.visibility = View.VISIBLE
            if (!previewPage?.previewInfo?.chargeTip2.isNullOrBlank()) {
                chargeTip2View.visibility = View.VISIBLE
                chargeTip2View.text = previewPage?.previewInfo?.chargeTip2
            } else {
                chargeTip2View.visibility = View.GONE
            }
        } else if (previewPage?.isMoneyEnough == true) {
            // 余额充足时直接解锁当前章节
            buyButtonText.setText(R.string.unlock_current_chapter)
            chargeTipView.visibility = View.GONE
            chargeTipSection.visibility = View.GONE
        } else {
            if (!isPreviewOnly) {
                // 余额不足的情况下，展示“前往充值”的入口
                newbieSection.visibility = View.VISIBLE
                if (previewPage?.previewInfo?.chargeDesc.isNullOrEmpty()) {
                    buyButtonText.text = AppBizUtils.getFormattedString(
                        resources,
                        R.string.read_page_pay_cost,
                        "${previewPage?.previewInfo?.chargeMoney}"
                    )
                } else {
                    buyButtonText.text = previewPage?.previewInfo?.chargeDesc
                }
                if (!previewPage?.previewInfo?.chargeTip.isNullOrBlank()) {
                    chargeTipView.visibility = View.VISIBLE
                    chargeTipView.text = previewPage?.previewInfo?.chargeTip
                } else {
                    chargeTipView.visibility = View.GONE
                }
                chargeTipSection.visibility = View.VISIBLE
                if (!previewPage?.previewInfo?.chargeTip2.isNullOrBlank()) {
                    chargeTip2View.visibility = View.VISIBLE
                    chargeTip2View.text = previewPage?.previewInfo?.chargeTip2
                } else {
                    chargeTip2View.visibility = View.GONE
                }
            } else {
                // 预览模式且余额不足时，隐藏“前往充值”的入口
                newbieSection.visibility = View.GONE
                chargeTipSection.visibility = View.GONE
            }
        }
        // chargeUrl is read back from the tag only in the not-enough-balance case; a null or blank
        // URL makes that tap open the recharge center.
        buyButtonText.tag = previewPage?.previewInfo?.chargeUrl
        buyButtonText.throttleClick({
            handlePublicFeeTextClick(it)
        })
        // Tapping the tips area always opens the recharge center, whichever mode the button is in.
        chargeTipSection.throttleClick({
            openRechargeCenter()
        })

        // The filler view is hidden first and shown again only by the branches below that leave
        // the lower area empty.
        chargeClickView.visibility = View.GONE
        // With enough balance, all shop sections are hidden. The VIP banner shows when a vipItem
        // exists, and the bulk-buy list shows when discountInfoList is not empty. discountShown
        // follows that list's visibility. The auto bulk-buy row is hidden on sneak-preview and
        // fixed-price pages.
        if (previewPage?.isMoneyEnough == true) {
            paymentGroupView.visibility = View.GONE
            footLinkGroupView.visibility = View.GONE
            bulkBuySection.visibility = View.GONE
            coinsBundleContainer.visibility = View.GONE
            svipCardBackgroundGroup.visibility = View.GONE
            if (vipItemInfo?.vipItem != null) {
                rollingRootView.visibility = View.VISIBLE
                bindVipItemViews()
            } else {
                rollingRootView.visibility = View.GONE
            }
            if (previewPage?.discountInfoList?.isNotEmpty() == true) {
                discountShown = true
                bulkBuyGroup.visibility = View.VISIBLE
                if (!isSneakPreviewUnpaid) {
                    if (previewPage?.isFixedPriceBuy == false) {
                        autoBulkBuyGroup.visibility = View.VISIBLE
                    } else {
                        autoBulkBuyGroup.visibility = View.GONE
                    }
                } else {
                    autoBulkBuyGroup.visibility = View.GONE
                }
                initBulkBuyList()
            } else {
                discountShown = false
                bulkBuyGroup.visibility = View.GONE
                chargeClickView.visibility = View.VISIBLE
            }
        } else {
            // Without enough balance, the VIP banner and the bulk-buy list are hidden. On the shop
            // path the order matters: updatePaymentOptions sets selectedPaymentInfo,
            // buildShopItems filters by it, and the row, bundle and SVIP card methods read the
            // lists and card it leaves.
            rollingRootView.visibility = View.GONE
            discountShown = false
            bulkBuyGroup.visibility = View.GONE
            if (isPreviewOnly) {
                footLinkGroupView.visibility = View.GONE
                if (previewPage?.previewInfo?.newShopInfo == null) {
                    paymentGroupView.visibility = View.GONE
                    hasPaymentOptions = false
                    bulkBuySection.visibility = View.GONE
                    coinsBundleContainer.visibility = View.GONE
                    svipCardBackgroundGroup.visibility = View.GONE
                    chargeClickView.visibility = View.VISIBLE
                } else {
                    updatePaymentOptions()
                    buildShopItems()
                    bindNewShopRows()
                    updateDailyCoinsBundle()
                    setupSvipCardView()
                    updateFootLinks()
                }
            } else {
                // Here all shop sections are hidden and only footer links may show. An empty
                // footLinkList reveals the filler instead.
                paymentGroupView.visibility = View.GONE
                hasPaymentOptions = false
                bulkBuySection.visibility = View.GONE
                coinsBundleContainer.visibility = View.GONE
                svipCardBackgroundGroup.visibility = View.GONE
                if (previewPage?.previewInfo?.footLinkList?.size == 0) {
                    footLinkGroupView.visibility = View.GONE
                    chargeClickView.visibility = View.VISIBLE
                } else {
                    updateFootLinks()
                }
            }
        }
        // The auto-buy-next-chapter checkbox is reset on every bind, so a reader's toggle lasts
        // only until the next bind. It starts checked on ordinary pages.
        if (isSneakPreviewUnpaid || previewPage?.isFixedPriceBuy == true) {
            autoBuyNextChapterImage.isSelected = false
            autoBuyNextChapterGroup.visibility = View.GONE
        } else {
            autoBuyNextChapterImage.isSelected = true
            autoBuyNextChapterGroup.visibility = View.VISIBLE
        }
        // This uses a plain listener rather than throttleClick, so each tap flips the state at
        // once.
        autoBuyNextChapterGroup.setOnClickListener {
            toggleAutoBuyNextChapter()
        }
        // initView runs last, so the theme also reaches text set above; for example, it recolours
        // the numbers in the ad's second line.
        initView()
    }

    /**
     * Payment is enabled exactly when the auto-buy-next-chapter toggle is selected. Sneak-preview
     * and fixed-price pages turn it off during bind.
     */
    override fun isPayEnabled(): Boolean {
        return autoBuyNextChapterImage.isSelected
    }

    // Applies the night or day theme colours, drawables and visibility to the pay hint's views.
    override fun initView() {
        // Recomputes every theme-dependent colour from mReadBookControl, so calling it again after
        // a night-mode change restyles most views without a rebind. The two derived colours blend
        // titleColor at 0.60 and 0.38 and are used for secondary and tertiary text.
        val mainPrimaryCapSub =
            CommonUtil.blendWithAlpha(mReadBookControl.titleColor, 0.60f)
        val mainPrimaryCapTri =
            CommonUtil.blendWithAlpha(mReadBookControl.titleColor, 0.38f)
        val night = mReadBookControl.isNightMode
        if (night) {
            coinShopBonusRootView.visibility = View.VISIBLE
        } else {
            coinShopBonusRootView.visibility = View.GONE
        }
        if (mReadBookControl.isNightMode) {
            coinShopBadgeView.visibility = View.VISIBLE
        } else {
            coinShopBadgeView.visibility = View.GONE
        }
        rollingDescView.setTextColor(mainPrimaryCapSub)
        if (mReadBookControl.isNightMode) {
            rollingDescView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_support_author_left_night_icon,
                0,
                R.drawable.read_page_pay_hint_support_author_right_night_icon,
                0
            )
        } else {
            rollingDescView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_support_author_left_icon,
                0,
                R.drawable.read_page_pay_hint_support_author_right_icon,
                0
            )
        }
        // previewPage is still unset on the first call from bindViews, so the check guards the
        // newbie colour. Before any bind, the hint uses titleColor.
        if(::previewPage.isInitialized && previewPage.isNewbieStatus) {
            if (mReadBookControl.isNightMode) {
                bottomHintText.setTextColor(
                    resources.getColor(R.color.main_primary_night_color)
                )
            } else {
                bottomHintText.setTextColor(resources.getColor(R.color.main_primary_color))
            }
        }else{
            bottomHintText.setTextColor(mReadBookControl.titleColor)
        }
        balanceHintText.setTextColor(mainPrimaryCapSub)
        balanceCoinText.setTextColor(mReadBookControl.titleColor)
        balanceDivider.setBackgroundColor(mReadBookControl.titleColor)
        // setBackgroundColor leaves a ColorDrawable as the background, and alpha 128 of 255 draws
        // the divider at about half opacity.
        balanceDivider.background.alpha = 128
        balanceGiftText.setTextColor(mReadBookControl.titleColor)

        if (mReadBookControl.isNightMode) {
            balanceCoinText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_coin_night_icon,
                0
            )
            balanceGiftText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_gift_night_icon,
                0
            )
        } else {
            balanceCoinText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_coin_icon,
                0
            )
            balanceGiftText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_gift_icon,
                0
            )
        }
        if (mReadBookControl.isNightMode) {
            coinShopIconView.setImageResource(R.drawable.read_page_pay_hint_refresh_night)
        } else {
            coinShopIconView.setImageResource(R.drawable.read_page_pay_hint_refresh)
        }
        if (mReadBookControl.isNightMode) {
            adClickArea.setBackgroundResource(R.drawable.read_page_pay_hint_watch_video_ad_btn_bg_night)
            watchAdIcon.setImageResource(R.drawable.read_page_pay_hint_watch_video_ad_night_icon)
            adFirstLineView.setTextColor(Color.parseColor("#a25b14"))
            adSecondLineView.setTextColor(Color.parseColor("#615c5f"))
            // colorNumbers runs on the current text each time, so numbers set by bind take the
            // night or day tint.
            adSecondLineView.setText(
                SpannableStrUtil.colorNumbers(
                    adSecondLineView.text,
                    Color.parseColor("#8c1e55")
                )
            )
            watchAdTaskMaskView.visibility = View.VISIBLE
        } else {
            adClickArea.setBackgroundResource(R.drawable.read_page_pay_hint_watch_video_ad_btn_bg)
            watchAdIcon.setImageResource(R.drawable.read_page_pay_hint_watch_video_ad_icon)
            adFirstLineView.setTextColor(Color.parseColor("#d98f45"))
            adSecondLineView.setTextColor(Color.parseColor("#a29a9e"))
            adSecondLineView.setText(
                SpannableStrUtil.colorNumbers(
                    adSecondLineView.text,
                    Color.parseColor("#e56db0")
                )
            )
            watchAdTaskMaskView.visibility = View.GONE
        }

        if (mReadBookControl.isNightMode) {
            bottomTipText.setBackgroundResource(R.drawable.read_page_pay_hint_coupon_unlock_btn_night_bg)
            bottomTipText.setTextColor(Color.parseColor("#89416a"))
        } else {
            bottomTipText.setBackgroundResource(R.drawable.read_page_pay_hint_coupon_unlock_btn_bg)
            bottomTipText.setTextColor(Color.parseColor("#e56db0"))
        }
        // Night mode dims the payment icons to alpha 0.5 and day mode restores 1, alongside the
        // matching slot, radio and bonus backgrounds.
        if (mReadBookControl.isNightMode) {
            payment1View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_night_bg)
            payment1SelectView.setImageResource(R.drawable.read_page_pay_hint_radiobox_night_bg)
            payment1IconView.alpha = (0.5f)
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
            payment1IconView.alpha = 1f
            payment1BonusView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_bg)
            payment1BonusView.setTextColor(Color.parseColor("#ff2e43"))
            payment2View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_bg)
            payment2SelectView.setImageResource(R.drawable.read_page_pay_hint_radiobox_bg)
            payment2IconView.alpha = 1f
            payment2BonusView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_bg)
            payment2BonusView.setTextColor(Color.parseColor("#ff2e43"))
            payment3View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_bg)
            payment3SelectView.setImageResource(R.drawable.read_page_pay_hint_radiobox_bg)
            payment3IconView.alpha = 1f
            payment3BonusView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_bg)
            payment3BonusView.setTextColor(Color.parseColor("#ff2e43"))
        }

        if (mReadBookControl.isNightMode) {
            promoContainer.visible()
        } else {
            promoContainer.gone()
        }
        if (mReadBookControl.isNightMode) {
            buyButtonText.setBackgroundResource(R.drawable.read_page_pay_hint_buy_btn_night_bg)
            buyButtonText.setTextColor(Color.parseColor("#c3aead"))
            chargeTipView.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            chargeTipView.setTextColor(Color.parseColor("#a1a1a1"))
        } else {
            buyButtonText.setBackgroundResource(R.drawable.read_page_pay_hint_buy_btn_bg)
            buyButtonText.setTextColor(context.resources.getColor(R.color.white))
            chargeTipView.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_bg)
            chargeTipView.setTextColor(context.resources.getColor(R.color.white))
        }
        accentText.setTextColor(
            mainPrimaryCapSub
        )

        if (mReadBookControl.isNightMode) {
            chargeTip2View.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            chargeTip2View.setTextColor(Color.parseColor("#a1a1a1"))
        } else {
            chargeTip2View.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_bg)
            chargeTip2View.setTextColor(context.resources.getColor(R.color.white))
        }
        footLink1Button.setTextColor(mReadBookControl.textColor)
        footLink2Button.setTextColor(mReadBookControl.textColor)
        footLink3Button.setTextColor(mReadBookControl.textColor)
        if (mReadBookControl.isNightMode) {
            footLink1Button.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_night_bg)
            footLink2Button.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_night_bg)
            footLink3Button.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_night_bg)
        } else {
            footLink1Button.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_bg)
            footLink2Button.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_bg)
            footLink3Button.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_bg)
        }

        // Both coin-shop rows get the same palette. The second row's button is balanceText, and
        // autoBulkBuyButton is the go-to-shop arrow next to the rows.
        if (mReadBookControl.isNightMode) {
            coinShop1ContentGroup.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_content_night_bg)
            coinShop1CoinValueText.setTextColor(mReadBookControl.textColor)
            coinShop1CoinValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_coin_night_icon,
                0,
                0,
                0
            )
            coinShop1ExtValueText.setTextColor(Color.parseColor("#a31a27"))
            coinShop1ExtValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_gift_night_icon,
                0,
                0,
                0
            )
            coinShop1ExtPercentText.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_percent_night_bg)
            coinShop1ExtPercentText.setTextColor(Color.parseColor("#924f74"))
            coinShop1TipText.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_tip_night_bg)
            coinShop1TipText.setTextColor(Color.parseColor("#c3aead"))
            coinShop1Button.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_btn_night_bg)
            coinShop1Button.setTextColor(Color.parseColor("#969796"))
            coinShop2ContentGroup.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_content_night_bg)
            coinShop2CoinValueText.setTextColor(mReadBookControl.textColor)
            coinShop2CoinValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_coin_night_icon,
                0,
                0,
                0
            )
            coinShop2ExtValueText.setTextColor(Color.parseColor("#a31a27"))
            coinShop2ExtValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_gift_night_icon,
                0,
                0,
                0
            )
            coinShop2ExtPercentText.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_percent_night_bg)
            coinShop2ExtPercentText.setTextColor(Color.parseColor("#924f74"))
            coinShop2TipText.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_tip_night_bg)
            coinShop2TipText.setTextColor(Color.parseColor("#c3aead"))
            coinShop2HotImage.setImageResource(R.drawable.read_page_pay_hint_coin_shop_hot_night_icon)
            balanceText.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_btn_night_bg)
            balanceText.setTextColor(Color.parseColor("#969796"))
            autoBulkBuyButton.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_night_bg)
            autoBulkBuyButton.setImageResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_arrow_night_icon)
        } else {
            coinShop1ContentGroup.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_content_bg)
            coinShop1CoinValueText.setTextColor(mReadBookControl.textColor)
            coinShop1CoinValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_coin_icon,
                0,
                0,
                0
            )
            coinShop1ExtValueText.setTextColor(Color.parseColor("#f383c2"))
            coinShop1ExtValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_gift_icon,
                0,
                0,
                0
            )
            coinShop1ExtPercentText.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_percent_bg)
            coinShop1ExtPercentText.setTextColor(Color.parseColor("#f383c2"))
            coinShop1TipText.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_tip_bg)
            coinShop1TipText.setTextColor(context.resources.getColor(R.color.white))
            coinShop1Button.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_btn_bg)
            coinShop1Button.setTextColor(Color.parseColor("#fafbfa"))
            coinShop2ContentGroup.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_content_bg)
            coinShop2CoinValueText.setTextColor(mReadBookControl.textColor)
            coinShop2CoinValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_coin_icon,
                0,
                0,
                0
            )
            coinShop2ExtValueText.setTextColor(Color.parseColor("#f383c2"))
            coinShop2ExtValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_gift_icon,
                0,
                0,
                0
            )
            coinShop2ExtPercentText.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_percent_bg)
            coinShop2ExtPercentText.setTextColor(Color.parseColor("#f383c2"))
            coinShop2TipText.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_tip_bg)
            coinShop2TipText.setTextColor(context.resources.getColor(R.color.white))
            coinShop2HotImage.setImageResource(R.drawable.read_page_pay_hint_coin_shop_hot_icon)
            balanceText.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_btn_bg)
            balanceText.setTextColor(Color.parseColor("#fafbfa"))
            autoBulkBuyButton.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_goto_bg)
            autoBulkBuyButton.setImageResource(R.drawable.read_page_pay_hint_coin_shop_goto_arrow_icon)

        }

        if (mReadBookControl.isNightMode) {
            dailyCoinsBundleMaskView.setBackgroundColor(
                Color.parseColor("#66000000")
            )
        } else {
            dailyCoinsBundleMaskView.setBackgroundColor(
                Color.parseColor("#00000000")
            )
        }

        // The divider and bulk-buy hint blend titleColor, so they follow the reader's text colour
        // in both themes.
        dividerBulkBuyView.setBackgroundColor(
            CommonUtil.blendWithAlpha(mReadBookControl.titleColor, 0.2f)
        )
        bulkBuyHintText.setTextColor(mainPrimaryCapTri)
        if (mReadBookControl.isNightMode) {
            autoBuyNextChapterImage.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            autoBuyNextChapterImage.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
        }
        autoBuyNextChapterHintText.setTextColor(mainPrimaryCapTri)
        if (mReadBookControl.isNightMode) {
            autoBulkBuyCheckboxImage.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            autoBulkBuyCheckboxImage.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
        }
        autoBulkBuyHintText.setTextColor(mainPrimaryCapTri)
        if (mReadBookControl.isNightMode) {
            svipCardMaskView.visible()
        } else {
            svipCardMaskView.gone()
        }
    }

    /**
     * Refreshes the time-dependent state: the auto bulk-buy checkbox, the VIP countdown and the
     * SVIP activity countdown. refreshAutoBulkBuyState reads previewPage, so a bind must have run
     * first.
     */
    override fun updateView() {
        refreshAutoBulkBuyState()
        refreshVipCountdown()
        updateActivityCountdown()
    }

    override fun onPageShow() {
    }

    /**
     * Stops both countdowns and the shimmer. updateView restarts countdowns when they are due, but
     * the shimmer starts again only after a new price roll.
     */
    override fun onPageHide() {
        activityCountdownView.cancelCountdown()
        vipCountdownView.cancelCountdown()
        loadingShimmerView.stopAnimation()
    }

    /**
     * Touches are reported as unhandled here.
     */
    override fun onTouchAt(x: Float, y: Float, event: MotionEvent): Boolean = false

    /**
     * Marks the chapter as unlocked and, when the page has a valid preview ad, reports
     * admob_enter_scene with the scene values shown. It reads previewPage, so a bind must have run
     * first.
     */
    override fun onReset() {
        onUnlockChapterSuccess = true
        if (previewPage.previewAd != null) {
            if (previewPage.previewAd?.isAdValid() == true) {
                AdManager.reportAdEvent("admob_enter_scene", "07", "screen_half_reward")
            }
        }
    }

    /**
     * Returns the fixed set of tappable views, hidden ones included, plus the bulk-buy rows when
     * discountShown is set. Only rows attached to the RecyclerView at call time are added, so a
     * call before layout adds none.
     */
    override fun getClickableView(): ArrayList<View> {
        val list = arrayListOf<View>()
        list.add(coinShopRootView)
        list.add(bottomTipText)
        list.add(adClickArea)
        list.add(watchAdProgress)
        list.add(payment1View)
        list.add(payment2View)
        list.add(payment3View)
        list.add(buyButtonText)
        list.add(chargeTipSection)
        list.add(footLink1Button)
        list.add(footLink2Button)
        list.add(footLink3Button)
        list.add(coinShop1Button)
        list.add(balanceText)
        list.add(autoBulkBuyButton)
        list.add(buyButtonText2)
        list.add(autoBuyNextChapterGroup)
        list.add(autoBulkBuyGroup)

        if (discountShown) {
            // 把 RecyclerView 的所有直接子孩子都加入可点击视图
            bulkBuyRecycler.let { recycler ->
                val childCount = recycler.childCount
                for (i in 0 until childCount) {
                    val holder = recycler.getChildAt(i)
                    if (holder != null) {
                        list.add(holder)
                    }
                }
            }
        }
        return list
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * Mirrors refreshVipCountdown for the SVIP card. The return inside let leaves the whole
     * function when the card group is hidden, and nothing happens when there is no card.
     * needExpose with a positive actLeftTime shows frozen text. Otherwise a positive
     * realActivityLeftTime() starts a ticking countdown, and its finish posts
     * readPageRechargeItemCountdownFinished.
     */
    private fun updateActivityCountdown() {
        svipCardInfo?.let { svipCard ->
            // 检查activityContainer是否可见，如果不可见则不处理倒计时逻辑
            if (svipCardBackgroundGroup.visibility != View.VISIBLE) {
                return
            }

            // 需要曝光且有活动剩余时间时，只显示倒计时文本
            if (svipCard.needExpose && svipCard.actLeftTime > 0) {
                activityCountdownView.visible()
                activityCountdownView.setCountdownText(svipCard.actLeftTime)
                activityCountdownView.cancelCountdown()
            } else {
                val realActLeftTime = svipCard.realActivityLeftTime()
                if (realActLeftTime > 0) {
                    activityCountdownView.visibility = View.VISIBLE
                    activityCountdownView.setOnCountdownListener(object :
                        SimpleCountdownView.OnCountdownListener {
                        override fun onFinished() {
                            LiveEventBus.get<Any>("readPageRechargeItemCountdownFinished")
                                .post(chapterInfo.chapterIndex)
                        }
                    })
                    activityCountdownView.startCountdown(realActLeftTime)
                } else if (svipCard.actLeftTime > 0) {
                    // 活动倒计时已结束，发送倒计时结束事件
                    if (::chapterInfo.isInitialized) {
                        LiveEventBus.get<Any>("readPageRechargeItemCountdownFinished")
                            .post(chapterInfo.chapterIndex)
                    }
                    activityCountdownView.visibility = View.GONE
                    activityCountdownView.cancelCountdown()
                } else {
                    activityCountdownView.visibility = View.GONE
                    activityCountdownView.cancelCountdown()
                }
            }
            // Evaluated after the countdown decision, so the corner mark appears once the
            // countdown hides.
            if (activityCountdownView.visibility != View.VISIBLE && !svipCard.cornerMarkStr.isNullOrBlank()) {
                cornerMarkView.visible()
                cornerMarkView.text = svipCard.cornerMarkStr
            } else {
                cornerMarkView.gone()
            }
        }
    }

    /**
     * Shows the payment slots when newShopInfo has a non-empty paymentList and choosePaymentIndex
     * points inside it; that entry becomes selectedPaymentInfo. If the index is past the end, for
     * example 3 with two methods, the slots hide and the coin items, bundles and SVIP item are
     * copied without filtering. At most three slots exist; setupSinglePayment hides the unused
     * ones.
     */
    private fun updatePaymentOptions() {
        val newShopInfo = previewPage.previewInfo.newShopInfo
        if (newShopInfo != null) {
            val paymentList: List<PaymentTypeInfo>? = newShopInfo.paymentList
            if (!paymentList.isNullOrEmpty()) {
                val selectedPayment =
                    newShopInfo.paymentList.getOrNull(bookInfo.choosePaymentIndex)
                if (selectedPayment == null) {
                    paymentGroupView.visibility = View.GONE
                    hasPaymentOptions = false

                    coinShopItems.addAll(newShopInfo.coinItemList)
                    dailyCoinsBundleItems.addAll(
                        newShopInfo.dailyCoinsBundleList
                    )
                    svipCardInfo = newShopInfo.svipItem

                    return
                }
                paymentGroupView.visibility = View.VISIBLE
                hasPaymentOptions = true
                selectedPaymentInfo = selectedPayment

                // setup payment views
                setupSinglePayment(
                    0,
                    payment1View,
                    payment1SelectView,
                    payment1IconView,
                    payment1BonusView,
                    newShopInfo.paymentList.getOrNull(0)
                )
                setupSinglePayment(
                    1,
                    payment2View,
                    payment2SelectView,
                    payment2IconView,
                    payment2BonusView,
                    newShopInfo.paymentList.getOrNull(1)
                )
                setupSinglePayment(
                    2,
                    payment3View,
                    payment3SelectView,
                    payment3IconView,
                    payment3BonusView,
                    newShopInfo.paymentList.getOrNull(2)
                )
                return
            }
        }
        paymentGroupView.visibility = View.GONE
        hasPaymentOptions = false
    }

    /**
     * Shows one button per footer link for list sizes 0 to 3. The list and previewInfo must be
     * non-null, because the two !! throw otherwise, and only sizes 0 to 3 have branches. Each
     * button keeps its linkUrl in tag for onBuyClick.
     */
    private fun updateFootLinks() {
        val footLinkList = previewPage.previewInfo!!.footLinkList!!
        when (footLinkList.size) {
            0 -> {
                // 隐藏bulkBuyRootView
                footLinkGroupView.visibility = View.GONE
            }

            1 -> {
                // 显示第一个链接
                footLinkGroupView.visibility = View.VISIBLE
                footLink1Button.visibility = View.VISIBLE
                footLink2Button.visibility = View.GONE
                footLink3Button.visibility = View.GONE

                // setup footLink 1
                footLink1Button.text = footLinkList[0].title
                footLink1Button.tag = footLinkList[0].linkUrl
                footLink1Button.throttleClick {
                    onBuyClick(it)
                }
            }

            2 -> {
                // 显示两个链接
                footLinkGroupView.visibility = View.VISIBLE
                footLink1Button.visibility = View.VISIBLE
                footLink2Button.visibility = View.VISIBLE
                footLink3Button.visibility = View.GONE

                // setup footLink 1
                footLink1Button.text = footLinkList[0].title
                footLink1Button.tag = footLinkList[0].linkUrl
                footLink1Button.throttleClick {
                    onBuyClick(it)
                }

                // setup footLink 2
                footLink2Button.text = footLinkList[1].title
                footLink2Button.tag = footLinkList[1].linkUrl
                footLink2Button.throttleClick {
                    onBuyClick(it)
                }
            }

            3 -> {
                // 显示三个链接
                footLinkGroupView.visibility = View.VISIBLE
                footLink1Button.visibility = View.VISIBLE
                footLink2Button.visibility = View.VISIBLE
                // The third link uses footLink3Button instead of a third footer button. With fewer
                // than three links, the badge is hidden.
                footLink3Button.visibility = View.VISIBLE

                // setup footLink 1
                footLink1Button.text = footLinkList[0].title
                footLink1Button.tag = footLinkList[0].linkUrl
                footLink1Button.throttleClick {
                    onBuyClick(it)
                }

                // setup footLink 2
                footLink2Button.text = footLinkList[1].title
                footLink2Button.tag = footLinkList[1].linkUrl
                footLink2Button.throttleClick {
                    onBuyClick(it)
                }

                // setup footLink3Button
                footLink3Button.text = footLinkList[2].title
                footLink3Button.tag = footLinkList[2].linkUrl
                footLink3Button.throttleClick {
                    onBuyClick(it)
                }
            }
        }
    }

    /**
     * Shows only the first entry of dailyCoinsBundleItems. An empty list or a missing newShopInfo
     * hides the section. Type 3 (isPlus) chooses the plus colours and drawables, and any other
     * type the normal ones. The button price comes from PayBizManager.formatPrice with a ratio of
     * 1 and the bundle's payment code.
     */
    private fun updateDailyCoinsBundle() {
        val newShopInfo = previewPage.previewInfo.newShopInfo
        if (newShopInfo != null && dailyCoinsBundleItems.isNotEmpty()) {
            coinsBundleContainer.visibility = View.VISIBLE
            val dailyCoinsBundleItem = dailyCoinsBundleItems[0]
            val isPlus = dailyCoinsBundleItem.type == 3

            if (isPlus) {
                // plus 样式
                coinsBundleContainer.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_bg_plus)
                coinsAllGetText.setTextColor(Color.parseColor("#ffd3a6"))
                coinsImmediateText.setTextColor(Color.parseColor("#ffd3a6"))
                coinsDailyGetText.setTextColor(Color.parseColor("#ffd3a6"))
                buyButtonText2.setTextColor(Color.parseColor("#2a2932"))
                buyButtonText2.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_btn_bg_plus)
                coinsTipText.setTextColor(Color.parseColor("#ffd3a6"))
                coinsTipText.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_corner_plus)
            } else {
                // 普通样式
                coinsBundleContainer.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_bg_normal)
                coinsAllGetText.setTextColor(Color.parseColor("#4b2f62"))
                coinsImmediateText.setTextColor(Color.parseColor("#e64b2f62"))
                coinsDailyGetText.setTextColor(Color.parseColor("#e64b2f62"))
                buyButtonText2.setTextColor(Color.parseColor("#4b2f62"))
                buyButtonText2.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_btn_bg_normal)
                coinsTipText.setTextColor(Color.parseColor("#ffffff"))
                coinsTipText.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_corner_normal)
            }

            // 设置业务数据
            coinsAllGetText.text = SpannableStrUtil.formatBracketText(
                dailyCoinsBundleItem.coinsAllGet,
                17
            )
            AppBizUtils.setHtmlSpanWithImage(coinsImmediateText, dailyCoinsBundleItem.coinsImmediatelyAvailable)
            AppBizUtils.setHtmlSpanWithImage(coinsDailyGetText, dailyCoinsBundleItem.coinsDailyGet)
            buyButtonText2.text = SpannableStrUtil.formatBracketText(
                PayBizManager.formatPrice(
                    dailyCoinsBundleItem.itemId,
                    dailyCoinsBundleItem.btnTitle,
                    1f,
                    dailyCoinsBundleItem.code),
                19
            )
            coinsTipText.text = dailyCoinsBundleItem.tip
            coinsTipText.text = "${coinsTipText.text} "

            // 设置购买事件
            buyButtonText2.tag = dailyCoinsBundleItem
            buyButtonText2.throttleClick {
                ReportManager.reportEvent("ClickNewRechargeItem", hashMapOf(), 4)
                if (it.tag is CoinShopDailyCoinsBundleItem) {
                    val item = it.tag as CoinShopDailyCoinsBundleItem
                    val trackSource = if (previewPage.isFixedPriceBuy) 101 else -1
                    handlePay(
                        item.code,
                        PayRequestItem(
                            item.id, item.itemId, item.shopItemId, item.price.toString(), "",
                            "0", newShopInfo.paySource.orEmpty(), item.payCustomData
                        ),
                        selectedPaymentInfo,
                        trackSource,
                        ""
                    )
                }
            }
        } else {
            coinsBundleContainer.visibility = View.GONE
        }
    }

    // 发送打开金币商店的事件
    private fun onAutoBulkBuyStatusClick(clickedView: View) {
        val source =
            if (previewPage.isFixedPriceBuy) {
                101
            } else {
                -1
            }
        LiveEventBus.get<Any>("readPagePayHintShowCoinShopView").post(source)
    }

    /**
     * Fills two coin-shop rows from the first two coinShopItems; with one item, the second row is
     * INVISIBLE. Only the second row gets the hot icon. The arrow button posts the current
     * autoBulkBuyStatus on readPageUpdateAutoBulkBuyStatus rather than changing anything locally.
     */
    private fun bindNewShopRows() {
        val newShopInfo = previewPage.previewInfo.newShopInfo
        if (newShopInfo != null && coinShopItems.isNotEmpty()) {
            bulkBuySection.visibility = View.VISIBLE
            bindCoinShopItem(
                coinShop1Group,
                coinShop1CoinValueText,
                coinShop1ExtGroup,
                coinShop1ExtValueText,
                coinShop1ExtPercentText,
                coinShop1TipText,
                null,
                coinShop1Button,
                coinShopItems.getOrNull(0),
                newShopInfo
            )
            bindCoinShopItem(
                coinShop2Group,
                coinShop2CoinValueText,
                coinShop2ExtGroup,
                coinShop2ExtValueText,
                coinShop2ExtPercentText,
                coinShop2TipText,
                coinShop2HotImage,
                balanceText,
                coinShopItems.getOrNull(1),
                newShopInfo
            )
            autoBulkBuyButton.throttleClick({
                LiveEventBus
                    .get<Int>("readPageUpdateAutoBulkBuyStatus")
                    .post(previewPage.autoBulkBuyStatus)
            })
        } else {
            bulkBuySection.visibility = View.GONE
        }
    }

    /**
     * Creates a new adapter on each call and shows at most four discounts, so with six entries
     * only indices 0 to 3 appear. The long case passes a subList view of discountInfoList, while
     * the short case passes a copy. Item taps post the tapped ChapterDiscountInfo on
     * readPagePayViewBulkBuy, and a null item posts nothing.
     */
    private fun initBulkBuyList() {
        bulkBuyAdapter = ReadPagePayHintBulkBuyAdapter()
        bulkBuyAdapter.setThrottleItemClickListener({ _, _, position ->
            val discountInfo = bulkBuyAdapter.getItem(position)
            discountInfo?.let {
                LiveEventBus
                    .get<ChapterDiscountInfo>("readPagePayViewBulkBuy")
                    .post(it)
            }
        })
        bulkBuyRecycler.addItemDecoration(
            CommonGridSpaceItemDecoration(2, 14, 20)
        )
        bulkBuyRecycler.adapter = bulkBuyAdapter
        previewPage.discountInfoList.let {
            if (it.size > 4) {
                bulkBuyAdapter.setNewData(it.subList(0, 4))
            } else {
                bulkBuyAdapter.setNewData(it.toList())
            }
        }
        refreshAutoBulkBuyState()
        // Tapping the row only posts the current status. The checkbox changes once a new
        // autoBulkBuyStatus arrives and refreshAutoBulkBuyState runs again.
        autoBulkBuyGroup.setOnClickListener {
            LiveEventBus
                .get<Int>("readPageUpdateAutoBulkBuyStatus")
                .post(previewPage.autoBulkBuyStatus)
        }
    }

    /**
     * autoBulkBuyStatus 0 shows the row unchecked, 1 shows it checked, and any other value hides
     * it. Because updateView calls this too, the row's visibility follows the status after every
     * refresh.
     */
    private fun refreshAutoBulkBuyState() {
        when (previewPage.autoBulkBuyStatus) {
            0 -> {
                autoBulkBuyGroup.visibility = View.VISIBLE
                autoBulkBuyCheckboxImage.isSelected = false
            }

            1 -> {
                autoBulkBuyGroup.visibility = View.VISIBLE
                autoBulkBuyCheckboxImage.isSelected = true
            }

            else -> {
                autoBulkBuyGroup.visibility = View.GONE
            }
        }
    }

    /**
     * Flips only the checkbox's selected state, which isPayEnabled reads back; nothing is posted.
     */
    private fun toggleAutoBuyNextChapter() {
        autoBuyNextChapterImage.apply {
            isSelected = !isSelected
        }
    }

    private fun openRechargeCenter() {
        LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter").post(Unit)
    }

    // The clicked view's tag holds the action to run when the balance is not enough.
    private fun handlePublicFeeTextClick(clickedView: View) {
        // The flags are checked in the same order as bind's button modes: the newbie unlock event,
        // then the enough-balance unlock event, then the tagged URL. A blank URL, a null tag, or
        // any exception while running the action opens the recharge center instead.
        if (previewPage.isNewbieStatus) {
            LiveEventBus.get<ReadPageChapterInfo>("readPageNewbieUnlockCurrentChapter")
                .post(chapterInfo)
        } else if (previewPage.isMoneyEnough) {
            LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapter")
                .post(chapterInfo)
        } else {
            try {
                val url = clickedView.tag as String
                if (url.isBlank()) {
                    LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter")
                        .post(Unit)
                } else {
                    if (previewPage.isFixedPriceBuy) {
                        handleNdAction(url, 101)
                    } else {
                        handleNdAction(url)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter")
                    .post(Unit)
            }
        }
    }

    /**
     * Only posts readPageRefreshPreviewChapter; the listeners do the refreshing.
     */
    private fun refreshPreviewChapter() {
        LiveEventBus.get<Unit>("readPageRefreshPreviewChapter").post(Unit)
    }

    /**
     * Both ad handlers post the page's previewAd as is, so listeners may receive null.
     */
    private fun onWatchAdTaskClick() {
        LiveEventBus.get<Any?>("readPagePayHintWatchAdTaskClick").post(previewPage.previewAd)
    }

    private fun onNormalWatchAdClick() {
        LiveEventBus.get<Any?>("readPagePayHintNormalWatchAdClick").post(previewPage.previewAd)
    }

    /**
     * Sends the bound chapter so listeners know which chapter the coupon unlocks.
     */
    private fun unlockChapterByCoupon() {
        LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapterByCoupon").post(chapterInfo)
    }

    /**
     * Posts detailDesc only when the sneak preview exists and its detail text is not blank.
     */
    private fun showSneakPreviewDetailDesc() {
        if (previewPage.sneakPreview != null) {
            val detailDesc = previewPage.sneakPreview?.detailDesc
            if (!detailDesc.isNullOrBlank()) {
                LiveEventBus.get<String>("readPagePayHintQuestionShowDetailDesc").post(detailDesc)
            }
        }
    }

    /**
     * Runs the sneak preview's ndAction when it is not blank, passing 101 on fixed-price pages as
     * onBuyClick does.
     */
    private fun handleSneakPreviewAction() {
        if (previewPage.sneakPreview != null) {
            val ndAction = previewPage.sneakPreview?.ndAction
            if (!ndAction.isNullOrBlank()) {
                if (previewPage.isFixedPriceBuy) {
                    handleNdAction(ndAction, 101)
                } else {
                    handleNdAction(ndAction)
                }
            }
        }
    }

    companion object {
        /**
         * Pays for the VIP banner item with a fresh PaymentTypeInfo rather than
         * selectedPaymentInfo. The action is 101 on fixed-price pages and 106 otherwise, and the
         * extra key is rechargeExtParamReadPageVip. shopItemId and price are turned into strings,
         * and paySource falls back to an empty string.
         */
        fun onSvipCardPayClick(view: ReadPagePayHintView, actionView: View) {
            val vipMode = view.vipItemInfo
            val vipItem = vipMode?.vipItem ?: return
            val payAction = if (view.previewPage.isFixedPriceBuy) {
                101
            } else {
                106
            }
            view.handlePay(
                vipItem.code, PayRequestItem(vipItem.id, vipItem.itemId, vipItem.shopItemId.toString(), vipItem.price.toString(), "", "0", view.vipItemInfo?.paySource ?: "", vipItem.payCustomData, vipItem.isOfferPrice),
                PaymentTypeInfo(), payAction, "rechargeExtParamReadPageVip",
            )
        }

        /**
         * Replaces any earlier listener and starts ticking from activityLeftTime. When the
         * countdown finishes, the view only hides and no event is posted, unlike the SVIP
         * countdown.
         */
        fun bindVipCountdown(view: ReadPagePayHintView, activityLeftTime: Long) {
            view.vipCountdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinished() {
                    view.vipCountdownView.gone()
                }
            })
            view.vipCountdownView.startCountdown(activityLeftTime)
        }

        /**
         * Applies the selection first, then hands the tapped view to the analytics SDK's click
         * tracking.
         */
        @SensorsDataInstrumented
        fun onPaymentItemClick(view: ReadPagePayHintView, index: Int, v: View?) {
            view.choosePayment(index)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        /**
         * Reports ClickNewRechargeItem with empty params before checking the tag, so the tap is
         * counted even when the tag is not a CoinShopItem. It pays with selectedPaymentInfo and
         * 101 on fixed-price pages, or -1 otherwise, matching the daily bundle.
         */
        fun onNewRechargeItemClick(
            viewRoot: ReadPagePayHintView,
            newShopInfo: ChapterPreviewNewShopInfo?,
            actionView: View
        ) {
            val params: MutableMap<String, String> = HashMap<String, String>()
            ReportManager.reportEvent("ClickNewRechargeItem", params, 4)

            if (actionView.tag is CoinShopItem) {
                val item = actionView.tag as CoinShopItem

                val payAction = if (viewRoot.previewPage.isFixedPriceBuy) {
                    101
                } else {
                    -1
                }
                viewRoot.handlePay(
                    item.code, PayRequestItem(item.id, item.itemId, item.shopItemId.toString(), item.price.toString(), "", "0", newShopInfo?.paySource ?: "", item.payCustomData),
                    viewRoot.selectedPaymentInfo, payAction, "",
                )
            }
        }

        /**
         * Returns early on a blank rule before building the popup, which showRulePopupWindow would
         * also refuse.
         */
        fun onSvipRuleClick(view: ReadPagePayHintView, anchor: View) {
            view.svipCardInfo?.run {
                if (ruleText.isNullOrBlank()) return
                view.showRulePopupWindow(anchor, ruleText)
            }
        }

        /**
         * Pays for the SVIP card with selectedPaymentInfo and the shop's paySource from
         * newShopInfo. The action is 101 on fixed-price pages and 107 otherwise, and nothing
         * happens when there is no card.
         */
        fun onSvipBuyClick(view: ReadPagePayHintView, actionView: View) {
            val svipCardInfo = view.svipCardInfo
            if (svipCardInfo == null) return
            val payAction = if (view.previewPage.isFixedPriceBuy) {
                101
            } else {
                107
            }
            view.handlePay(
                svipCardInfo.code,
                PayRequestItem(
                    svipCardInfo.id,
                    svipCardInfo.itemId,
                    svipCardInfo.shopItemId.toString(),
                    svipCardInfo.price.toString(),
                    "",
                    "0",
                    view.previewPage.previewInfo.newShopInfo?.paySource ?: "",
                    svipCardInfo.payCustomData,
                    svipCardInfo.isOfferPrice,
                ),
                view.selectedPaymentInfo,
                payAction, "",
            )
        }
    }
}
