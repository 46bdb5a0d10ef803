/*
 * Carries two Gson-mapped flags, ShowSignCardPop and HasExtraReward; every parameter has a
 * default, so missing keys leave them false.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChapterPreviewNewSignCardEntranceInfo(
    @SerializedName("ShowSignCardPop")
    val showSignCardPop: Boolean = false,

    @SerializedName("HasExtraReward")
    val hasExtraReward: Boolean = false,
    )
    : Serializable
