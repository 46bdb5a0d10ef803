/*
 * Holds one coin-bundle offer as Gson reads it from capitalised JSON keys: coin amounts and tip
 * are kept as display strings, the price as a float, and the related payment SKU items as a list.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only id, itemId and code are var, so only these three can be changed after parsing; type
 * defaults to 2 and code to 12.
 */
data class CoinShopDailyCoinsBundleItem(
    @SerializedName("Id")
    var id: Int = 0,
    @SerializedName("BtnTitle")
    val btnTitle: String = "",
    @SerializedName("AllGetCoins")
    val coinsAllGet: String = "",
    @SerializedName("AtOnceGet")
    val coinsImmediatelyAvailable: String = "",
    @SerializedName("DailyGet")
    val coinsDailyGet: String = "",
    @SerializedName("Tip")
    val tip: String = "",
    @SerializedName("Type")
    val type: Int = 2,
    @SerializedName("ItemId")
    var itemId: String = "",
    @SerializedName("ShopItem")
    val shopItemId: String = "",
    @SerializedName("Price")
    val price: Float = 0f,
    @SerializedName("AllItemIdList")
    val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = arrayListOf(),
    @SerializedName("Code")
    var code: Int = 12,
    @SerializedName("CustomData")
    val payCustomData: String = ""
) : Serializable
