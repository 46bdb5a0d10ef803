/*
 * Describes one daily coins bundle offer as read from JSON, with each property bound to its JSON
 * key through a Gson SerializedName annotation. Because every constructor parameter has a default,
 * Kotlin also generates a no-argument constructor, so keys absent from the JSON keep these
 * defaults rather than becoming null.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Coin amounts arrive as strings, while price is a float and limitTime is a long, so callers
 * needing arithmetic must convert the strings themselves. Type falls back to 2 when absent. Java
 * serialization of an instance also serializes correspondingSkuItemList, so each
 * PaymentCorrespondingSkuItem in it must be serializable too, or writing the object fails.
 */
data class DailyCoinsBundleItem(
    @SerializedName("Title")
    val title: String = "",//商品名称
    @SerializedName("ImgUrl")
    val imgUrl: String = "",//商品总封图
    @SerializedName("AtOnceGetCoins")
    val coinsImmediatelyAvailable: String = "",//购买
            //立即获得所有金币
    @SerializedName("AtOnceGetAwartCoin")
    val awardCoinsImmediatelyAvailable: String = "",//购买
            //立即获得所有金币
    @SerializedName("DailyGetCoins")
    val coinsDailyGet: String = "",//购买
            //连续N天每天获得
    @SerializedName("AllGetCoins")
    val coinsAllGet: String = "",//购买后
            //一共获得所有金币
    @SerializedName("BtnName")
    val btnName: String = "",//按钮文字内容
    @SerializedName("ExpireTime")
    val expireTime: String = "",
    @SerializedName("Type")
    val type: Int = 2,
    @SerializedName("AllGetCoinsRemark")
    val coinsAllGetRemark: String = "",
    @SerializedName("ItemId")
    val itemId: String = "",
    @SerializedName("ShopItem")
    val shopItemId: String = "",
    @SerializedName("Price")
    val price: Float = 0f,
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("AllItemIdList")
    val correspondingSkuItemList: ArrayList<PaymentCorrespondingSkuItem> = ArrayList(),
    @SerializedName("Code")
    val code: Int = 0,
    @SerializedName("AtOnceGetCoinsImgUrl")
    val coinsImmediatelyAvailableImgUrl: String = "",//购买
    //立即获得所有金币 背景图
    @SerializedName("AtOnceGetAwartCoinImgUrl")
    val awardCoinsImmediatelyAvailableImgUrl: String = "",//购买
    //立即获得所有金币 背景图
    @SerializedName("DailyGetCoinsImgUrl")
    val coinsDailyGetImgUrl: String = "",//购买
    //连续N天每天获得 背景图
    @SerializedName("LeftTip")
    val leftCornerTip: String = "",
    @SerializedName("LimitTime")
    val limitTime: Long = 0,
    @SerializedName("BtnTitleC3")
    val btnTitleC3: String = "",
    @SerializedName("GetNum")
    val getNum: Int = 0,
    @SerializedName("OpenDays")
    val openDays: Int = 0,
    @SerializedName("SubTitle")
    val subTitle: String = ""
, @SerializedName("DailyLoginFreeCoins") val dailyLoginFreeCoins: Int = 0
, @SerializedName("DailyLoginDays")    val dailyLoginDays: Int = 0
,
@SerializedName("CustomData") val payCustomData: String = "",
): Serializable
