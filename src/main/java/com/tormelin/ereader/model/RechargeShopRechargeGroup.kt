/*
 * Gson-mapped recharge group that holds its mixing-area entries and a countdown in seconds.
 * lastUpdateTime is not read from JSON and defaults to the local clock when the object is created,
 * so it anchors that countdown. The end time and the remaining seconds are both derived from it.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RechargeShopRechargeGroup(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubscribeUiStyle")
    val subscribeUiStyle: Int = 0,
    @SerializedName("Type")
    val type: Int = 0,
    @SerializedName("MixingArea")
    val mixingAreaList: ArrayList<RechargeShopRechargeMixingArea> = ArrayList(),
    @SerializedName("ZoneName")
    val zoneName: String = "",
    @SerializedName("SurplusSeconds")
    val surplusSeconds: Long = 0L,
    var lastUpdateTime: Long = System.currentTimeMillis(),
) : Serializable {
    /**
     * 活动结束时间戳
     */
    fun activityEndTime(): Long {
        // A positive countdown gets one extra second: lastUpdateTime 10000 ms with surplusSeconds
        // 5 ends at 10000 + 6 * 1000 = 16000, while zero adds nothing.
        return lastUpdateTime + (surplusSeconds + if (surplusSeconds > 0L) 1 else 0) * 1000
    }

    /**
     * 活动剩余时间（秒）
     */
    fun realActivityLeftTime(): Long {
        // Integer division truncates toward zero, and the result goes negative once the end time
        // has passed.
        return (activityEndTime() - System.currentTimeMillis()) / 1000
    }
}
