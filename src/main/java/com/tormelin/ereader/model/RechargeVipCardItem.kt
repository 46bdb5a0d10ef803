/*
 * Describes one purchasable membership card from server JSON: prices, store item IDs, corner badge
 * type, free days, pay custom data, plus a mutable isSelected flag.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor and
 * JSON-missing fields keep these defaults; changing the var isSelected changes equals and
 * hashCode.
 */
data class RechargeVipCardItem constructor(
    //月会员购买规则表 ID主键
    @SerializedName("Id")
    val id: Int  = 0,
    /**
     * 续费所需要的金币数量
     */
    @SerializedName("NeedMoney")
    val needMoney: Int  = 0,
    /**
     * 标题
     */
    @SerializedName("Title")
    val title: String  = "",
    /**
     * 订阅描述
     */
    @SerializedName("SubTitle")
    val subTitle: String  = "",
    /**
     * 支付唯一标识
     */
    @SerializedName("ItemId")
    val itemId: String  = "",

    /**
     * 短码商品
     */
    @SerializedName("ShopItem")
    val shopItemId: String  = "",
    /**
     * 右上角显示的角标类型
     */
    @SerializedName("ShowCorner")
    val showCorner: Int = 0,
    /**
     * 赠送的免费天数
     */
    @SerializedName("FreeDays")
    val freeDays: Int = 0,
    @SerializedName("ItemWelfare")
    val itemWelfare: String = "",
    @SerializedName("Tip")
    val tip: String = "",
    /**
     * 原价
     */
    @SerializedName("OriginMoney")
    val originMoney: Int = 0,
    /**
     * 可以购买
     */
    @SerializedName("IsBuyBtn")
    val canBuy: Boolean = true,
    /**
     * 华为的hwItemId
     */
    @SerializedName("HWItemId")
    val hwItemId: String = "",
    /**
     * 支付的自定义数据
     */
    @SerializedName("CustomData")
    val payCustomData: String = "",
    var isSelected: Boolean = false,
) : Serializable {
    /**
     * Declared in the body, so it is left out of equals, hashCode, toString and copy; Gson still
     * fills it from TrackPosition.
     */
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
}
