/*
 * Same shape as the coin-bundle popup, but its single item is an SVIP card; every field defaults
 * to empty or null.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MainPopupRechargeSVIP(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Item")
    val svipItem: SVIPCardInfo? = null,
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = ""
) : Serializable
