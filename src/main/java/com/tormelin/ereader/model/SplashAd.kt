/*
 * Holds one splash advertisement as Gson reads it from JSON, binding each field to the key in its
 * SerializedName. The begin and end times stay unparsed strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Absent keys keep their defaults, and isFullScreen falls back to 1, not 0.
 */
data class SplashAd(
    @SerializedName("Id")
    val id: String = "",

    @SerializedName("ImgSrc")
    val imgUrl: String = "",

    @SerializedName("BeginTime")
    val beginTime: String = "",

    @SerializedName("EndTime")
    val endTime: String = "",

    @SerializedName("Duration")
    val duration: Long = 0L,

    @SerializedName("Href")
    val ndActionStr: String = "",

    @SerializedName("IsFllScreen")
    val isFullScreen: Int = 1,

    @SerializedName("GdsId")
    val gdsId: String = "",

    @SerializedName("ShowTimes")
    val showTimes: Int = 0
) : Serializable {
}
