/*
 * Gson-mapped, Serializable pair of an optional SVIP card and its pay-source string, which is
 * empty by default.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChapterPreviewVipItemInfo(
    @SerializedName("VipItem")
    val vipItem: SVIPCardInfo? = null,
    @SerializedName("PaySource")
    val paySource: String = ""
) : Serializable
