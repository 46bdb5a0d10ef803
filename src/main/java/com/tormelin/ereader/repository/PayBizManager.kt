package com.tormelin.ereader.repository

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.PayUtil
import com.tormelin.component.pay.base.model.PayCreateOrderResult
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.pay.base.model.PurchaseItemMonetization
import com.tormelin.component.pay.google.PayCallback
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataReportParam
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalRechargeOrderStatusResult
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.RechargeCoinItemListPage
import com.tormelin.ereader.model.RechargeOrderStatusResult
import com.tormelin.ereader.model.RechargeSignCardItemListPage
import com.tormelin.ereader.model.RechargeVipsCardItemListPage
import com.tormelin.ereader.model.RefreshRechargeRecommendInfo
import com.tormelin.ereader.model.ReturnReadRechargeRecommendPage
import com.tormelin.ereader.model.SkuListPage
import com.tormelin.ereader.model.SkuLocalPriceItem
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.pay.CoinShopBActivity
import com.tormelin.ereader.pay.RechargeActivity
import com.tormelin.ereader.pay.RechargeShopActivity
import com.tormelin.ereader.repository.httpapi.PayBizApiService
import com.tormelin.ereader.ui.dialog.PayFailedDialog
import com.tormelin.ereader.ui.dialog.RechargeDetainmentDialog
import com.tormelin.ereader.web.CDWebViewActivity
import java.text.NumberFormat
import java.util.Currency
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/** Guards the two local price maps, which updateLocalPriceItems rebuilds as a whole. */
internal val localPriceMutex = Mutex()

/** Google Play's localized prices of one-time items, by itemId. */
internal val inAppLocalPriceMap = ConcurrentHashMap<String, SkuLocalPriceItem>()

/** Google Play's localized prices of subscriptions, by itemId: one entry per base plan or offer. */
internal val subsLocalPriceMap = ConcurrentHashMap<String, ArrayList<SkuLocalPriceItem>>()

/** The items the server sells, from the last reqServerItemConfig. */
internal var skuListPage: SkuListPage? = null

/**
 * The app's side of paying: shop pages, orders, local store prices and the pay flow. Whether an
 * order was paid is only ever learnt from the server's order status.
 */
object PayBizManager {

    /** The store's own payment (Google Play), paid inside the app; every other code pays on a page outside. */
    const val PAY_CODE_LOCAL = 12

    /**
     * This is the number Google Play has on pages with a button per payment. The per-payment pay
     * maps it to PAY_CODE_LOCAL; every other payMode is passed on as the pay code unchanged.
     */
    private const val PAY_MODE_GOOGLE = 3

    /**
     * A getter: the service is looked up on every access.
     */
    private val api: PayBizApiService
        get() = CDHttpRequest.getApiService(PayBizApiService::class.java)

    fun isLocalRechargeCode(code: Int) = code == PAY_CODE_LOCAL

    /** Opens the user's coin shop (A or B, by the server's shop type), else the recharge center on its coin tab. */
    fun startRecharge(activity: Activity?) {
        val user = UserManager.getUser()
        // The order matters: a user flagged for both shops goes to shop A. A null user falls
        // through to the recharge center.
        when {
            user?.isCoinShopUser == true -> RechargeShopActivity.start(activity)
            user?.isCoinShopBUser == true -> CoinShopBActivity.start(activity, null, null)
            else -> RechargeActivity.start(activity, 0, null, null, null, null)
        }
    }

