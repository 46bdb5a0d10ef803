/*
 * Holds three flags, read by Gson from the named JSON keys, saying which membership purchases are
 * allowed; absent keys stay false.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RechargeVipBtnInfo(
    //月度是否可以购买
    @SerializedName("VipIsBuy")
    val canBuyVip: Boolean = false,
    //增尊是否可以购买
    @SerializedName("SvipIsBuy")
    val canBuySvip: Boolean = false,
    //是否可以“从月度升级到增尊”
    @SerializedName("upgradeToSvipIsBuy")
    val canBuyUpgradeToSvip: Boolean = false
) : Serializable
