/*
 * Holds realtime activity settings parsed by Gson, where each guide field is a flag that the
 * methods compare against 0 or 1.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 记录实时活动运营配置
 */
data class RealtimeActivityConfig(
        @SerializedName("LimitCount")
        val limitCount: Long = 999,
        @SerializedName("BackstopGuide")
        val backstopGuide: Int = 0,
        @SerializedName("BackstopInterval")
        val backstopInterval: Long = 0,
        @SerializedName("ContinueReadGuide")
        val continueReadGuide: Int = 1,
        @SerializedName("ContinueReadiInterval")
        val continueReadInterval: Long = 0,
        @SerializedName("WelfareGuide")
        val welfareGuide: Int = 1,
        @SerializedName("WelfareInterval")
        val welfareInterval: Long = 0
) : Serializable {
    /**
     * Disabled when limitCount is 0, or when both the backstop and continue-read guides are 0;
     * welfareGuide is not checked, so the defaults (999, 0, 1) count as enabled.
     */
    fun isDisable(): Boolean {
        return limitCount == 0L || (backstopGuide == 0 && continueReadGuide == 0)
    }

    /**
     * Only the exact value 1 enables the guide, so with backstopGuide 2 and continueReadGuide 0
     * isDisable is false, yet neither guide is enabled.
     */
    fun enableBackstopGuid(): Boolean {
        return backstopGuide == 1
    }

    fun enableContinueRead(): Boolean {
        return continueReadGuide == 1
    }
}
