/*
 * Holds a VIP status row with left and right titles, a date-time text and a URL, mapped by Gson.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The date-time arrives as ready text; nothing here parses it.
 */
data class UserVipInfo(
    @SerializedName("LeftTitle") val leftTitle:String = "",
    @SerializedName("DateTimeStr") val dateTimeStr:String = "",
    @SerializedName("RightTitle") val rightTitle:String = "",
    @SerializedName("Url") val url:String = "",
):Serializable
