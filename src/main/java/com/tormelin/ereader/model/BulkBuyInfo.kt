/*
 * Describes one bulk-download option as Gson parses it from JSON, with price, discount, button
 * text and selection flags; Serializable lets it be written with Java serialization.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor and keys missing
 * from the JSON keep these values; value, isDefault and isHot are var so they can change after
 * parsing.
 */
data class BulkBuyInfo(
    @SerializedName("AutoID")
    val autoId: String = "", //批量下载类型自动ID

    @SerializedName("Name")
    val name: String = "", //批量下载类型名称

    @SerializedName("Value")
    var value: String = "", //批量下载数量

    @SerializedName("Discount")
    val discount: String = "", //打折信息

    @SerializedName("Coin")
    val coin: Int = 0, //实付书币

    @SerializedName("Origin_Coin")
    val originCoin: Int = 0, //原价书币

    @SerializedName("BatchBuyStatus")
    val batchBuyStatus: Int = 0, //批量购买状态0无，1购买，2续费

    @SerializedName("BtnTextFirstLine")
    val btnTextFirstLine: String = "", //按钮文字第一行

    @SerializedName("BtnTextSecondText")
    val btnTextSecondText: String = "", //按钮文字第二行

    @SerializedName("ChargeUrl")
    val chargeUrl: String = "", //充值入口url（paytype=2时）

    @SerializedName("IsDefault")
    var isDefault: Boolean = false, //是否默认勾选

    @SerializedName("IsHot")
    var isHot: Int = 0, //热销标识0:非热销，1:热销标识

    @SerializedName("BtnTextFirstLineIsPrice")
    val btnTextFirstLineIsPrice: Boolean = false, //priceText字段中第一个书币价格是否醒目显示
) : Serializable
