package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 书架弹窗广告内容
 */
data class PopupAd(
    /**
     * ID
     */
    @SerializedName(value = "Id")
    val id: Int = 0,

    /**
     * 图片地址
     */
    @SerializedName(value = "ImgSrc")
    val imgUrl: String = "",

    /**
     * 开始时间（按时区显示）
     */
    @SerializedName(value = "BeginTime")
    val beginTime: String = "",

    /**
     * 结束时间（按时区显示）
     */
    @SerializedName(value = "EndTime")
    val endTime: String = "",

    /**
     * 跳转链接地址
     */
    @SerializedName(value = "Href")
    val actionUrl: String = "",

    /**
     * 广告类型 1：福利广告
     */
    @SerializedName(value = "Type")
    val type: Int = 0,
) : Serializable {
}
