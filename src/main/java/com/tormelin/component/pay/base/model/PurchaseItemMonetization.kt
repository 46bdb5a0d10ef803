/*
 * Describes one purchasable item, with its display price and its amount in micro-units of a
 * currency.
 */
package com.tormelin.component.pay.base.model

import java.io.Serializable

/**
 * The base plan, offer and offer-price flag default to empty, null and false, and are marked for
 * subscriptions.
 */
data class PurchaseItemMonetization(
    val isSubs: Boolean,//是否订阅商品
    val itemId: String,//商品ID

    val formattedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,

    val basePlanId: String ="", // subs
    val offerId: String? = null, // subs
    val isOfferPrice: Boolean = false // subs
): Serializable
