/*
 * Holds one popup task entry that Gson reads from JSON with capitalized keys. Every property has a
 * default, so a key missing from the response keeps its default.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only the two flags are var, so a caller can mark the task finished or rewarded in place.
 * hasWatched is read from the "HasFinished" key.
 */
data class ReadPagePopupTaskItem (
    @SerializedName("Id")
    val id:Int = 0,
    @SerializedName("HasFinished")
    var hasWatched:Boolean = false,
    @SerializedName("HasGetReward")
    var hasGetReward:Boolean = false,
    @SerializedName("NeedValue")
    val needValue:Int = 0,
    @SerializedName("GetJiFen")
    val canGetPoint:Int = 0,
    @SerializedName("TaskGainType")
    val taskGainType:Int = 1
) :Serializable
