package com.tormelin.ereader.readerengine.page.additionalpage

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.CoinShopDailyCoinsBundleItem
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.widget.ShimmerView
import com.google.android.flexbox.FlexboxLayout
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Pay-hint page shown for a locked chapter. It lays out payment choices, the daily coins bundle,
 * the timed activity countdown and the footer links, using the preview page, chapter and book
 * data.
 */
class ReadPagePayHintView : ReadPagePayHintBaseView() {

    // Core data
    private lateinit var previewPage: ChapterPreviewPage
    private lateinit var chapterInfo: ReadPageChapterInfo
    private lateinit var bookInfo: ReadPageBookInfo
    private var selectedPaymentInfo: PaymentTypeInfo = PaymentTypeInfo(isSelected = true)

    // Shop data
    private val coinShopItems = arrayListOf<CoinShopItem>()
    private val dailyCoinsBundleItems = arrayListOf<CoinShopDailyCoinsBundleItem>()
    private var svipCardInfo: SVIPCardInfo? = null

    // 支付相关
    private var hasPaymentOptions: Boolean = false

    // 限时活动相关
    private lateinit var activityContainer: View
    private lateinit var cornerMarkView: TextView
    private lateinit var activityCountdownView: SimpleCountdownView

    // 支付方式相关/每日金币礼包
    private lateinit var newShopContainer: View
    private lateinit var coinShopOriginalPriceView: TextView
    private lateinit var payment1View: View
    private lateinit var payment2View: View
    private lateinit var payment3View: View
    private lateinit var bulkBuyBadgeIconView: ImageView
    private lateinit var bulkBuySelectIconView: ImageView
    private lateinit var bulkBuyIconView: ImageView
    private lateinit var bulkBuyArrowIconView: ImageView
    private lateinit var bulkBuyCheckIconView: ImageView
    private lateinit var bulkBuyDiscountIconView: ImageView
    private lateinit var bulkBuyCountView: TextView
    private lateinit var bulkBuyHint: TextView
    private lateinit var bulkBuyOriginalPriceView: TextView
    private lateinit var coinsBundleRootView: View
    private lateinit var buyButtonText2: TextView
    private lateinit var coinsTipText: TextView
    private lateinit var coinsBundleContainer: View
    private lateinit var coinsBundleOpenText: TextView
    private lateinit var coinsAllGetText: TextView
    private lateinit var coinsImmediateText: TextView
    private lateinit var coinsDailyGetText: TextView
    private lateinit var paymentFlexLayout: FlexboxLayout

    // Loading专用布局
    private lateinit var loadingShimmerView: ShimmerView

    // 底部帮助区域
    private lateinit var helpRootView: View
    private lateinit var bottomHintText: TextView
    private lateinit var bulkBuyRootView: View
    private lateinit var footLink1Button: TextView
    private lateinit var footLink2Button: TextView
    private lateinit var coinShopBadge: TextView

    // 关闭按钮
    private lateinit var closeIconView: ImageView