    /**
     * Creates an order for the item and pays it with the chosen payment: Google Play inside the
     * app, any other payment on its page (opened for requestCode). The outcome is posted as
     * "rechargeSuccess", "rechargeFailed" or "rechargeCancel".
     */
    fun pay(
        activity: Activity?,
        requestCode: Int,
        payCode: Int,
        payRequestItem: PayRequestItem,
        selectedPayment: PaymentTypeInfo?,
        rechargeTarget: Int = -1,
        rechargeExtParam: String? = null,
        fromPage: String = "",
        bookId: String = "",
        sensorsParam: SensorsDataReportParam? = null,
        extra: Map<String, Any?> = emptyMap()
    ) {
        // Without an activity nothing happens and no recharge event is posted.
        activity ?: return
        // This comes from the last skuListPage. Until reqServerItemConfig has succeeded, every
        // item counts as a one-time purchase.
        payRequestItem.isSubscription = skuListPage?.subsItemList?.any { it.itemId == payRequestItem.itemId } == true
        // cdOrderId stays empty here. The Google Play path fills it with order.parameter once an
        // order exists.
        val result = LocalRechargeResult(rechargeTarget, rechargeExtParam.orEmpty(), "", payRequestItem.payCustomData.orEmpty())
        PayUtil.ioLoaderScope.launch {
            // The caller's map is copied, not changed. The keys set below overwrite any same-named
            // keys in extra.
            val orderExtra = HashMap(extra)
            orderExtra["rechargeTarget"] = rechargeTarget
            orderExtra["rechargeExtParam"] = rechargeExtParam
            orderExtra["fromPage"] = fromPage
            orderExtra["bookId"] = bookId
            sensorsParam?.let { orderExtra["sensorsData"] = it.toEventParamsJson().toString() }
            // A null order means no order was created. It only toasts and posts "rechargeFailed",
            // and no retention offer is asked.
            val order = CDPay.createOrder(payRequestItem, payCode, orderExtra)
            withContext(Dispatchers.Main) {
                when {
                    order == null -> onPayFailed(activity, result)
                    // the store's purchase screen is opened from the main thread
                    isLocalRechargeCode(payCode) -> PayUtil.ioLoaderScope.launch(Dispatchers.Main) {
                        // A retry re-enters pay with the same arguments and creates a new order
                        // with a new callback. In `extra + more` the retry's keys win, e.g.
                        // ticketId.
                        CDPay.payWithGooglePlay(activity, payRequestItem, order, GooglePayCallback(activity, order, result.copy(cdOrderId = order.parameter), payRequestItem, bookId, fromPage) { item, more ->
                            pay(activity, requestCode, payCode, item, selectedPayment, rechargeTarget, rechargeExtParam, fromPage, bookId, sensorsParam, extra + more)
                        })
                    }
                    else -> CDWebViewActivity.startForResult(
                        activity, order.payUrl.ifBlank { selectedPayment?.thirdPaymentUrl.orEmpty() }, requestCode
                    )
                }
            }
        }
    }

    /**
     * The same for pages with a pay button per payment: payMode 1 WeChat, 2 Alipay, 3 Google Play,
     * 4 Huawei (their buttons' numbers).
     */
    fun pay(
        activity: Activity?,
        payRequestItem: PayRequestItem,
        payMode: Int = PAY_MODE_GOOGLE,
        rechargeTarget: Int = -1,
        rechargeExtParam: String? = null,
        channel: String = "",
        position: String = "",
        scene: String = ""
    ) = pay(
        activity, 0, if (payMode == PAY_MODE_GOOGLE) PAY_CODE_LOCAL else payMode, payRequestItem, null, rechargeTarget,
        rechargeExtParam, extra = mapOf("channel" to channel, "position" to position, "scene" to scene)
    )

    /** Third-party payment on the page the payment gave; the order stays unpaid until the server says otherwise. */
    fun payByUrl(activity: Activity?, url: String?, payRequestItem: PayRequestItem) {
        // Opens with request code 0, the same code the per-payment pay uses.
        CDWebViewActivity.startForResult(activity, url, 0)
    }

    /**
     * The event is posted on every failure, including ones followed by a retention offer or
     * dialog.
     */
    private fun onPayFailed(activity: Activity, result: LocalRechargeResult, cancelled: Boolean = false) {
        ToastUtil.showResource(activity, if (cancelled) R.string.pay_cancelled else R.string.pay_failed)
        LiveEventBus.get<LocalRechargeResult>(if (cancelled) "rechargeCancel" else "rechargeFailed").post(result)
    }

