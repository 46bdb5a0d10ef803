/*
 * One recharge coin entry for the main popup, read by Gson with its payment methods.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * coinShopItem stays null when the Item key is missing.
 */
data class MainPopupRechargeCoinItem(
    @SerializedName(value = "Title")
    val title: String = "", //标题
    @SerializedName(value = "Item")
    val coinShopItem: CoinShopItem? = null,
    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(), //支付方式
    @SerializedName(value = "PaySource")
    val paySource: String = ""
) : Serializable
