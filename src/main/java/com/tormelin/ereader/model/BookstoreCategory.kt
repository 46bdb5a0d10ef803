package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 书城分类标签
 */
data class BookstoreCategory(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("cover")
    val coverUrl: String = "",
    @SerializedName("cover2")
    val cover2Url: String = "",
    @SerializedName("moreId")
    val moreId: String = "",
    @SerializedName("moreType")
    val moreType: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("url")
    val url: String = ""
) : Serializable
