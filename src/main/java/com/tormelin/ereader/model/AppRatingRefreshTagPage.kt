/*
 * Holds a refreshed tag list and its Index, kept as refreshToken, from JSON.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class AppRatingRefreshTagPage(
    @SerializedName("TagList")
    val tagList: ArrayList<AppRatingTag> = ArrayList(),
    @SerializedName("Index")
    val refreshToken: Int = 0,
)
