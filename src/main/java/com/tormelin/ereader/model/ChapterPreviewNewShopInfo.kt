package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @param paymentList 支付方式
 */
data class ChapterPreviewNewShopInfo(
    @SerializedName("Items")
    val coinItemList: ArrayList<CoinShopItem> = ArrayList(),

    @SerializedName("ChargeBonusList")
    val dailyCoinsBundleList: ArrayList<CoinShopDailyCoinsBundleItem> = ArrayList(),

    @SerializedName("PayInfoList")
    val paymentList: ArrayList<PaymentTypeInfo> = ArrayList(),

    @SerializedName("PaySource")
    val paySource: String = "",

    @SerializedName("PageStyle")
    val pageStyle: Int = 0,

    @SerializedName("NewChargeBonusList")
    val newDailyCoinsBundleList: ArrayList<DailyCoinsBundleBCardInfo> = ArrayList(),

    @SerializedName("ShopEntranceIsShow")
    val shopEntranceIsShow: Boolean = true,

    @SerializedName("HsCollectInfo")
    val halfScreenCollectInfo: String = "",

    @SerializedName("SvipItem")
    val svipItem: SVIPCardInfo? = null,

    @SerializedName("Priority")
    val priority: Int = 0,

    @SerializedName("SubscribeModuleList")
    val subsList: ArrayList<ChapterPreviewSubsItem> = ArrayList(),

    @SerializedName("ZoneInfoGroup")
    val activityZoneInfo: RechargeShopRechargeGroup? = null
) : Serializable
