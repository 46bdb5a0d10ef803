/*
 * Describes one purchasable font as sent by the server, with Gson mapping the capitalised JSON
 * keys onto these properties.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isDownloading is the only mutable property and has no SerializedName, so it holds local download
 * state; it still counts in data class equals and hashCode.
 */
data class Font(
    // 字体id
    @SerializedName("FontId")
    val fontId: Int = 0,

    // 字体名称
    @SerializedName("FontName")
    val fontName: String = "",

    // 展示图片
    @SerializedName("FontImg")
    val fontImage: String = "",

    // 图片url
    @SerializedName("FontImgUrl")
    val fontImageUrl: String = "",

    // 夜间图片url
    @SerializedName("FontImgUrlNight")
    val fontImageUrlNight: String = "",

    // 价格（金币）
    @SerializedName("Price")
    val price: Int = 0,

    // 是否已经购买
    @SerializedName("HasBuy")
    val hasBuy: Boolean = false,

    // 下载字体的url
    @SerializedName("DownloadUrl")
    val downloadUrl: String = "",

    // 标记当前字体是否正在下载
    var isDownloading: Boolean = false
): Serializable
