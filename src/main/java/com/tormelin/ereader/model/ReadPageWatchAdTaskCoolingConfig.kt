/*
 * Describes one cooling step as a watch count paired with an interval, both zero by default.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ReadPageWatchAdTaskCoolingConfig (
    @SerializedName("WatchNum")
    val watchNum:Int = 0,
    @SerializedName("Interval")
    val interval:Int = 0
) : Serializable
