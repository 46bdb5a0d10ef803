package com.tormelin.component.pay.base.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An order the server created, still unpaid. parameter is the order id handed to the store,
 * jumpUrl the address the paid purchase is reported to, payUrl the H5 page for web payments.
 */
data class PayCreateOrderResult(
    @SerializedName("Parameter")
    val parameter: String = "",
    @SerializedName("JumpUrl")
    val jumpUrl: String = "",
    @SerializedName("PayUrl")
    val payUrl: String = ""
) : Serializable
