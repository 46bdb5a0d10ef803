/*
 * Holds the fixed-price purchase dialog data the server returns, with Gson mapping each JSON key
 * named in SerializedName onto a property, and is Serializable so it can be passed as a single
 * value.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The coin prices arrive as Strings while the user's coin and gift balances are Ints, so price
 * must be parsed before comparing it with balance; because every parameter has a default, Kotlin
 * emits a no-argument constructor and Gson keeps these defaults for absent keys.
 */
data class FixedPriceDialogInfo (
    // 数值 后台返回页面做固定描述性信息 SubTitle
    @SerializedName("Tips")
    val subTitle: String = "",

    //固定价格 原始金币数值 Coins
    @SerializedName("Origin_Coin")
    val fixedPriceOriginCoins: String = "",

    //固定价格 打折后金币数值 Coins
   @SerializedName("Coins")
   val fixedPriceCoins: String = "",

   //打折测信息
   @SerializedName("DiscountStr")
   val discountStr: String = "",

    // 购买状态标记
    @SerializedName("Status")
    val status: Int = 0,

    // 购买链接
    @SerializedName("Href")
    val buyLink: String = "",

    @SerializedName("BtnStr")
    val buyBtnStr: String = "",

    @SerializedName("ToChargeLink")
    val toMoreReChargeLink: String = "",

    @SerializedName("UserCoins")
    val userBalanceCoin: Int = 0,

    @SerializedName("GiftMoney")
    val userBalanceGift: Int = 0,
): Serializable
