package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * VIP 信息
 */
data class VipsMembershipVipInfo(
    /**
     * 头像地址
     */
    @SerializedName("HeadImg")
    val headImgUrl: String = "",

    /**
     * 头像框地址
     */
    @SerializedName("HeadFrameUrl")
    val headFrameUrl: String = "",

    /**
     * 昵称
     */
    @SerializedName("Nick")
    val nickname: String = "",

    /**
     * 副标题
     */
    @SerializedName("SubTitle")
    val subTitle: String = "",

    /**
     * 有效期
     */
    @SerializedName("ExpireTimeStr")
    val expireTimeStr: String = "",

    /**
     * 是否显示按钮
     */
    @SerializedName("IsShowVipBtn")
    val isShowVipBtn: Boolean = true,

    /**
     * 按钮文案
     */
    @SerializedName("BtnTitle")
    val btnTitle: String = "",

    /**
     * 按钮跳转协议链接
     */
    @SerializedName("ShowVipNdaction")
    val showVipNdAction: String = "",

    /**
     * 类型
     */
    var type: Int = 0
) : Serializable {
}
