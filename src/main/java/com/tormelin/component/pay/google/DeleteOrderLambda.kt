/*
 * Deletes the purchase order with cdOrderId from the local billing database, logging success and
 * ignoring any exception.
 */
package com.tormelin.component.pay.google

import android.util.Log

private suspend fun DeleteOrderLambda.invoke() {
    try {
        BillingDbHolder.localDb.value.purchaseOrderDao().deleteOrderById(cdOrderId)
        Log.e("CDPay", "删除订单成功 $cdOrderId")
    } catch (e: Exception) {
    }
}

private data class DeleteOrderLambda(
    val cdOrderId: String
)
