/*
 * Holds the reward fields Gson reads from an advert report response.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * rewardChapterIds stays one unsplit string.
 */
data class ReportAdvertiseResult(
    @SerializedName("RewardType")
    val rewardType: String = "",
    @SerializedName("RewardChapterIds")
    val rewardChapterIds: String = ""
): Serializable
