package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
阅读时长上报结果
 */
data class ReportReadingTimeResult(
    /**
     * 回流推荐
     */
    @SerializedName("ReturnPush")
    val returnReadRecommend: ReportReadingTimeReturnRead? = null,

    /**
     * 特殊任务
     */
    @SerializedName("SpecialTask")
    val specialTask: ReportReadingTimeSpecialTask? = null,

    /**
     * 阅读时长任务
     */
    @SerializedName("ReadTimeTask")
    val readGetPointTask: ReportReadingTimeReadGetPointTask? = null
): Serializable
