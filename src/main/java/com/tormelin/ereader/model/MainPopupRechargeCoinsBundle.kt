/*
 * Gson-mapped popup payload for a coin-bundle recharge offer, with a title, an optional card,
 * payment options and a pay source.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MainPopupRechargeCoinsBundle(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Item")
    val cardInfo: DailyCoinsBundleBCardInfo? = null,
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),
    @SerializedName("PaySource")
    val paySource: String = ""
) : Serializable
