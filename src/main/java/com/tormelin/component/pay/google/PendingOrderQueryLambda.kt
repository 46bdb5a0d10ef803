package com.tormelin.component.pay.google

private suspend fun PendingOrderQueryLambda.invoke(): List<*> {
    return try {
        // Orders in status 1. Any failure gives an empty list instead of throwing.
        BillingDbHolder.localDb.value.purchaseOrderDao().findPendingOrder()
    } catch (e: Exception) {
        ArrayList<Any>()
    }
}

private class PendingOrderQueryLambda
