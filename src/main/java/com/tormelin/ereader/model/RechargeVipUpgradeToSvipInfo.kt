package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 会员升级商品信息
 */
data class RechargeVipUpgradeToSvipInfo(
    @SerializedName("VipUpgradeMonth") val vipUpgradeMonth: Int = 0,
    @SerializedName("VipEndTime") val vipEndTime: String = "",
    @SerializedName("SvipEndTime") val svipEndTime: String = "",
    @SerializedName("VipEndDay") val vipEndDay: Int = 0,
    @SerializedName("SvipEndDay") val svipEndDay: Int = 0,
    @SerializedName("SvipWebUrl") val svipWebUrl: String = ""
):Serializable
