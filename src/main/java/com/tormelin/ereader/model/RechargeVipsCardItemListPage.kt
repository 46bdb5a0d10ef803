package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 充值页会员商品列表信息
 */
data class RechargeVipsCardItemListPage(
    @SerializedName("Items") val svipItems: ArrayList<RechargeVipCardItem> = ArrayList(),
    @SerializedName("VipItems") val vipItems: ArrayList<RechargeVipCardItem> = ArrayList(),
    @SerializedName("VipTitle") val vipTitle: String = "",
    @SerializedName("SvipTitle") val svipTitle: String = "",
    @SerializedName("UpVipItems") val upgradeVipItems: ArrayList<RechargeVipCardItem> = ArrayList(),
    @SerializedName("VipUpSvipInfo") val vipUpgradeToSvipInfo: RechargeVipUpgradeToSvipInfo = RechargeVipUpgradeToSvipInfo(),
    @SerializedName("UserVipInfo") val userVipInfo: RechargeUserVipInfo = RechargeUserVipInfo(),
    @SerializedName("Rules") val ruleList: ArrayList<RechargeRule> = ArrayList(),
    @SerializedName("VipBtnInfo") val vipBtnInfo: RechargeVipBtnInfo = RechargeVipBtnInfo(),
    @SerializedName("LastBuyToken") val lastBuyPurchaseToken: String = "",
    @SerializedName("LastBuyItemId") val lastBuyItemId: String = "",
    @SerializedName("VipUpgradeMode") val vipUpgradeMode: Int = 0,
    @SerializedName("PaySource") val paySource: String = ""
):Serializable
