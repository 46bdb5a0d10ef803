/*
 * Holds a rating reward's tips, button label and Ndaction string, read by Gson.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The CoinsStr key lands in tagStr.
 */
data class AppRatingReward(
    @SerializedName("Tips")
    val tips: String = "",
    @SerializedName("CoinsStr")
    val tagStr: String = "",
    @SerializedName("BtnStr")
    val btnStr: String = "",
    @SerializedName("Ndaction")
    val ndaction: String = "",
) : Serializable
