package com.tormelin.component.pay.base.model

import java.io.Serializable

/**
 * One item to pay for, as the shop lists it. realCurrency carries the Huawei item id where there
 * is one, costType the coupon id ("0": none). isSubscription is taken from the server's
 * subscription item list before the purchase starts.
 */
data class PayRequestItem(
    val id: Int,
    val itemId: String,
    val shopItemId: String,
    val price: String,
    val realCurrency: String,
    val costType: String,
    val paySource: String,
    val payCustomData: String?,
    val isOfferPrice: Boolean = false
) : Serializable {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and toString, and
     * copy() resets it to false.
     */
    var isSubscription: Boolean = false
}