    /**
     * An order Google Play left unpaid: the server's retention offer is asked once per order. An offer with a title
     * shows RechargeDetainmentDialog, whose "enjoy" pays again with the offer's ticket; else a failure that is not a
     * cancel shows PayFailedDialog (customer service, or pay again).
     */
    private fun offerAfterFailure(
        activity: Activity, item: PayRequestItem, fromPage: String, bookId: String, cancelled: Boolean,
        payAgain: (PayRequestItem, Map<String, Any?>) -> Unit
    ) = PayUtil.ioLoaderScope.launch {
        // Any result other than Success counts as no offer.
        val info = (rechargeDetainmentBlock(item.costType, item.shopItemId, item.price, fromPage, bookId, null) as? RequestResult.Success)?.value
        withContext(Dispatchers.Main) {
            // The offer arrives after a network call, so the activity may be gone by then. In that
            // case no dialog is shown.
            if (activity.isFinishing || activity.isDestroyed) return@withContext
            // An offer is shown even after a cancel. A blank title counts as no offer.
            if (info != null && info.title.isNotBlank()) RechargeDetainmentDialog(activity).apply {
                create()
                bindInfo(info, item)
                setEnjoyListener(object : RechargeDetainmentDialog.OnEnjoyClickListener {
                    override fun onEnjoyClick() {
                        dismiss()
                        // The offer's paySource replaces the item's unless it is blank. Its
                        // ticketId goes into the new order's extra.
                        payAgain(item.copy(paySource = info.paySource.ifBlank { item.paySource }), mapOf("ticketId" to info.ticketId))
                    }
                })
                show()
            } else if (!cancelled) PayFailedDialog(activity).apply {
                setListener(object : PayFailedDialog.PayFailedListener {
                    // This listener leaves the dialog open.
                    override fun onContactService() = CDCustomService.showConversationView(activity)

                    override fun onPay() {
                        dismiss()
                        payAgain(item, emptyMap())
                    }
                })
                show()
            }
        }
    }

    /** Google Play's answer; a paid purchase still counts only once the server confirms its order. */
    private class GooglePayCallback(
        private val activity: Activity,
        private val order: PayCreateOrderResult,
        private val result: LocalRechargeResult,
        private val payRequestItem: PayRequestItem,
        private val bookId: String,
        private val fromPage: String,
        private val payAgain: (PayRequestItem, Map<String, Any?>) -> Unit
    ) : PayCallback {
        /** Whether this order's retention offer was asked (the store may report several errors for one order). */
        private var offerAsked = false

        /**
         * The toast and event go out for every failure reported on this order; the offer is asked
         * only for the first.
         */
        private fun failed(cancelled: Boolean) {
            onPayFailed(activity, result, cancelled)
            if (offerAsked) return
            offerAsked = true
            offerAfterFailure(activity, payRequestItem, fromPage, bookId, cancelled, payAgain)
        }

        /**
         * Run on the main thread: the toast and dialogs need it, and it keeps offerAsked read and
         * written on one thread.
         */
        override fun onError(code: Int, message: String) {
            PayUtil.ioLoaderScope.launch(Dispatchers.Main) {
                // Only USER_CANCELED counts as a cancel; every other code is a failure.
                failed(code == BillingClient.BillingResponseCode.USER_CANCELED)
            }
        }

        override fun onPurchasePaySuccess(purchase: Purchase?) {
            // A null purchase is ignored: nothing is posted and no failure is shown.
            if (purchase == null) return
            // This is posted before the server has confirmed the order.
            LiveEventBus.get<Unit>("removeLocalH5RechargeRequestItem").post(Unit)
            PayUtil.ioLoaderScope.launch {
                // With isRetry false the server is asked once with no delay, using order.parameter
                // as the order id.
                val status = queryRechargeOrderStatus(result.customData, result.rechargeTarget, result.rechargeExtParam, false, order.parameter)
                withContext(Dispatchers.Main) {
                    // An unconfirmed payment goes through failed(false): toast, "rechargeFailed",
                    // and the offer if it has not been asked yet.
                    if (status.isSuccess) {
                        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").post(result)
                        // the paid order goes to the report services
                        ReportManager.rechargeSuccess(payRequestItem.price, bookId, purchase.orderId.orEmpty(), order.parameter)
                        ReportManager.googlePlayPurchase(payRequestItem.isSubscription, payRequestItem.price, purchase.products.firstOrNull().orEmpty(),
                            purchase.originalJson, purchase.signature, purchase.purchaseToken, purchase.purchaseTime)
                    } else failed(false)
                }
            }
        }
    }

