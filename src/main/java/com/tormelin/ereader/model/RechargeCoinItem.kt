package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Recharge coin item
 *
 */
data class RechargeCoinItem(
    // 充值ID
    @SerializedName(value = "Id")
    val id: Int = 0,
    // 商品名字
    @SerializedName(value = "Title")
    val title: String = "",
    // 商品详情
    @SerializedName(value = "Detail")
    val detail: String = "",
    // 备注说明
    @SerializedName(value = "Remark")
    val remark: String = "",
    // 标签文字
    @SerializedName(value = "TipStr")
    val tip: String = "",
    @SerializedName(value = "ExtStr")
    val extStr: String = "",
    @SerializedName(value = "ShopItemId")
    val shopItemId: Int = 0,
    @SerializedName(value = "ItemId")
    val itemId: String = "",
    @SerializedName(value = "ShopItemType")
    val shopItemType: Int = 0,
    @SerializedName(value = "TipColor")
    val tipColor: String = "",
    @SerializedName(value = "Price")
    val price: String = "",
    @SerializedName(value = "IsDfault")
    val isDefault: Boolean = false,
    @SerializedName(value = "ShopPayType")
    val shopPayType: Int = 0,
    @SerializedName(value = "HWItemId")
    var hwItemId: String = "",
    @SerializedName(value = "TrackPosition")
    val cdTrackPosition: String = "",

    @SerializedName(value = "CustomData")
    val payCustomData: String = "",

    var isSelected: Boolean = false
): Serializable
