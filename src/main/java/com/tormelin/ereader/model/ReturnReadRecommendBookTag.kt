/*
 * Describes one tag on a recommended book: a name plus two icon URLs, each empty when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReturnReadRecommendBookTag(
    @SerializedName("Icon")
    val iconUrl: String = "",

    @SerializedName("IconBlack")
    val iconBlackUrl: String = "",

    @SerializedName("Name")
    val name: String = "",
) : Serializable
