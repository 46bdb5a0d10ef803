/*
 * Carries a VIP card's title texts, button name, action and icon URL, which Gson reads from
 * capitalized JSON keys.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so any key missing from the JSON leaves its field as an empty
 * string.
 */
data class UserVipCardInfo(
    @SerializedName("Title") val title:String = "",
    @SerializedName("SubTitle") val subTitle:String = "",
    @SerializedName("BtnName") val btnName:String = "",
    @SerializedName("NdAction") val ndAction:String = "",
    @SerializedName("IconUrl") val iconUrl:String = "",
):Serializable
