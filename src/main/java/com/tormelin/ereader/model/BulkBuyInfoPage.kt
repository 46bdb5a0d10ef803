/*
 * Carries the parsed list of bulk-buy options with the user's cash and gift balances and a status.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills bulkBuyInfoList from the BatchBuyTypeList key, so the property can be renamed but the
 * annotation string cannot.
 */
data class BulkBuyInfoPage(

    @SerializedName("FreeMessage")
    val freeMessage: String = "",

    @SerializedName("UserCoins")
    val userCoins: Int = 0, //用户拥有现金数

    @SerializedName("GiftMoney")
    val giftMoney: Int = 0, //用户拥有礼金数

    @SerializedName("BatchBuyTypeList")
    val bulkBuyInfoList: ArrayList<BulkBuyInfo> = arrayListOf(),

    @SerializedName("Status")
    var status: Int = 0,

    @SerializedName("UserGroup")
    var userGroup: Int = 0, //上报使用 1大号，2小号
) : Serializable
