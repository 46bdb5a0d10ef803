/*
 * Resumes a BillingManager by calling processPurchaseList with a null argument.
 */
package com.tormelin.component.pay.google

private suspend fun PurchaseListContinuation.invoke() {
    manager.processPurchaseList(null)
}

private data class PurchaseListContinuation(
    val manager: BillingManager
)
