/*
 * Describes one reward entry in the points block: name, remark and image URL, each defaulting to
 * empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReturnReadRecommendRewardInfo(
    @SerializedName("Name")
    val name: String = "",

    @SerializedName("Remark")
    val remark: String = "",

    @SerializedName("Img")
    val imgUrl: String = "",
) : Serializable