    /**
     * Asks the server whether the order is paid, up to three times two seconds apart (once when
     * isRetry is false).
     */
    suspend fun queryRechargeOrderStatus(
        customData: String,
        rechargeTarget: Int,
        rechargeExtParam: String,
        isRetry: Boolean,
        orderId: String = ""
    ): LocalRechargeOrderStatusResult {
        // Holds the last failure text, returned if no attempt succeeds.
        var resultStr = ""
        // With isRetry the attempts start at roughly 0 s, 2 s and 4 s after the previous one
        // returns. The first paid answer ends the loop.
        repeat(if (isRetry) 3 else 1) { attempt ->
            if (attempt > 0) delay(2000)
            when (val result = queryRechargeOrderResult(orderId, customData)) {
                is RequestResult.Success -> {
                    // A Success whose value is null or not isSuccess counts as unpaid, and the
                    // next attempt runs.
                    if (result.value?.isSuccess == true) {
                        // On success the unlock title is passed on as the result's text.
                        return LocalRechargeOrderStatusResult(true, result.value.unlockTitle, customData, rechargeTarget, rechargeExtParam, isRetry)
                    }
                    resultStr = result.description.orEmpty()
                }
                is RequestResult.Error -> resultStr = result.exception?.message.orEmpty()
            }
        }
        // Not paid after every attempt. The text is from the last attempt and may be empty.
        return LocalRechargeOrderStatusResult(false, resultStr, customData, rechargeTarget, rechargeExtParam, isRetry)
    }

    suspend fun queryRechargeOrderResult(orderId: String, customData: String): RequestResult<out RechargeOrderStatusResult> {
        // Both keys are always sent, and orderId may be empty.
        val map = hashMapOf<String, Any?>("orderId" to orderId, "customData" to customData)
        return ReaderHttpRequest.httpExecute { fetchRechargeOrderStatusResult(map) }
    }

    /**
     * The call returns only after everything the block starts inside this scope has finished.
     */
    suspend fun fetchCoinShopPage(pageSource: String?, bookId: String?) = coroutineScope { coinShopPageBlock(pageSource, bookId) }

    suspend fun getDailyCoinsBundlePage(pageSource: String?, bookId: String?) =
        coroutineScope { dailyCoinsBundlePageBlock(pageSource, bookId) }

    /**
     * The same productId and configVer that reqServerItemConfig sends. The coin, sign-card and VIP
     * lists share these parameters.
     */
    private fun itemListParams(channel: String, scene: String, position: String) = CDHttpRequest.createRequestBody(
        hashMapOf<String, Any?>(
            "productId" to CDConfigs.payMerchandiseId, "configVer" to CDConfigs.payRechargeItemConfigVersion,
            "channel" to channel, "scene" to scene, "position" to position
        )
    )

    suspend fun getRechargeCoinItemList(channel: String, scene: String, position: String): RequestResult<out RechargeCoinItemListPage> =
        ReaderHttpRequest.httpExecute { api.getCoinItemList(itemListParams(channel, scene, position)) }

    suspend fun getRechargeSignCardItemList(channel: String, scene: String, position: String): RequestResult<out RechargeSignCardItemListPage> =
        ReaderHttpRequest.httpExecute { api.getSignCardItemList(itemListParams(channel, scene, position)) }

    suspend fun getRechargeVipsCardItemList(channel: String, scene: String, position: String): RequestResult<out RechargeVipsCardItemListPage> =
        ReaderHttpRequest.httpExecute { api.getVipsCardList(itemListParams(channel, scene, position)) }

    /** Tells the server which shop items were shown. */
    suspend fun reportRechargeExposure(costKeys: String) = productExposure(costKeys)

    suspend fun fetchRefreshRecommend(costKey: String?, type: Int) = refreshRechargeRecommendInfo(costKey, type)

    suspend fun fetchReturnRechargeRecommend(bookId: String): RequestResult<out ReturnReadRechargeRecommendPage> =
        ReaderHttpRequest.httpExecute {
            api.getChargeReturnRecommend(CDHttpRequest.createRequestBody(hashMapOf<String, Any?>("bookId" to bookId)))
        }

