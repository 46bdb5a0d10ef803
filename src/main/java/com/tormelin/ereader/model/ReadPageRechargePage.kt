/*
 * Carries the reading page's recharge prompt: shop screen info, whether the money suffices, the
 * prompt texts and the user's coin and gift balances.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Property names differ from their JSON keys: title comes from "BalanceNotEnough", subTitle from
 * "LockNeedCoins" and userBalanceCoin from "Money". A missing key leaves an empty string, zero or
 * false.
 */
data class ReadPageRechargePage(
    @SerializedName("NewShopScreen")
    val newShopInfo: ChapterPreviewNewShopInfo = ChapterPreviewNewShopInfo(),
    @SerializedName("IsMoneyEnough")
    val isMoneyEnough:Boolean = false,
    @SerializedName("BalanceNotEnough")
    val title:String = "",
    @SerializedName("LockNeedCoins")
    val subTitle:String = "",
    @SerializedName("GiftMoney")
    val userBalanceGift: Int = 0,
    @SerializedName("Money")
    val userBalanceCoin: Int = 0,
    @SerializedName("UserGroup")
    val userGroup: Int = 0,
) : Serializable
