package com.tormelin.component.pay.base

import android.app.Activity
import android.content.Context
import android.util.Log
import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.pay.base.internal.PayApiService
import com.tormelin.component.pay.base.model.PayCreateOrderResult
import com.tormelin.component.pay.base.model.PayReportMessage
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.pay.base.model.PayServerConfigMerchandise
import com.tormelin.component.pay.base.service.OnPurchaseMonetizationListener
import com.tormelin.component.pay.google.BillingManager
import com.tormelin.component.pay.google.MonetizationResultDispatcher
import com.tormelin.component.pay.google.PayCallback
import kotlinx.coroutines.launch

/**
 * The pay component's entry: pay configuration, server orders and the Google Play purchase.
 * Whether an order is paid is only ever known from the server.
 */
object CDPay {
    /**
     * Sent to the server as "productId" in both the config and the order request.
     */
    var merchantId: Long = 0L
    var mMerchandiseName: String = ""

    /** The last configuration the server gave, null until requestPayConfig succeeded. */
    var payConfig: PayServerConfigMerchandise? = null
        private set

    /**
     * This copy lives only in memory and is null in a new process until createOrder stores one.
     */
    private var playPurchaseCallbackUrl: String? = null

    private val prefs
        get() = CDComponent.context.getSharedPreferences("cd_pay", Context.MODE_PRIVATE)

    suspend fun requestPayConfig(): Boolean {
        // Any exception is logged and turned into false, so callers never see a throw.
        return try {
            val resp = CDHttpRequest.getApiService(PayApiService::class.java)
                .getPayConfig(CDHttpRequest.createRequestBody(hashMapOf<String, Any?>("productId" to merchantId)))
            // Only status 10000 counts as success. A success without responseObject still returns
            // true and keeps the earlier config.
            val ok = resp?.statusCode == 10000
            if (ok) resp?.responseObject?.let { payConfig = it }
            ok
        } catch (e: Exception) {
            notifyReceiveReportMessage(PayReportMessage("请求支付配置失败", Log.getStackTraceString(e)))
            false
        }
    }

    /** Creates an unpaid order on the server; null when the server refused or could not be reached. */
    suspend fun createOrder(item: PayRequestItem, payType: Int, extra: Map<String, Any?> = emptyMap()): PayCreateOrderResult? {
        // Some server names differ from the item fields: realCurrency goes out as "hwItemId" and
        // costType as "couponId".
        val map = hashMapOf<String, Any?>(
            "productId" to merchantId, "id" to item.id, "itemId" to item.itemId, "shopItemId" to item.shopItemId,
            "price" to item.price, "hwItemId" to item.realCurrency, "couponId" to item.costType,
            "paySource" to item.paySource, "payCustomData" to item.payCustomData, "payType" to payType,
            "isOfferPrice" to item.isOfferPrice
        )
        // extra is applied last, so it overrides a built-in key with the same name.
        map.putAll(extra)
        return try {
            val resp = CDHttpRequest.getApiService(PayApiService::class.java)
                .createOrder(CDHttpRequest.createRequestBody(map))
            // An order counts only with status 10000 and a non-empty parameter; otherwise the
            // result is null.
            val order = resp?.responseObject?.takeIf { resp.statusCode == 10000 && it.parameter.isNotEmpty() }
            // A blank jumpUrl leaves the earlier callback address in place, both in memory and in
            // prefs.
            order?.jumpUrl?.takeIf { it.isNotBlank() }?.let {
                playPurchaseCallbackUrl = it
                // Stored so getBackupPlayPurchaseCallbackUrl still finds it after a restart.
                prefs.edit().putString("playPurchaseCallbackUrl", it).apply()
            }
            order
        } catch (e: Exception) {
            notifyReceiveReportMessage(PayReportMessage("创建订单失败", Log.getStackTraceString(e)))
            null
        }
    }

    /** Opens Google Play's purchase screen for the order; the answer comes through callback. */
    suspend fun payWithGooglePlay(activity: Activity, item: PayRequestItem, order: PayCreateOrderResult, callback: PayCallback) {
        val billing = BillingManager.getInstance(activity)
        billing.callback = callback
        billing.launchPurchase(activity, item, order)
    }

    /** Asks Google Play for the localized prices of these items; the listener gets both lists. */
    fun requestMonetization(inAppIds: ArrayList<String>, subsIds: ArrayList<String>, listener: OnPurchaseMonetizationListener) {
        // The job runs in the process-wide scope, not the caller's, so the listener may be called
        // after the caller has gone.
        PayUtil.ioLoaderScope.launch {
            MonetizationResultDispatcher(inAppIds, subsIds, listener).run()
        }
    }

    fun notifyReceiveReportMessage(message: PayReportMessage) {
        // Report messages go only to logcat, at error level.
        Log.e("CDPay", "${message.errorMsg}\n${message.resultDetail}")
    }

    fun notifyGooglePlayPurchaseSuccess(
        cdOrderId: String, isSubs: Boolean, orderPrice: String, itemId: String, originalJson: String,
        signature: String, purchaseToken: String, purchaseTime: Long, notifyData: String
    ) {
        // The token, signature, originalJson and notifyData are left out of the log line.
        notifyReceiveReportMessage(
            PayReportMessage("PayBizWatch", "GooglePlay 支付成功：cdOrderId: $cdOrderId, itemId: $itemId, subs: $isSubs, price: $orderPrice, time: $purchaseTime")
        )
    }

    /** The callback address of this session's last order. */
    fun getPlayPurchaseCallbackUrl(): String? = playPurchaseCallbackUrl

    /** The callback address of the last order of any session. */
    fun getBackupPlayPurchaseCallbackUrl(): String? = prefs.getString("playPurchaseCallbackUrl", null)
}
