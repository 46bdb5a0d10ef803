/*
 * Holds the top-level response for the bookshelf video widget, nesting the task info and cooling
 * rule under the needShow flag.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Nested objects default to empty instances, so an absent key still yields a non-null value.
 */
data class BookshelfWatchAdTaskPage(
    @SerializedName("ShowVideo")
    val needShow: Boolean = false,//书架是否需要展示看视频挂件
    @SerializedName("VideoTaskInfo")
    val watchAdTaskInfo: BookshelfWatchAdTaskInfo = BookshelfWatchAdTaskInfo(), // 看视频任务信息对象
    @SerializedName("CoolingRule")
    val coolingRule: BookshelfWatchAdTaskCoolingRule = BookshelfWatchAdTaskCoolingRule() // 冷却规则对象
) : Serializable
