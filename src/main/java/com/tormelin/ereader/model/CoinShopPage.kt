/*
 * Holds the coin shop page as parsed from JSON by Gson, with each property bound to its server key
 * through SerializedName. It carries payment types, recharge groups, shop items, daily bonus
 * lists, SVIP items, coupon flags and marquee messages, and implements Serializable.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor; Gson uses it, and keys
 * absent from the JSON keep these empty or zero defaults. Only itemList is a var, so its list can
 * be reassigned after parsing.
 */
data class CoinShopPage(
    @SerializedName(value = "PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = arrayListOf(),

    /**
     * 支付来源
     */
    @SerializedName(value = "PaySource")
    val paySource: String = "",

    @SerializedName(value = "RechargeGroups")
    val rechargeGroups: ArrayList<RechargeShopRechargeGroup> = arrayListOf(),

    @SerializedName(value = "Items")
    var itemList: ArrayList<CoinShopItem> = arrayListOf(),

    /**
     * 剩余时间
     */
    @SerializedName(value = "RemainingTime")
    val remainingTime: Long = 0L,

    /* 每日充值福利 */
    @SerializedName(value = "ChargeBonusList")
    val dailyCoinsBundleList: ArrayList<CoinShopDailyCoinsBundleItem> = arrayListOf(),
    /**
     * 优惠券数量备注
     */
    @SerializedName(value = "CouponNumRemark")
    val couponNumRemark: String = "",

    /**
     * 是否有优惠券
     */
    @SerializedName(value = "HasCoupon")
    val hasCoupon: Boolean = false,

    @SerializedName(value = "NewChargeBonusList")
    val newBonusCards: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf(),

    @SerializedName("SvipItems")
    val svipItems: ArrayList<SVIPCardInfo> = arrayListOf(),

    /**
     * 跑马灯消息
     */
    @SerializedName("MsgInfos")
    val marquee: ArrayList<MarqueeMsg> = arrayListOf()
) : Serializable
