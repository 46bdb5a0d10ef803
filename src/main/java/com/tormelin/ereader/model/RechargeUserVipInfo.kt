package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 充值页面中的用户会员信息
 */
data class RechargeUserVipInfo constructor(
    @SerializedName("Nick")
    val nickname: String = "",
    @SerializedName("HeadImg")
    val headImg: String = "",
    //是否是月度会员
    @SerializedName("IsVipOrSvip")
    val isVipOrSvip: Boolean = false,
    @SerializedName("VipEndDate")
    val vipEndDate: String = "",
    @SerializedName("SvipEndDate")
    val svipEndDate: String = "",
    //增尊购买链接
    @SerializedName("ToVipUrl")
    val toVipUrl: String = "",
    //非月度会员的提示信息
    @SerializedName("NoVipRemark")
    val noVipRemark: String = ""
) : Serializable