    private fun updateActivityCountdown() {
        svipCardInfo?.let { svipCard ->
            // 检查activityContainer是否可见，如果不可见则不处理倒计时逻辑
            if (activityContainer.visibility != View.VISIBLE) {
                return
            }

            // 需要曝光且有活动剩余时间时，只显示倒计时文本
            if (svipCard.needExpose && svipCard.actLeftTime > 0) {
                // When the item needs exposure, the view shows a fixed time text. The countdown is
                // cancelled, so the timer does not tick while it is shown this way.
                visible(activityCountdownView)
                activityCountdownView.setCountdownText(svipCard.actLeftTime)
                activityCountdownView.cancelCountdown()
            } else {
                // This branch is reached when there is no exposure to show, or the activity time
                // is zero or less. The time used here is the remaining time from
                // realActivityLeftTime(), not the raw actLeftTime.
                val realActLeftTime = svipCard.realActivityLeftTime()
                if (realActLeftTime > 0) {
                    activityCountdownView.visibility = View.VISIBLE
                    activityCountdownView.setOnCountdownListener(object :
                        SimpleCountdownView.OnCountdownListener {
                        override fun onFinished() {
                            LiveEventBus.get("readPageRechargeItemCountdownFinished")
                                .post(chapterInfo.chapterIndex)
                        }
                    })
                    activityCountdownView.startCountdown(realActLeftTime)
                } else if (svipCard.actLeftTime > 0) {
                    // 活动倒计时已结束，发送倒计时结束事件
                    if (::chapterInfo.isInitialized) {
                        LiveEventBus.get("readPageRechargeItemCountdownFinished")
                            .post(chapterInfo.chapterIndex)
                    }
                    activityCountdownView.visibility = View.GONE
                    activityCountdownView.cancelCountdown()
                } else {
                    activityCountdownView.visibility = View.GONE
                    activityCountdownView.cancelCountdown()
                }
            }
            // The corner mark and the countdown never show together. The mark appears only when
            // the countdown is not visible and the mark text is not blank.
            if (activityCountdownView.visibility != View.VISIBLE && !svipCard.cornerMarkStr.isNullOrBlank()) {
                visible(cornerMarkView)
                cornerMarkView.text = svipCard.cornerMarkStr
            } else {
                gone(cornerMarkView)
            }
        }
    }

    private fun updatePaymentOptions() {
        val newShopInfo = previewPage.previewInfo.newShopInfo
        if (newShopInfo != null) {
            val paymentList: List<PaymentTypeInfo>? = newShopInfo.paymentList
            if (!paymentList.isNullOrEmpty()) {
                // choosePaymentIndex must point into paymentList. An index out of range gives
                // null, so the payment section is hidden and the shop data is still collected.
                val selectedPayment =
                    newShopInfo.paymentList.getOrNull(bookInfo.choosePaymentIndex)
                if (selectedPayment == null) {
                    newShopContainer.visibility = View.GONE
                    hasPaymentOptions = false

                    // On the path with no valid selection, the items are appended and the lists
                    // are not cleared first. Calling this again adds duplicates to coinShopItems
                    // and dailyCoinsBundleItems.
                    coinShopItems.addAll(newShopInfo.coinItemList)
                    dailyCoinsBundleItems.addAll(
                        newShopInfo.dailyCoinsBundleList
                    )
                    svipCardInfo = newShopInfo.svipItem

                    // This early return skips the slot setup below. On the path where a payment is
                    // selected, coinShopItems, dailyCoinsBundleItems and svipCardInfo are not
                    // filled here.
                    return
                }
                newShopContainer.visibility = View.VISIBLE
                hasPaymentOptions = true
                selectedPaymentInfo = selectedPayment

                // setup payment views
                setupSinglePayment(
                    0,
                    payment1View,
                    bulkBuyArrowIconView,
                    bulkBuyCheckIconView,
                    bulkBuyCountView,
                    newShopInfo.paymentList.getOrNull(0)
                )
                setupSinglePayment(
                    1,
                    payment2View,
                    bulkBuyDiscountIconView,
                    bulkBuyBadgeIconView,
                    bulkBuyOriginalPriceView,
                    newShopInfo.paymentList.getOrNull(1)
                )
                setupSinglePayment(
                    2,
                    payment3View,
                    bulkBuySelectIconView,
                    bulkBuyIconView,
                    bulkBuyHint,
                    newShopInfo.paymentList.getOrNull(2)
                )
                return
            }
        }
        // This is reached when newShopInfo is null or paymentList is null or empty.
        newShopContainer.visibility = View.GONE
        hasPaymentOptions = false
    }

