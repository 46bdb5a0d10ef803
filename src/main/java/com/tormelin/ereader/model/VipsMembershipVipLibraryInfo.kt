/*
 * Holds the VIP library section read from JSON, with a title, a "more" text and URL, and its
 * categories.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each nested type is Serializable, so everything from this object down to each image can be
 * Java-serialized.
 */
data class VipsMembershipVipLibraryInfo(
    /**
     * 标题
     */
    @SerializedName("Title")
    val title: String = "",

    /**
     * 更多跳转文案
     */
    @SerializedName("MoreText")
    val moreText: String = "",

    /**
     * 更多跳转地址
     */
    @SerializedName("MoreUrl")
    val moreUrl: String = "",

    /**
     * 列表
     */
    @SerializedName("VipCates")
    val categoryList: ArrayList<VipsMembershipVipLibraryCategory> = ArrayList()
) : Serializable
