/*
 * Holds one rating tag's numeric id and its name, stored as label.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppRatingTag(
    @SerializedName("Id")
    val id: Long = 0L,
    @SerializedName("Name")
    val label: String = "",
)  : Serializable
