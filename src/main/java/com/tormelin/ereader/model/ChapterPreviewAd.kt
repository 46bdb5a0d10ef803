/*
 * Holds one chapter-preview ad record. Gson fills it from the JSON keys named in the
 * SerializedName annotations. Every field has a default, so a missing key leaves zero or an empty
 * string. The methods are read-only checks: one on the action link, the rest classifying the
 * ShowType value stored in watchAdShowType.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChapterPreviewAd(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("UnitID")
    val unitID: String = "",
    @SerializedName("AdType")
    val adType: Int = 0,//广告类型
    @SerializedName("AdShowType")
    val adShowType: Int = 0,
    @SerializedName("TitleFirstLine")
    val titleFirstLine: String = "",
    @SerializedName("TitleSecondLine")
    val titleSecondLine: String = "",
    @SerializedName("NdactionLink")
    val ndActionLink: String = "",
    @SerializedName("ShowType")
    val watchAdShowType: Int = 0, //广告弹窗样式的类型
    @SerializedName("MaxWatchNum")
    val maxWatchNum: Int = 0,
    @SerializedName("CurrentWatchNum")
    val currentWatchNum: Int = 0,
    @SerializedName("FireFlyTaskInfo")
    val fireFlyTaskInfo: String = "",
    @SerializedName("BrowsingSeconds")
    val browsingSeconds: Long = 0L,
    @SerializedName("BrowsingText")
    val browsingText: String = "",
    @SerializedName("ExtraParam")
    val extraParam: String = "",
    @SerializedName("SensorsData")
    val sensorsData: String = "",
) : Serializable {
    /**
     * Only the action link is checked, so a blank or whitespace-only link makes the ad invalid
     * whatever the other fields hold.
     */
    fun isAdValid(): Boolean {
        return ndActionLink.isNotBlank()
    }

    fun isNormalWatchAdType(): Boolean {
        return watchAdShowType == 0
    }

    //看广告是否是h5广告的类型
    fun isWatchAdH5AdType(): Boolean {
        // A value of 5 also passes isWatchAdH5AdServerCallbackType, while 4 or any value above 5
        // passes none of these checks.
        return watchAdShowType == 3 || watchAdShowType == 5
    }

    //看广告弹窗是否是积分奖励任务的广告
    fun isWatchAdRewardAdTaskType(): Boolean {
        return watchAdShowType == 1 || watchAdShowType == 2
    }

    //看广告弹窗是否是积分奖励任务（单次任务）的广告
    fun isWatchAdRewardAdTaskTypePoint(): Boolean {
        return watchAdShowType == 2
    }

    //看广告弹窗是否是积分奖励任务（多次任务 N/M）的广告
    fun isWatchAdRewardAdTaskTypeMulti(): Boolean {
        return watchAdShowType == 1
    }

    //看广告是否是h5广告serverCallback的类型
    fun isWatchAdH5AdServerCallbackType(): Boolean {
        return watchAdShowType == 5
    }
}
