/*
 * Gson-mapped reply carrying rewarded chapter ids as a single string and an unlock popup that may
 * be null.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ReadPageH5AdBrowseCompletePage(
    @SerializedName("RewardChapterIds")
    val rewardChapterIds: String = "",
    @SerializedName("UnlockPop")
    val unlockPop: ReadPageH5AdBrowseCompleteUnlockPop? = null
) : Serializable
