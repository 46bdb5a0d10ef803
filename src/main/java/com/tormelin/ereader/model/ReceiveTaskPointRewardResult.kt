/*
 * Gson model of a task point reward reply: points added, gain type, and an optional extra-ad
 * block.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * extraAd stays null when absent.
 */
data class ReceiveTaskPointRewardResult(
        //返回的增加积分数
        @SerializedName("JiFen")
        val point: Int = 0,

        //激励类型
        @SerializedName("GainType")
        val gainType: Int = 0,

        //额外广告
        @SerializedName("ExtraAd")
        val extraAd: ReceiveTaskPointRewardExtraAd? = null
) : Serializable
