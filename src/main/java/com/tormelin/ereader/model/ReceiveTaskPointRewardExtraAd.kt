/*
 * Gson model of a task point reward's extra-ad block; keys absent from the JSON keep their
 * defaults.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * serverReturnDescription, unannotated and mutable, binds by its field name and can be set after
 * parsing.
 */
data class ReceiveTaskPointRewardExtraAd(
    // 是否有额外广告
    @SerializedName("HasExtraAd")
    val hasExtraAd: Boolean = false,

    // 广告链接
    @SerializedName("ExtraAdLink")
    val extraAdLink: String = "",

    // 额外广告文案
    @SerializedName("ExtraAdRemark")
    val extraAdRemark: String = "",

    // 额外广告黑色文案
    @SerializedName("ExtraAdBlackRemark")
    val extraAdBlackRemark: String = "",

    // 任务所需值
    @SerializedName("TaskNeedValue")
    val taskNeedValue: Int = 0,

    //点数
    @SerializedName("JiFen")
    val addedPoints: Int = 0,
    var serverReturnDescription: String? = null
) : Serializable
