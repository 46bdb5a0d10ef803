package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 刷新当前页的商品
 */
data class RefreshRechargeRecommendInfo(
    @SerializedName("ChargeItem") val coinShopItem: CoinShopItem? = null,
    @SerializedName("CardInfo") val cardInfo: DailyCoinsBundleBCardInfo? = null,
    @SerializedName("SvipItem") val svipItem: SVIPCardInfo? = null
):Serializable
