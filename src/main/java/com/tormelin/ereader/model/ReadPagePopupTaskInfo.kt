/*
 * Describes a reading task shown in a read-page popup: its progress counters, an action type and
 * link, a list of task items, money, gift and point balances, a rule string, minutes read and
 * total points. Gson maps each field from the JSON key in its SerializedName, and Serializable
 * lets the whole object be passed on. It has no behaviour of its own.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Since every parameter has a default, Kotlin also emits a no-argument constructor, so keys
 * missing from the JSON keep these values; taskGainType starts at 1, not 0, and taskItemList at a
 * new empty list.
 */
data class ReadPagePopupTaskInfo(
    @SerializedName("TaskId")
    val taskId: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Description")
    val description: String = "",
    @SerializedName("Progress")
    val progress: Int = 0,
    @SerializedName("ProgressAll")
    val progressAll: Int = 0,
    @SerializedName("ActionType")
    val actionType: Int = 0,
    @SerializedName("Link")
    val watchLink: String = "",
    @SerializedName("TaskItemList")
    val taskItemList: ArrayList<ReadPagePopupTaskItem> = arrayListOf(),
    @SerializedName("TaskGainType")
    val taskGainType: Int = 1,
    @SerializedName("BalanceMoney")
    val balanceMoney: Int = 0,
    @SerializedName("BalanceGift")
    val balanceGift: Int = 0,
    @SerializedName("BalanceJiFen")
    val balancePoint: Int = 0,

    @SerializedName("ReadTaskRule")
    val ruleStr: String = "",
    @SerializedName("ReadMin")
    val readMin: Int = 0,
    @SerializedName("JiFen")
    val totalPoints: Int = 0
): Serializable
