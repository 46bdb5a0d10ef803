/*
 * Names one extra card reward and its image URL, decoded by Gson; both default to empty strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ExtCardRewards(
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("ImgUrl")
    val imageUrl: String = ""
) : Serializable
