/*
 * Resends every order the local database returns as pending, reading the orders on the IO
 * dispatcher and reporting each one to its stored callback URL. An order is deleted only after its
 * report succeeds, so failed orders stay stored for the next run.
 */
package com.tormelin.component.pay.google

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PendingOrderCallbackSender {

    suspend fun run() {
        val orders = withContext(Dispatchers.IO) {
            BillingDbHolder.instance.purchaseOrderDao().findPendingOrder()
        }
        // A null or empty result means there is nothing to resend.
        if (orders.isNullOrEmpty()) return
        for (order in orders) {
            // An exception for one order is swallowed so the loop moves on to the next, and that
            // order is kept.
            try {
                val isSuccess = withContext(Dispatchers.IO) {
                    BillingDbHolder.reportOrder(order.jumpUrl, order.cdOrderId, order.purchaseData.originalJson, order.purchaseData.signature)
                }
                //回传成功删除本地缓存订单，失败则保留本地缓存
                if (isSuccess) {
                    withContext(Dispatchers.IO) {
                        BillingDbHolder.instance.purchaseOrderDao().deleteOrderById(order.cdOrderId)
                    }
                }
            } catch (ignore: Exception) {
            }
        }
    }
}
