/*
 * Gson model of the reading backgrounds already owned, plus one trial background and its remaining
 * trial time.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * trialInfo is null unless the JSON carries ReadBackgroundTryUseInfo, so callers must check it
 * before use.
 */
data class ReadBackgroundPage(
    /**
     * 已有的阅读背景
     * */
    @SerializedName("HasBuyReadBackList")
    val readBackgroundList: ArrayList<ReadBackgroundInfo> = ArrayList(),

    /**
     * 阅读背景试用剩余时间
     * */
    @SerializedName("ReadBackgroundTryUseRemainderTime")
    val trialTime: Int = 0,

    /**
     * 阅读背景试用信息
     * */
    @SerializedName("ReadBackgroundTryUseInfo")
    val trialInfo: ReadBackgroundInfo? = null,
) : Serializable {}
