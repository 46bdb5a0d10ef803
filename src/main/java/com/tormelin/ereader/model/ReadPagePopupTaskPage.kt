/*
 * Groups the three balances and the two popup tasks that Gson reads from one JSON object.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * If its key is absent, watchAdTask falls back to an empty ReadPagePopupTaskInfo, but readTask
 * stays null, so only readTask needs a null check.
 */
data class ReadPagePopupTaskPage(
    @SerializedName("BalanceMoney")
    val balanceMoney:Int = 0,
    @SerializedName("BalanceGift")
    val balanceGift:Int = 0,
    @SerializedName("BalanceJiFen")
    val balancePoint:Int = 0,
    @SerializedName("Video3TaskInfo")
    val watchAdTask:ReadPagePopupTaskInfo = ReadPagePopupTaskInfo(),
    @SerializedName("ReadTaskInfo")
    val readTask:ReadPagePopupTaskInfo? = null
): Serializable
