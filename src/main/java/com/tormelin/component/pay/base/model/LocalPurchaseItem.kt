package com.tormelin.component.pay.base.model

import java.io.Serializable

/** A purchase started in this session, kept until the store answers for its order. */
data class LocalPurchaseItem(
    val skuType: String,
    val itemId: String,
    val hwItemId: String,
    val orderPrice: String,
    val cdOrderId: String,
    val cdCallbackUrl: String
) : Serializable
