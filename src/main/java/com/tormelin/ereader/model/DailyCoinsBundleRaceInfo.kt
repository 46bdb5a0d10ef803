/*
 * Maps one race entry from JSON: head image URL, nickname, remark and time, all kept as strings
 * that default to empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DailyCoinsBundleRaceInfo(
    @SerializedName("HeadImg")
    val headImgUrl: String = "",
    @SerializedName("Nick")
    val nickname: String = "",
    @SerializedName("Remark")
    val remark: String = "",
    @SerializedName("Time")
    val time: String = "",
) : Serializable
