/*
 * Runs queryPurchase on the IO dispatcher, and the caller suspends until it returns.
 */
package com.tormelin.component.pay.google

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BillingManager.startOnIo() {
    withContext(Dispatchers.IO) {
        queryPurchase()
    }
}
