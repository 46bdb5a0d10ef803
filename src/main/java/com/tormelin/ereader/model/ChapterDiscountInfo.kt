/*
 * Holds one purchase option offered for chapters, filled by Gson from capitalized JSON keys. Every
 * constructor parameter has a default, so an absent key leaves an empty string, zero or false.
 * isDefault and isHot are var, so they can be changed after parsing.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChapterDiscountInfo(
    @SerializedName("AutoID")
    val autoID: String = "", // "-100000" 表示单章购买
    @SerializedName("Name")
    val name: String = "", // 优惠名称
    @SerializedName("Value")
    val value: String = "",
    @SerializedName("Discount")
    val discount: String = "", // 优惠折扣
    @SerializedName("Coin")
    val coin: Int = 0, // 当前价格
    @SerializedName("Origin_Coin")
    val originCoin: Int = 0, // 原价
    @SerializedName("BatchBuyStatus")
    val batchBuyStatus: Int = 0,
    @SerializedName("BtnTextFirstLine")
    val btnTextFirstLine: String = "",
    @SerializedName("BtnTextSecondText")
    val btnTextSecondText: String = "",
    @SerializedName("ChargeUrl")
    val chargeUrl: String = "", // 购买URL
    @SerializedName("IsDefault")
    var isDefault: Boolean = false, // 是否是默认选择
    @SerializedName("IsHot")
    var isHot: Int = 0
) : Serializable {
    /**
     * This compares the raw string exactly, so a differently written id such as "-100000.0" does
     * not match, and the empty default returns false.
     */
    fun isSingleChapterBuy(): Boolean {
        return autoID == "-100000"
    }
}
