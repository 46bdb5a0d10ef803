/*
 * One Gson-mapped entry of a group's mixing area: a style code defaulting to 1, plus new-bonus,
 * SVIP, VIP and coin item payloads, each null unless present.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RechargeShopRechargeMixingArea(
    @SerializedName("Style")
    val style: Int = 1,
    @SerializedName("NewBonus")
    val newBonus: DailyCoinsBundleBCardInfo? = null,
    @SerializedName("Svip")
    val svip: SVIPCardInfo? = null, //svip 信息
    @SerializedName("Vip")
    val vip: SVIPCardInfo? = null, //vip 信息
    @SerializedName("ChargeItem")
    val coin: CoinShopItem? = null, //充值金币商品信息
) : Serializable {
}
