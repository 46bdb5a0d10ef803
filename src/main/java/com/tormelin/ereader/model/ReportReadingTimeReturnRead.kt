/*
 * Holds return-read recommendation flags that Gson maps from the reading-time report's ReturnPush
 * object.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Defaults make missing keys read as hidden, type 0, no list.
 */
data class ReportReadingTimeReturnRead(
    /**
     * 是否显示回流推荐
     */
    @SerializedName("IsShow")
    val isShow: Boolean = false,

    /**
     * 1切换toast样式，2 点击查看奖励列表
     */
    @SerializedName("ShowType")
    val showType: Int = 0,

    /**
     * 是否有奖励列表
     */
    @SerializedName("HasRewardList")
    val hasRewardList: Boolean = false
): Serializable
