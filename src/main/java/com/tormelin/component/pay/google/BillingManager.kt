/*
 * Wraps the Play Billing client for the pay component as one shared instance that connects on
 * creation and reports events through an optional callback. Once setup succeeds it sends stored
 * order callbacks and sweeps the store for unfinished purchases. The sweep consumes one-time items
 * and acknowledges subscriptions, with up to three tries each and back-off between them. Each
 * finished purchase is handed to a worker coroutine. The same sweep runs again after every
 * successful purchase update. Price queries, the purchase screen and order logging are passed to
 * helper classes that receive this manager.
 */
package com.tormelin.component.pay.google

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.PayUtil
import com.tormelin.component.pay.base.model.LocalPurchaseItem
import com.tormelin.component.pay.base.model.PayCreateOrderResult
import com.tormelin.component.pay.base.model.PayReportMessage
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.pay.base.model.PurchaseItemMonetization
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as both the connection listener and the purchase listener of its own client, so all store
 * events arrive here.
 */
class BillingManager(context: Context) : BillingClientStateListener,
    PurchasesUpdatedListener {
    
    // callbacks
    internal var callback: PayCallback? = null

    private var lastMessage = ""
    /**
     * Stays empty until a billing config response returns OK; after that it holds the store
     * country reported by Play, or empty if the config is null.
     */
    private var countryCode = ""
    /**
     * Concurrent map, so coroutines on other threads can read and write it without extra locking.
     */
    internal val pendingItems = ConcurrentHashMap<String, LocalPurchaseItem>()
    /**
     * Pending one-time purchases are enabled, so a purchase can arrive in the PENDING state; the
     * sweeps below act only on PURCHASED ones.
     */
    internal val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        )
        .enableAutoServiceReconnection()
        .build()

    /**
     * 初始化
     */
    init {
        // Runs after the property initializers above it, so the client already exists; moving this
        // block above the billingClient field would call connect on an uninitialized property.
        connect()
    }
    
    /**
     * Picks one offer for a subscription plan. For example, with plan "m" offered as a plain base
     * plan and as offer "trial": preferFree true gives "trial", false gives the plain base plan, a
     * plan id matching nothing gives null, and a blank id gives the first offer of any plan.
     */
    internal fun selectSubscriptionOffer(
        offers: List<ProductDetails.SubscriptionOfferDetails>,
        basePlanId: String,
        preferFree: Boolean
    ): ProductDetails.SubscriptionOfferDetails? {
        // A blank id skips all filtering, including the preferFree choice.
        if (basePlanId.isBlank()) return offers.firstOrNull()
        val filtered = offers.filter { it.basePlanId == basePlanId }
        if (filtered.isEmpty()) return null
        // the base plan itself carries no offer id
        val basePlanOffer = filtered.firstOrNull { it.offerId.isNullOrBlank() }
        // When preferFree is false and the plan has only offers with ids, this returns null.
        return if (preferFree) filtered.firstOrNull { !it.offerId.isNullOrBlank() } ?: basePlanOffer else basePlanOffer
    }

    //reconnect the start connection
    fun connect() {
        // Guards against a second startConnection while one is in progress or already done, so
        // calling connect repeatedly is harmless.
        if (billingClient.isReady || billingClient.connectionState == BillingClient.ConnectionState.CONNECTING) {
            return
        }
        billingClient.startConnection(this)
    }

    override fun onBillingServiceDisconnected() {
        // Only reports the drop; any reconnect comes from the client's auto reconnection or a
        // later connect call.
        callback?.onError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
    }


    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // WHEN BILLING IS READY
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Setup work is started before the callback hears onReady.
            onSetupSucceeded()
            callback?.onReady()
        } else {
            callback?.onError(billingResult.responseCode)
        }

        // Asked on every setup result, success or not; updateCountryCode ignores any response that
        // is not OK.
        val configParams = GetBillingConfigParams.newBuilder().build()
        billingClient.getBillingConfigAsync(configParams) { billingConfigResult, billingConfig ->
            updateCountryCode(billingConfigResult, billingConfig)
        }
    }


    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        mutablePurchases: MutableList<Purchase>?
    ) {
        // USER_CANCELED and all other non-OK codes reach the callback the same way; only OK starts
        // purchase handling.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                callback?.onError(code = billingResult.responseCode)
            }
            BillingClient.BillingResponseCode.OK -> {
                // A null or empty list with OK is reported as an error that carries the OK code
                // and the debug message.
                if (mutablePurchases?.isNotEmpty() == true) {
                    PayUtil.ioLoaderScope.launch {
                        processPurchases(mutablePurchases)
                    }
                } else {
                    callback?.onError(
                        code = billingResult.responseCode,
                        message = billingResult.debugMessage,
                    )
                }
                //重启查询
                PayUtil.ioLoaderScope.launch {
                    startOnIo()
                }
            }
            else -> {
                callback?.onError(
                    code = billingResult.responseCode,
                    message = billingResult.debugMessage,
                )
            }
        }
    }

    /**
     * 从Google Play中检查已购买的订单
     */
    private suspend fun processPurchasesResult(purchasesResult: PurchasesResult) {
        // A failed query ends the subscription sweep silently; nothing is sent to the callback.
        if (purchasesResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }
        val phase = "从Play中检查已购买未消费（订阅）的订单"
        // Empty and null lists both log and return.
        if (purchasesResult.purchasesList.isNullOrEmpty()) {
            Log.e("CDPay", "从Play中检查已购买未消费（订阅）的订单: null purchase list")
            return
        }

        // 调用核销
        for (purchase in purchasesResult.purchasesList) {
            try {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Purchases already acknowledged are skipped, so they do not reach the
                    // callback worker on every sweep.
                    if (!purchase.isAcknowledged) {
                        val result = acknowledgePurchase(purchase, phase)
                        if (result) {
                            // 透出结果回调
                            PayUtil.ioLoaderScope.launch {
                                purchaseCallbackWorker(purchase = purchase)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // continue with the remaining purchases
            }
        }
    }

    private suspend fun queryPurchasesResult(purchasesResult: PurchasesResult) {
        if (purchasesResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }

        if (purchasesResult.purchasesList.isNullOrEmpty()) {
            Log.e("CDPay", "从Play中检查已购买未消费（一次性购买）的订单: null purchase list")
            return
        }
        val phase = "从Play中检查已购买未消费（一次性购买）的订单"
        // 调用核销
        for (purchase in purchasesResult.purchasesList) {
            try {
                // Every PURCHASED one-time item is consumed whether or not it was acknowledged;
                // consuming also acknowledges it and makes the product purchasable again.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    val result = consumePurchase(purchase, phase)
                    if (result) {
                        // 透出结果回调
                        PayUtil.ioLoaderScope.launch {
                            purchaseCallbackWorker(purchase = purchase)
                        }
                    }
                }
            } catch (e: Throwable) {
                // continue with the remaining purchases
            }
        }
    }

    /**
     * 一次性商品，调用核销接口
     */
    internal suspend fun consumePurchase(purchase: Purchase, phase: String): Boolean {
        // With ERROR or SERVICE_DISCONNECTED the client is called up to three times, with delays
        // of 1000, 2000 and 4000 ms (2^n x 500 for n = 1, 2, 3); after the third delay nextAttempt
        // is 4 and the loop ends with false.
        var nextAttempt = 1
        val purchaseParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        var needContinue: Boolean
        do {
            needContinue = false
            val result = billingClient.consumePurchase(purchaseParams)
            val billingResult = result.billingResult
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    return true
                }
                // Treated as success, the same as OK.
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    return true
                }
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                BillingClient.BillingResponseCode.ERROR -> {
                    // exponential back-off before the next attempt
                    val duration = 2.0.pow(nextAttempt).toLong() * 500L
                    needContinue = true
                    delay(duration)
                    nextAttempt++
                }
                else -> {
                    needContinue = false
                }
            }
        } while (needContinue && nextAttempt < 4)
        return false
    }

    /**
     * 订阅商品，调用确认接口
     */
    internal suspend fun acknowledgePurchase(purchase: Purchase, phase: String): Boolean {
        // Same retry pattern as consumePurchase: at most three calls, back-off of 1000, 2000 and
        // 4000 ms, OK or ITEM_ALREADY_OWNED count as success, any other code gives up at once.
        var nextAttempt = 1
        val purchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        var needContinue: Boolean
        do {
            needContinue = false
            val billingResult = billingClient.acknowledgePurchase(purchaseParams)
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    return true
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    return true
                }
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                BillingClient.BillingResponseCode.ERROR -> {
                    // exponential back-off before the next attempt
                    val duration = 2.0.pow(nextAttempt).toLong() * 500L
                    needContinue = true
                    delay(duration)
                    nextAttempt++
                }
                else -> {
                    needContinue = false
                }
            }
        } while (needContinue && nextAttempt < 4)
        return false
    }

    private fun updateCountryCode(billingResult: BillingResult, billingConfig: BillingConfig?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A successful response with a null config resets the code to empty.
            countryCode = billingConfig?.countryCode ?: ""
        }
    }

    /**
     * GooglePlay连接初始化成功后继续后续调用
     */
    private fun onSetupSucceeded() {
        // Stored order callbacks are sent in their own coroutine, separate from the purchase
        // sweep.
        PayUtil.ioLoaderScope.launch {
            sendPendingOrderCallbacks()
        }
        // Setup has just reported OK, so this check normally passes; if the client is not ready,
        // connect starts a new attempt.
        if (billingClient.isReady) {
            PayUtil.ioLoaderScope.launch {
                startOnIo()
            }
        } else {
            // 如果没有ready，则尝试重新连接
            connect()
        }
    }

    internal suspend fun purchaseCallbackWorker(purchase: Purchase) {
        PurchaseCallbackWorker(purchase).run()
    }

    private suspend fun sendPendingOrderCallbacks() {
        PendingOrderCallbackSender().run()
    }

    /** Starts the store's purchase screen for an order the server created. */
    suspend fun launchPurchase(activity: Activity, item: PayRequestItem, orderResult: PayCreateOrderResult) {
        PurchaseFlowCoroutine(item, this, orderResult, activity).run()
    }

    /**
     * Reports the start of a payment with the item id and the server order parameter to the pay
     * component's report listener.
     */
    internal fun notifyPending(item: PayRequestItem, orderResult: PayCreateOrderResult) {
        CDPay.notifyReceiveReportMessage(
            PayReportMessage("PayBizWatch", "发起支付：itemId: ${item.itemId}\ncdOrderId: ${orderResult.parameter}")
        )
    }

    /** Logs the delivered purchase against its order, so it can be reported again if the report fails. */
    internal fun logOrderNotify(cdOrderId: String, cdCallbackUrl: String, itemId: String, skuType: String, purchase: Purchase) {
        // The stored record holds the order id, callback URL, item id, product type and the
        // purchase.
        BillingDbHolder.instance.purchaseOrderDao()
            .updatePurchaseOrder(PurchaseOrder(cdOrderId, cdCallbackUrl, itemId, skuType, purchase))
    }

    /** Store prices of one-time items. */
    suspend fun queryPurchaseItems(productIds: ArrayList<String>): ArrayList<PurchaseItemMonetization> {
        val items = ArrayList<PurchaseItemMonetization>()
        // The task fills the list in place; the caller gets the same list object back.
        MapPurchasesIoTask(productIds, this, items).run()
        return items
    }

    /** Store prices of subscriptions, one entry per offer; ids may carry ":basePlanId". */
    suspend fun querySecondItems(productIds: ArrayList<String>): ArrayList<PurchaseItemMonetization> {
        val items = ArrayList<PurchaseItemMonetization>()
        // Results are added in place to the list that is returned.
        SubscriptionOfferLoader(productIds, this, items).invoke()
        return items
    }

    /**
     * Copies the given purchases into a new list on the IO dispatcher; null or empty input gives
     * an empty list.
     */
    suspend fun mapPurchases(additionalPurchases: ArrayList<Purchase>?): ArrayList<Purchase> {
        val uniquePurchases = ArrayList<Purchase>()
        if (additionalPurchases?.isNotEmpty() == true) {
            withContext(Dispatchers.IO) {
                additionalPurchases.forEach {
                    uniquePurchases.add(it)
                }
            }
        }
        return uniquePurchases
    }

    /**
     * Works the same way as mapPurchases, for subscription purchases.
     */
    suspend fun mapSubscriptionPurchases(additionalPurchases: ArrayList<Purchase>?): ArrayList<Purchase> {
        val uniquePurchases = ArrayList<Purchase>()
        if (additionalPurchases?.isNotEmpty() == true) {
            withContext(Dispatchers.IO) {
                additionalPurchases.forEach {
                    uniquePurchases.add(it)
                }
            }
        }
        return uniquePurchases
    }

    /**
     * Keeps the text before the first colon, so "monthly:base" becomes "monthly"; text without a
     * colon is returned unchanged.
     */
    internal fun stripSuffix(str: String): String {
        return if (str.contains(":")) {
            try {
                str.split(":")[0]
            } catch (e: Exception) {
                str
            }
        } else {
            str
        }
    }

    /**
     * One-time items are swept before subscriptions; if anything throws, including the in-app
     * query, the rest of the sweep is skipped without notice.
     */
    private suspend fun startOnIo() {
        try {
            // 一次性支付
            val inAppPurchaseResult = billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(),
            )
            // 循环调消费Api
            queryPurchasesResult(purchasesResult = inAppPurchaseResult)

            // 订阅类消费情况
            val subsPurchaseResult = billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
            )
            // 循环确认订阅商品
            processPurchasesResult(purchasesResult = subsPurchaseResult)
        } catch (e: Throwable) {
            // ignore
        }
    }

    companion object {
        /**
         * Volatile together with the lock below gives double-checked creation, so concurrent
         * callers get one manager.
         */
        @Volatile
        var instance: BillingManager? = null

        fun getInstance(context: Context): BillingManager = instance ?: synchronized(this) {
            // Keeps the application context rather than the caller's context, so the long-lived
            // client never holds an Activity.
            instance ?: BillingManager(context.applicationContext).also { instance = it }
        }

    }
}
