/*
 * Holds one Gson-parsed page of recharge offers plus the remaining time and third-party payment
 * settings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * itemList is a var, so the offer list can be swapped after parsing; if Items is absent, it starts
 * as an empty list.
 */
data class RechargeCoinItemListPage(
    // 充值商品列表
    @SerializedName(value = "Items")
    var itemList: ArrayList<RechargeCoinItem> = ArrayList(),
    // 剩余时间
    @SerializedName(value = "RemainingTime")
    val remainingTime: Long = 0,
    // 是否需要显示第三方支付方式
    @SerializedName(value = "IsShowThirdPayment")
    val isShowThirdPayment: Boolean = false,
    // 第三方支付地址
    @SerializedName(value = "ThirdPaymentUrl")
    val thirdPaymentUrl: String = "",
    @SerializedName(value = "PaySource")
    val paySource: String = ""
): Serializable
