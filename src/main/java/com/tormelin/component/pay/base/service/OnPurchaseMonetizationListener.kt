package com.tormelin.component.pay.base.service

import com.tormelin.component.pay.base.model.PurchaseItemMonetization

/** Receives the store's localized prices for one-time and subscription items together. */
interface OnPurchaseMonetizationListener {
    /**
     * Both lists arrive in one call, so neither kind of price is shown before the other is known.
     */
    fun onPurchaseItemMonetizationResult(
        inAppItemList: ArrayList<PurchaseItemMonetization>,
        subsAppItemList: ArrayList<PurchaseItemMonetization>
    )
}