    private fun updateFootLinks() {
        // Both !! operators throw if previewInfo or footLinkList is null. Sizes other than 0 to 3
        // match no branch, so the views keep the state they had before.
        val footLinkList = previewPage.previewInfo!!.footLinkList!!
        when (footLinkList.size) {
            0 -> {
                // 隐藏bulkBuyRootView
                bulkBuyRootView.visibility = View.GONE
            }

            1 -> {
                // 显示第一个链接
                bulkBuyRootView.visibility = View.VISIBLE
                footLink1Button.visibility = View.VISIBLE
                footLink2Button.visibility = View.GONE
                coinShopBadge.visibility = View.GONE

                // setup footLink 1
                footLink1Button.text = footLinkList[0].title
                // The link URL goes in the view tag, and onBuyClick reads it from the clicked
                // view. Each link keeps its own URL this way, even though all of them share one
                // handler.
                footLink1Button.tag = footLinkList[0].linkUrl
                footLink1Button.throttleClick {
                    onBuyClick(it)
                }
            }

            2 -> {
                // 显示两个链接
                bulkBuyRootView.visibility = View.VISIBLE
                footLink1Button.visibility = View.VISIBLE
                footLink2Button.visibility = View.VISIBLE
                coinShopBadge.visibility = View.GONE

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
                bulkBuyRootView.visibility = View.VISIBLE
                footLink1Button.visibility = View.VISIBLE
                footLink2Button.visibility = View.VISIBLE
                // The third link uses coinShopBadge instead of a third footer button. With fewer
                // than three links, the badge is hidden.
                coinShopBadge.visibility = View.VISIBLE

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

                // setup coinShopBadge
                coinShopBadge.text = footLinkList[2].title
                coinShopBadge.tag = footLinkList[2].linkUrl
                coinShopBadge.throttleClick {
                    onBuyClick(it)
                }
            }
        }
    }

    private fun updateDailyCoinsBundle() {
        val newShopInfo = previewPage.previewInfo.newShopInfo
        // Only the first bundle item is shown. dailyCoinsBundleItems is filled only on the
        // no-selection path of updatePaymentOptions, so this check decides whether the bundle can
        // appear.
        if (newShopInfo != null && dailyCoinsBundleItems.isNotEmpty()) {
            coinsBundleRootView.visibility = View.VISIBLE
            val dailyCoinsBundleItem = dailyCoinsBundleItems[0]
            // Bundle type 3 uses the plus style. Every other type uses the normal style.
            val isPlus = dailyCoinsBundleItem.type == 3

            if (isPlus) {
                // plus 样式
                coinsBundleRootView.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_bg_plus)
                coinsAllGetText.setTextColor(Color.parseColor("#ffd3a6"))
                coinsImmediateText.setTextColor(Color.parseColor("#ffd3a6"))
                coinsDailyGetText.setTextColor(Color.parseColor("#ffd3a6"))
                buyButtonText2.setTextColor(Color.parseColor("#2a2932"))
                buyButtonText2.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_btn_bg_plus)
                coinsTipText.setTextColor(Color.parseColor("#ffd3a6"))
                coinsTipText.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_corner_plus)
            } else {
                // 普通样式
                coinsBundleRootView.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_bg_normal)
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
            // A trailing space is added after the tip text.
            coinsTipText.text = "${coinsTipText.text} "

            // 设置购买事件
            buyButtonText2.tag = dailyCoinsBundleItem
            buyButtonText2.throttleClick {
                ReportManager.reportEvent("ClickNewRechargeItem", hashMapOf(), 4)
                if (it.tag is CoinShopDailyCoinsBundleItem) {
                    val item = it.tag as CoinShopDailyCoinsBundleItem
                    // 101 is the trackSource for fixed-price purchases, and -1 is used otherwise.
                    // onAutoBulkBuyStatusClick applies the same rule.
                    val trackSource = if (previewPage.isFixedPriceBuy()) 101 else -1
                    // The request uses the paySource of newShopInfo, captured when this was bound,
                    // along with the payment that is selected when the click happens.
                    submitPayRequest(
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
            coinsBundleRootView.visibility = View.GONE
        }
    }

    // 发送打开金币商店的事件
    private fun onAutoBulkBuyStatusClick(clickedView: View) {
        val source =
            if (previewPage.isFixedPriceBuy()) {
                101
            } else {
                -1
            }
        // The coin shop is opened through an event bus post and not directly. Whatever subscribes
        // to this key acts on the source value.
        LiveEventBus.get("readPagePayHintShowCoinShopView").post(source)
    }
}
