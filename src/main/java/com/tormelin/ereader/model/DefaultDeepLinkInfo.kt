/*
 * Maps default deep link settings from JSON, with DefaultNdaction read into link and OpenSeconds
 * into waitOpenSeconds.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DefaultDeepLinkInfo(
    @SerializedName("Type")
    val type: Int = 0,
    @SerializedName("OpenSeconds")
    val waitOpenSeconds: Int = 0,
    @SerializedName("DefaultNdaction")
    val link: String = "",
    @SerializedName("LinkType")
    val linkType: Int = 0, // 超链接类型
    var duration: Long = 0,
) : Serializable
