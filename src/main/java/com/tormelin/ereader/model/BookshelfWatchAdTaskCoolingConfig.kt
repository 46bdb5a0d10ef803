/*
 * Holds one cooling step for the bookshelf watch-video task, pairing a watched-video count with
 * its cooling interval.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Both values default to zero when their keys are absent.
 */
data class BookshelfWatchAdTaskCoolingConfig(
    @SerializedName("WatchNum")
    val watchNum: Int = 0, //看视频次数
    @SerializedName("Interval")
    val interval: Int = 0,// 冷却时间
) : Serializable
