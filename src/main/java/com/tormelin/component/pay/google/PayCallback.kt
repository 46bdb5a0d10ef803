package com.tormelin.component.pay.google

import com.android.billingclient.api.Purchase

/** What the billing client tells the pay flow. */
interface PayCallback {
    /**
     * Empty by default, so implementers need not override it.
     */
    fun onReady() {}

    fun onError(code: Int, message: String = "")

    /** purchase is null when none of the delivered purchases belonged to a pending order. */
    fun onPurchasePaySuccess(purchase: Purchase?)
}
