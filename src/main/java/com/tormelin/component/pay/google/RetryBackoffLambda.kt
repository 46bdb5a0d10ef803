/*
 * Retries the billing connection three times, with growing waits between tries.
 */
package com.tormelin.component.pay.google

import kotlinx.coroutines.delay
import kotlin.math.pow

suspend fun BillingManager.retryBackoff() {
    for (i in 0..2) {
        // For i = 0, 1, 2 the wait is 30000, 60000 and 120000 ms.
        val waitTime = 2.0.pow(i).toLong() * 30000L // 以 30s 为基准指数退避
        delay(waitTime)
        retryConnection()
    }
}
