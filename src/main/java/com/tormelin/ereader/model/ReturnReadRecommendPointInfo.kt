/*
 * Carries the points block of a recommendation page: title texts, a reward tip, a link and reward
 * entries.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * The page holds null here when the JSON has no points block.
 */
data class ReturnReadRecommendPointInfo(
    @SerializedName("Title")
    val title: String = "",

    @SerializedName("SubTitle")
    val subTitle: String = "",

    @SerializedName("AddReward")
    val rewardTip: String = "",

    @SerializedName("Link")
    val link: String = "",

    @SerializedName("Reward")
    val rewardInfoList: ArrayList<ReturnReadRecommendRewardInfo> = arrayListOf(),
) : Serializable
