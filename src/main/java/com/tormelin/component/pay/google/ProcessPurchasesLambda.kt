/*
 * Settles a batch of Play Billing purchases against the orders waiting in pendingItems, keyed by
 * each purchase's profile id. Each matched purchase in the PURCHASED state is first logged on the
 * IO dispatcher, then acknowledged if it is a subscription or consumed otherwise. Next, CDPay is
 * told of the success on the main thread, and the entry is removed from pendingItems. After the
 * whole batch, the callback receives the first such purchase, or null if none matched.
 */
package com.tormelin.component.pay.google

import android.util.Log
import com.android.billingclient.api.Purchase
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.PayUtil
import com.tormelin.component.pay.base.model.PayReportMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun BillingManager.processPurchases(purchases: List<Purchase>) {
    // 第一个已支付的订单，全部处理完后回调给 callback
    var firstPurchase: Purchase? = null
    purchases.forEach { purchase ->
        val obfuscatedProfileId =
            purchase.accountIdentifiers?.obfuscatedProfileId ?: ""
        val obfuscatedAccountId =
            purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
        CDPay.notifyReceiveReportMessage(
            PayReportMessage(
                "PayBizWatch",
                "付款成功：\npurchase: $purchase\nobfuscatedProfileId: $obfuscatedProfileId\nobfuscatedAccountId: $obfuscatedAccountId"
            )
        )
        // A purchase with an empty profile id, or one that matches no entry in pendingItems, is
        // skipped.
        if (obfuscatedProfileId.isNotEmpty()) {
            val item = pendingItems[obfuscatedProfileId]
            item?.also {
                // Only PURCHASED is handled; any other state leaves the pending entry in place for
                // a later pass.
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        if (firstPurchase == null) {
                            firstPurchase = purchase
                        }
                        // A failure while logging is caught, so the acknowledge or consume step
                        // still runs.
                        try {
                            withContext(Dispatchers.IO) {
                                logOrderNotify(it.cdOrderId, it.cdCallbackUrl, it.itemId, it.skuType, purchase)
                            }
                        } catch (e: Throwable) {
                            Log.getStackTraceString(e)
                        }
                        try {
                            // 订阅与一次性商品走不同的上报方式
                            val result = if (it.skuType == "subs") {
                                acknowledgePurchase(purchase, "发起支付后")
                            } else {
                                consumePurchase(purchase, "发起支付后")
                            }
                            // The server report is launched only when acknowledge or consume
                            // returned true.
                            if (result) {
                                // The report to the server is launched without waiting, so it does not
                                // hold up the success notice.
                                PayUtil.ioLoaderScope.launch {
                                    purchaseCallbackWorker(purchase)
                                }
                            }
                        } catch (e: Throwable) {
                            Log.getStackTraceString(e)
                        }

                        // Both fields are Base64 text, giving
                        // "OrderId=<id>&GoogleData=<b64>&Signature=<b64>".
                        val notifyData = "OrderId=" + it.cdOrderId +
                                "&GoogleData=" + PayUtil.base64EncodeToString(purchase.originalJson) +
                                "&Signature=" + PayUtil.base64EncodeToString(purchase.signature)
                        // The success notice is sent even if acknowledge or consume failed or
                        // threw.
                        withContext(Dispatchers.Main) {
                            CDPay.notifyGooglePlayPurchaseSuccess(
                                it.cdOrderId,
                                it.skuType == "subs",
                                it.orderPrice,
                                it.itemId,
                                purchase.originalJson,
                                purchase.signature,
                                purchase.purchaseToken,
                                purchase.purchaseTime,
                                notifyData
                            )
                        }
                        // Once removed, a second purchase in the same batch with this id finds no
                        // item and is skipped.
                        pendingItems.remove(obfuscatedProfileId)
                    }
                    else -> {

                    }
                }
            }
        }
    }

    // Runs once, after every purchase in the batch has been handled.
    withContext(Dispatchers.Main) { callback?.onPurchasePaySuccess(firstPurchase) }
}
