/*
 * Holds a bulk-buy confirmation reply parsed by Gson: the nested item content, the cash and gift
 * balances, and the coins still needed.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BulkBuyConfirmPage(
    @SerializedName("item")
    val content: BulkBuyConfirmContent = BulkBuyConfirmContent(),

    @SerializedName("Money")
    val money: Int = 0, //现金余额

    @SerializedName("GiftMoney")
    val giftMoney: Int = 0, //礼金余额

    @SerializedName("Need")
    val need: Int = 0, //批量下载还需书币
) : Serializable
