/*
 * Carries the settings for a read-page ad popup: a maximum and current watch count, an action
 * link, a browse duration in seconds with its text, an ad type and several string payloads. Gson
 * fills it from the JSON keys named in each SerializedName, and Serializable lets it travel whole.
 * Absent keys leave zero or empty defaults.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ReadPageH5AdBrowseCompleteUnlockPop(
    @SerializedName("MaxWatchNum")
    val maxWatchNum: Int = 0,
    @SerializedName("CurrentWatchNum")
    val currentWatchNum: Int = 0,
    @SerializedName("NdactionLink")
    val ndActionLink: String = "",
    @SerializedName("BrowsingSeconds")
    val browsingSeconds: Long = 0L,//浏览时长，秒段
    @SerializedName("BrowsingText")
    val browsingText: String = "",//浏览文案
    @SerializedName("FireFlyTaskInfo")
    val fireFlyTaskInfo: String = "",//火萤任务数据
    @SerializedName("AdsType")
    val watchAdShowType: Int = 0,//广告类型
    @SerializedName("ExtraParam")
    val extraParam: String = "",//拓展参数
    @SerializedName("SensorsData")
    val sensorsData: String = "",//数数参数
) : Serializable
