package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 小说详情页 -- 标签
 */
data class BookDetailRecommendTag(
    @SerializedName("TagName")
    val tagName: String = "",//标签名称
    @SerializedName("ActionUrl")
    val link: String = "",//跳转链接
) : Serializable
