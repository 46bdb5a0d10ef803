/*
 * Fetches results for two lists of item IDs through the shared billing manager, one query after
 * the other. It then passes both results to the listener together in a single call.
 */
package com.tormelin.component.pay.google

import com.tormelin.component.core.CDComponent
import com.tormelin.component.pay.base.service.OnPurchaseMonetizationListener

class MonetizationResultDispatcher(
    private val purchaseItems: ArrayList<String>,
    private val secondItems: ArrayList<String>,
    private val listener: OnPurchaseMonetizationListener
) {/**
 * +价格更新
 */
    suspend fun run() {
        val billing = BillingManager.getInstance(CDComponent.context.applicationContext)
        val purchaseItemResult = billing.queryPurchaseItems(purchaseItems)
        val secondItemResult = billing.querySecondItems(secondItems)
        listener.onPurchaseItemMonetizationResult(purchaseItemResult, secondItemResult)
    }


}
