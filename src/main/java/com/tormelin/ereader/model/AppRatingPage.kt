/*
 * Describes an app-rating page for Gson: visibility flags, selectable tags, an optional reward and
 * a refresh index.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Several properties take other JSON key names, such as Index for refreshToken and ExtraBonus for
 * appRatingReward; the reward defaults to null.
 */
data class AppRatingPage(
    @SerializedName("IsShow")
    val isShow: Boolean = false,
    @SerializedName("HasAppEvaluate")
    val hasAppEvaluate: Boolean = false,
    @SerializedName("TagList")
    val tagList: ArrayList<AppRatingTag> = ArrayList(),
    @SerializedName("ExtraBonus")
    val appRatingReward: AppRatingReward? = null,
    @SerializedName("Index")
    val refreshToken: Int = 0,
    @SerializedName("HasRefresh")
    val canRefresh: Boolean = false,
    @SerializedName("Source")
    val source: String = "",
) : Serializable
