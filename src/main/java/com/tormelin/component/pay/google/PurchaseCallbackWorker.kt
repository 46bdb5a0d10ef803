/*
 * Reports one Play purchase to a callback server. If a local order matches the purchase token, it
 * is set to status 1 with the purchase attached, saved, reported to its own URL and deleted on
 * success. Otherwise it is reported with the purchase's account identifier and a configured
 * callback URL. Any exception ends the run silently.
 */
package com.tormelin.component.pay.google

import android.util.Log
import com.android.billingclient.api.Purchase
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.model.PayReportMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PurchaseCallbackWorker(
    private val purchase: Purchase
) {

    suspend fun run() {
        try {
            val purchaseToken = purchase.purchaseToken
            val order = withContext(Dispatchers.IO) {
                BillingDbHolder.instance.purchaseOrderDao().getOrderByToken(purchaseToken)
            }
            if (order != null) {
                // Saving the purchase on the order gives the stored record the JSON and signature
                // that the pending-order resend reads later.
                order.status = 1
                order.purchaseData = purchase
                withContext(Dispatchers.IO) {
                    // A failed save is ignored, and reporting still goes ahead with the in-memory
                    // order.
                    try {
                        //1.保存购买信息
                        BillingDbHolder.instance.purchaseOrderDao().updatePurchaseOrder(order)
                        Log.e("CDPay", "更新订单成功 $order")
                    } catch (ignore: Exception) {
                    }
                }
                //2.本地有订单，直接用本地的回传地址
                val isSuccess = withContext(Dispatchers.IO) {
                    BillingDbHolder.reportOrder(order.jumpUrl, order.cdOrderId, purchase.originalJson, purchase.signature)
                }
                if (!isSuccess) {
                    //2.1回传失败保留本地缓存
                    Log.e("CDPay", "回传订单：数据库中有订单，回传失败 $order")
                } else {
                    //2.2回传成功删除本地缓存订单
                    withContext(Dispatchers.IO) {
                        BillingDbHolder.instance.purchaseOrderDao().deleteOrderById(order.cdOrderId)
                    }
                }
            } else {
                //3.本地没订单，直接取Play订单上的订单号回传
                val obfuscatedAccountId =
                    purchase.accountIdentifiers?.obfuscatedAccountId ?: ""

                // This message is sent before the blank check, so it goes out even when there is
                // no account identifier.
                CDPay.notifyReceiveReportMessage(
                    PayReportMessage(
                        "PayBizWatch",
                        "回传订单：本地数据库无记录\n" +
                                "purchase: $purchase\n" +
                                "obfuscatedAccountId: $obfuscatedAccountId",
                    )
                )
                // With no account identifier there is no order ID to send, so the purchase is not
                // reported.
                if (obfuscatedAccountId.isBlank()) return
                // The backup URL is used when the primary is null or blank. If both are null or
                // blank, nothing is reported.
                val playPurchaseCallbackUrl = CDPay.getPlayPurchaseCallbackUrl()
                    .takeIf { !it.isNullOrBlank() } ?: CDPay.getBackupPlayPurchaseCallbackUrl()
                if (playPurchaseCallbackUrl.isNullOrBlank()) return
                // Nothing is stored in this branch, so a failed report here is only logged and
                // never retried.
                val isSuccess = withContext(Dispatchers.IO) {
                    BillingDbHolder.reportOrder(
                        playPurchaseCallbackUrl,
                        obfuscatedAccountId,
                        purchase.originalJson,
                        purchase.signature
                    )
                }
                Log.e(
                    "CDPay",
                    "回传订单：数据库中无订单，取Play中的订单号直接回传订单，" +
                            "回传$isSuccess $purchase"
                )
                // Returning here keeps the local-record message below from being sent for this
                // branch.
                return
            }
        } catch (ignore: Exception) {
            // An exception in either branch also skips the watch message below.
            return
        }

        // Only the local-record branch reaches this point, and a failure to send the message is
        // ignored.
        try {
            CDPay.notifyReceiveReportMessage(
                PayReportMessage(
                    "PayBizWatch",
                    "回传订单：本地数据库有记录\n" +
                            "purchase: $purchase\n" +
                            "obfuscatedAccountId: ${purchase.accountIdentifiers?.obfuscatedAccountId ?: ""}",
                )
            )
        } catch (ignore: Exception) {
        }
    }
}