    /**
     * Fetches the items the server sells, then asks Google Play for their local prices, which
     * arrive in updateLocalPrice.
     */
    fun reqServerItemConfig() {
        // Returns at once; the work runs on the IO loader scope.
        PayUtil.ioLoaderScope.launch {
            try {
                // With no page the earlier skuListPage is kept and no prices are requested.
                val page = requestSkuList(
                    hashMapOf("productId" to CDConfigs.payMerchandiseId, "configVer" to CDConfigs.payRechargeItemConfigVersion)
                )?.responseObject ?: return@launch
                // Set before prices are requested, so pay can mark subscriptions even if the
                // prices never arrive.
                skuListPage = page
                CDPay.requestMonetization(
                    ArrayList(page.inAppItemList.map { it.itemId }),
                    ArrayList(page.subsItemList.map { it.itemId }),
                    GooglePlayLocalPriceListener()
                )
            } catch (e: Exception) {
            }
        }
    }

    fun updateLocalPrice(
        inAppItemList: ArrayList<PurchaseItemMonetization>,
        subsAppItemList: ArrayList<PurchaseItemMonetization>
    ) {
        // Returns at once. The two maps are rebuilt on the IO loader scope under localPriceMutex.
        PayUtil.ioLoaderScope.launch { updateLocalPriceItems(inAppItemList, subsAppItemList) }
    }

    /**
     * One-time prices win unless isSubs is set. In a subscription's list the entry whose
     * isOfferPrice matches wins, else the first. An empty list gives null.
     */
    private fun localPriceOf(itemId: String, offerPrice: Boolean, isSubs: Boolean = false): SkuLocalPriceItem? =
        (if (isSubs) null else inAppLocalPriceMap[itemId])
            ?: subsLocalPriceMap[itemId]?.let { list -> list.firstOrNull { it.isOfferPrice == offerPrice } ?: list.firstOrNull() }

    private fun formatMoney(local: SkuLocalPriceItem, ratio: Float): String {
        // At ratio 1 the store's own text is used as is, with no reformatting.
        if (ratio == 1f) return local.priceLocal
        return try {
            // Formats in the device locale with the store's currency, e.g. 9_990_000 micros at
            // ratio 2 in USD under en-US gives "$19.98".
            NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(local.priceCurrencyCode) }
                .format(local.priceAmountMicros / 1_000_000.0 * ratio)
        } catch (e: Exception) {
            // An unknown currency code makes Currency.getInstance throw. The store's text is then
            // shown unscaled.
            local.priceLocal
        }
    }

    /**
     * The price text to show: for Google Play payments with a local store price, that price times
     * ratio in the store's currency; otherwise text as the server gave it.
     */
    fun formatPrice(
        itemId: String,
        text: String,
        ratio: Float = 1f,
        code: Int,
        offerPrice: Boolean = false,
        isSubs: Boolean = false
    ): String {
        // Non-Google codes and ratios of zero or below keep the server's text.
        if (!isLocalRechargeCode(code) || ratio <= 0f) return text
        val local = localPriceOf(itemId, offerPrice, isSubs) ?: return text
        return formatMoney(local, ratio)
    }

    /** The average price per period: the local price times priceRatio times avgPriceRatio, else the server's text. */
    fun formatAvgPrice(
        itemId: String,
        priceRatio: Float,
        avgPriceForDayStr: String,
        avgPriceRatio: Float,
        code: Int,
        offerPrice: Boolean = false
    ): String {
        // Either ratio at zero or below keeps the server's text.
        if (!isLocalRechargeCode(code) || priceRatio <= 0f || avgPriceRatio <= 0f) return avgPriceForDayStr
        // isSubs is not passed, so the one-time map is checked first.
        val local = localPriceOf(itemId, offerPrice) ?: return avgPriceForDayStr
        // The ratios multiply, e.g. 0.5 × 0.2 gives 0.1 of the store price. A product of exactly 1
        // shows the store's text.
        return formatMoney(local, priceRatio * avgPriceRatio)
    }
}
