package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.PaymentCorrespondingSkuItem
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.widget.RollingTextView
import com.tormelin.ereader.widget.ShimmerView
import com.google.android.flexbox.FlexboxLayout
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadPagePayHintView : ReadPagePayHintBaseView {

    var previewPage: ChapterPreviewPage? = null
    var bookInfo: ReadPageBookInfo? = null

    var rollingDescView: TextView? = null
    var bottomHintText: TextView? = null
    var bottomTipText: TextView? = null
    var rollingRootView: View? = null
    var priceRollingView: RollingTextView? = null
    var originalPriceText: TextView? = null
    var pricePeriodText: TextView? = null
    var titleText: TextView? = null
    var subTitleText: TextView? = null
    var vipCountdownView: SimpleCountdownView? = null
    var agreementTextView: TextView? = null
    var helpRootView: View? = null
    var helpTextView: TextView? = null
    var helpIconView: ImageView? = null
    var closeIconView2: ImageView? = null
    var loadingShimmerView: ShimmerView? = null
    var promoContainer: View? = null
    var newbieSection: View? = null
    var chargeTipSection: View? = null
    var chargeClickView: View? = null
    var buyButtonText: TextView? = null
    var chargeTipView: TextView? = null
    var accentText: TextView? = null
    var chargeTip2View: TextView? = null
    var coinShopBonusContainerView: View? = null
    var coinShopBonusDividerView: View? = null
    var coinShopBonusRootView: View? = null
    var coinShopBonusIconView: ImageView? = null
    var coinShopBonusView: TextView? = null
    var coinShopOriginalPriceView: TextView? = null
    var coinShopDiscountTextView: TextView? = null
    var coinShopFooterView: View? = null
    var coinShopSelectView: View? = null
    var coinShopBadgeView: View? = null
    var closeIconView: ImageView? = null
    var coinShopCountView: TextView? = null
    var balanceGroup: View? = null
    var balanceHintText: TextView? = null
    var balanceCoinText: TextView? = null
    var balanceDivider: View? = null
    var balanceGiftText: TextView? = null
    var coinShopRootView: View? = null
    var coinShopIconView: ImageView? = null
    var adClickArea: View? = null
    var watchAdIcon: ImageView? = null
    var adFirstLineView: TextView? = null
    var adSecondLineView: TextView? = null
    var watchAdProgress: ReadPagePayHintWatchAdProgressView? = null
    var watchAdTaskMaskView: View? = null
    var watchAdTaskIconView: ImageView? = null
    var watchAdTaskHintView: TextView? = null
    var watchAdTaskSubGroupView: View? = null
    var watchAdTaskNumView: TextView? = null
    var watchAdTaskProgressView: FlexboxLayout? = null
    var paymentGroupView: View? = null
    var payment1View: View? = null
    var payment2View: View? = null
    var payment3View: View? = null
    var payment1SelectView: ImageView? = null
    var payment1IconView: ImageView? = null
    var payment1BonusView: TextView? = null
    var payment2SelectView: ImageView? = null
    var payment2IconView: ImageView? = null
    var payment2BonusView: TextView? = null
    var payment3SelectView: ImageView? = null
    var payment3IconView: ImageView? = null
    var payment3BonusView: TextView? = null
    var footLinkGroupView: View? = null
    var footLink1Button: TextView? = null
    var footLink2Button: TextView? = null
    var footLink3Button: TextView? = null
    var bulkBuySection: View? = null
    var coinShop1Group: View? = null
    var coinShop2Group: View? = null
    var autoBulkBuyButton: ImageView? = null
    var coinShop1ContentGroup: View? = null
    var coinShop1TipText: TextView? = null
    var coinShop1Button: TextView? = null
    var coinShop2ContentGroup: View? = null
    var coinShop2HotImage: ImageView? = null
    var coinShop2TipText: TextView? = null
    var balanceText: TextView? = null
    var coinShop1CoinValueText: TextView? = null
    var coinShop1ExtGroup: View? = null
    var coinShop2CoinValueText: TextView? = null
    var coinShop2ExtGroup: View? = null
    var coinShop1ExtValueText: TextView? = null
    var coinShop1ExtPercentText: TextView? = null
    var coinShop2ExtValueText: TextView? = null
    var coinShop2ExtPercentText: TextView? = null
    var svipCardBackgroundGroup: View? = null
    var svipCardBackgroundView: RoundCornerImageView? = null
    var svipCardContentGroup: View? = null
    var svipCardImageView: ImageView? = null
    var svipCardMaskView: View? = null
    var cornerMarkView: TextView? = null
    var cornerMarkGroupView: View? = null
    var activityCountdownView: SimpleCountdownView? = null
    var countdownGroupView: View? = null
    var svipButtonView: TextView? = null
    var svipCardTitleText: TextView? = null
    var svipCardSubTitleText: TextView? = null
    var coinsBundleContainer: View? = null
    var coinsTipText: TextView? = null
    var dailyCoinsBundleMaskView: View? = null
    var coinsAllGetText: TextView? = null
    var coinsImmediateText: TextView? = null
    var coinsDailyGetText: TextView? = null
    var buyButtonText2: TextView? = null
    var autoBuyNextChapterGroup: View? = null
    var autoBuyNextChapterImage: ImageView? = null
    var autoBuyNextChapterHintText: TextView? = null
    var bulkBuyGroup: View? = null
    var dividerBulkBuyView: View? = null
    var bulkBuyHintText: TextView? = null
    var bulkBuyRecycler: RecyclerView? = null
    var autoBulkBuyGroup: View? = null
    var autoBulkBuyCheckboxImage: ImageView? = null
    var autoBulkBuyHintText: TextView? = null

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
        // Inflating with this as the root attaches the layout's children to this view, so every
        // findViewById below depends on this call running first.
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
        // The cast target is nullable, so a missing id only fails at the !! below. autoRelease is
        // set right at lookup so it applies before initView runs.
        vipCountdownView = findViewById<SimpleCountdownView?>(R.id.vipCountdownView).also {
            it!!.autoRelease = true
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
        // initView runs last because it may touch any of the fields bound above.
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
        // Re-selecting the current option returns early, so no extra reload event is posted and
        // the stored index is not rewritten.
        if(position == 0 && payment1SelectView!!.isSelected){return}
        if(position == 1 && payment2SelectView!!.isSelected){return}
        if(position == 2 && payment3SelectView!!.isSelected){return}
        // Only 0, 1 and 2 change the selection state. Any other value leaves all three indicators
        // as they were, but it is still stored and the event is still posted.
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
        // The index is written before the event is posted, so anything reacting to
        // "readPageReloadData" sees the new choice.
        bookInfo!!.apply {
            choosePaymentIndex = position
        }
        LiveEventBus.get("readPageReloadData").post(Unit)
    }

    /**
     * 处理购买点击事件。
     *
     * 功能：
     * ● 读取点击按钮标签
     * ● 按是否定价购买调用支付入口
     */
    private fun onBuyClick(it: View) {
        try {
            // The button tag must be a String. A null or non-String tag throws here and is
            // swallowed by the catch below, so the click does nothing.
            val num = it.tag as String
            // A null previewPage also throws inside the try block and is swallowed the same way.
            if (previewPage!!.isFixedPriceBuy) {
                // The fixed-price path passes 101 as the second argument. The other path passes
                // none.
                openPayment(num, 101)
            } else {
                openPayment(num)
            }
        } catch (th: Exception) {
            th.printStackTrace()
        }

    }

    /**
     * Holds the SVIP card built for the current payment method. buildShopItems sets it to null
     * when there is no svipItem or its price is below the method's minimum.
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
        // When newShopInfo is null, nothing is added and svipCardInfo keeps its previous value. It
        // is only reset inside this block.
        previewPage!!.previewInfo.newShopInfo?.apply {
            for (item in coinItemList) {
                // Items cheaper than the selected method's minimum are skipped. Equal prices are
                // kept. For example, with minMoney 5, a price of 4.99 is dropped and a price of 5
                // is listed. selectedPaymentInfo must be non-null whenever either list has
                // entries.
                if (selectedPaymentInfo!!.minMoney > item.price) {
                    continue
                }
                // The first SKU whose code matches the selected payment code wins. Later
                // duplicates with the same code are ignored.
                var mid: PaymentCorrespondingSkuItem? = null
                for (item2 in item.correspondingSkuItemList) {
                    if (item2.code == selectedPaymentInfo!!.code) {
                        mid = item2
                        break
                    }
                }
                // With no matching SKU, the item is copied unchanged except that it is tagged with
                // the selected payment code. Later code can then tell which method the entry was
                // built for.
                var temp = if (mid == null) {
                    item.copy(
                        mSelectPaymentTypeCode = selectedPaymentInfo!!.code
                    )
                } else {
                    // With a match, the SKU-specific copy is used in place of the item's own
                    // identifiers.
                    item.copyFromPaymentCorrespondingSkuItem(mid)
                }
                // Entries are appended to coinShopItems. This method does not clear the list
                // first.
                coinShopItems.add(temp)
            }
            // Daily bundles use the same minimum-price filter and first-match SKU lookup as the
            // coin items above.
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
                        mSelectPaymentTypeCode = selectedPaymentInfo!!.code
                    )
                } else {
                    // Unlike coin items, bundles take the package id, item id and payment code
                    // straight from the matched SKU through copy(). Every other field is kept from
                    // the bundle.
                    item.copy(
                        coinPackageId = mid.id,
                        itemId = mid.itemId,
                        mSelectPaymentTypeCode = mid.code
                    )
                }
                // Entries are appended to dailyCoinsBundleItems. This method does not clear that
                // list either.
                dailyCoinsBundleItems.add(temp)
            }
            // Reset before the check, so a card built for an earlier payment method does not
            // survive when the current method has no qualifying SVIP item.
            svipCardInfo = null
            // Same threshold as the lists: the card is offered only when its price is at least the
            // method's minMoney.
            if (svipItem != null && selectedPaymentInfo!!.minMoney <= svipItem!!.price) {
                var mid: PaymentCorrespondingSkuItem? = null
                for (item2 in svipItem!!.correspondingSkuItemList) {
                    if (item2.code == selectedPaymentInfo!!.code) {
                        mid = item2
                        break
                    }
                }
                // The SVIP card follows the same rule: a matching SKU supplies the identifiers,
                // otherwise only the selected payment code is stamped onto the copy.
                svipCardInfo = if (mid == null) {
                    svipItem!!.copy(
                        mSelectPaymentTypeCode = selectedPaymentInfo!!.code
                    )
                } else {
                    svipItem!!.copyFromPaymentCorrespondingSkuItem(mid)
                }
            }
        }
    }

}
