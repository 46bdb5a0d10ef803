/*
 * Groups the preloadable ads for one placement ("ShowPlace"), with a "ReleaseSeconds" duration and
 * a content URL, parsed by Gson.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PreloadAdItem(
    @SerializedName("ShowPlace")
    val showPlace: Int = 0,
    @SerializedName("ReleaseSeconds")
    val releaseSeconds: Long = 0,
    @SerializedName("Ads")
    val adInfoList: ArrayList<PreloadAdInfo> = arrayListOf(),
    @SerializedName("ContentUrl")
    val contentUrl: String = ""
) : Serializable
