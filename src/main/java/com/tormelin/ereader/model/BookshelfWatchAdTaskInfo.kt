/*
 * Holds the bookshelf watch-ad task as Gson reads it: its id and link, whether a reward can be
 * taken, progress against the total, and the points, hint, button and title strings.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Several properties are named apart from their keys: canReceiveBonus reads HasGetReward and
 * watchHintStr reads BookshelfWatchAd. Renaming a property therefore leaves its JSON key
 * unchanged.
 */
data class BookshelfWatchAdTaskInfo(
    @SerializedName("TaskId")
    val taskId: Int = 0,
    @SerializedName("Link")
    val watchLink: String = "", // 看广告任务链接
    @SerializedName("HasGetReward")
    val canReceiveBonus: Boolean = false, // 当前是否可领取奖励
    @SerializedName("CanReceivePoints")
    val canReceiveStr: String = "",
    @SerializedName("NotReceivePoints")
    val pointStr: String = "",
    @SerializedName("Progress")
    val progress: Int = 0, // 当前进度
    @SerializedName("ProgressAll")
    val progressAll: Int = 0, // 任务总进度
    @SerializedName("BookshelfWatchAd")
    val watchHintStr: String = "",
    @SerializedName("WatchReceiveButton")
    val receiveHintStr: String = "", // 按钮文案
    @SerializedName("TaskTitle")
    val taskTitle: String = "",
    @SerializedName("TaskSubTitle")
    val taskSubTitle: String = ""
) : Serializable
