/*
 * Pairs an item's id, integer price and title with local price text, micros amount and currency
 * code; plan and offer fields default to empty or false.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class SkuLocalPriceItem(
    val itemId: String,
    val price: Int,
    val title: String,
    val priceLocal: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val basePlanId:String = "",
    val offerId:String = "",
    val isOfferPrice:Boolean = false,
) : Serializable
