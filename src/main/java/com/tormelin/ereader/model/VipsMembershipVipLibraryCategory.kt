/*
 * Describes one VIP library category read from JSON, with a title, a subtitle, its image entries
 * and a target URL.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The imagesList default creates a new empty ArrayList for each instance.
 */
data class VipsMembershipVipLibraryCategory(
    /**
     * 标题
     */
    @SerializedName("Title")
    val title: String = "",

    /**
     * 副标题
     */
    @SerializedName("SubTitle")
    val subTitle: String = "",

    /**
     * 图片
     */
    @SerializedName("CateImg")
    val imagesList: ArrayList<VipsMembershipVipLibraryCategoryImg> = ArrayList(),

    /**
     * 跳转地址
     */
    @SerializedName("Url")
    val url: String = ""
) : Serializable
