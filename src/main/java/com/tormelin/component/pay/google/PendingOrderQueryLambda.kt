package com.tormelin.component.pay.google

private suspend fun PendingOrderQueryLambda.invoke(): List<*> {
    return try {
        // Status 1 is looked up by value. Any failure gives an empty list instead of throwing.
        BillingDbHolder.localDb.value.purchaseOrderDao().getAllByStatus(1)
    } catch (e: Exception) {
        ArrayList<Any>()
    }
}

private class PendingOrderQueryLambda
