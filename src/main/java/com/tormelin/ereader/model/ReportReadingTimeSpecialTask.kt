/*
 * Carries the special reading task from the report response: seconds left against the total, a
 * status code, and a title and link.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Missing status defaults to 0, the hidden state.
 */
data class ReportReadingTimeSpecialTask(
    /**
     * 剩余S阅读时长
     */
    @SerializedName("NeedSeconds")
    val needSeconds: Int = 0,

    /**
     * S任务状态  0 不展示， 1 未开始， 2 完成未领取， 3完成已领取
     */
    @SerializedName("SpecialTaskStatus")
    val specialTaskStatus: Int = 0,

    /**
     * 文案标题
     */
    @SerializedName("Title")
    val title: String = "",

    /**
     * 跳转链接
     */
    @SerializedName("Link")
    val link: String = "",

    /**
     * S任务总时长
     */
    @SerializedName("TotalSeconds")
    val totalSeconds: Int = 0
): Serializable
