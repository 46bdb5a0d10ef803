/*
 * Holds author details that Gson maps from the JSON keys Img, Nick, SubTitle and Tag; absent keys
 * leave empty strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RewardAuthorInfo(
    @SerializedName("Img")
    val img :String = "",
    @SerializedName("Nick")
    val nick :String = "",//作者名
    @SerializedName("SubTitle")
    val subTitle :String = "",
    @SerializedName("Tag")
    val tag :String = ""//作者标签
):Serializable
