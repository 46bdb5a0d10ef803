/*
 * Serializable shop page section with optional coin, subscription and activity-zone lists, plus an
 * activity end time in epoch milliseconds.
 */
package com.tormelin.ereader.model

import java.io.Serializable
import java.util.ArrayList

data class LocalRechargeShopPageListItem(
    val type: Int = 0,
    val title: String = "",
    val zoneName: String = "",
    val activityEndTime: Long = 0L,

    // 购币数据
    val coinList: ArrayList<CoinShopItem>? = null,

    // 订阅数据
    val subsList: ArrayList<LocalRechargeShopSubsListItem>? = null,

    // 活动数据
    val activityZoneList: ArrayList<LocalRechargeShopActivityZoneListItem>? = null
) : Serializable {
    // 活动剩余时间（秒）
    fun realActivityLeftTime(): Long {
        // Integer division truncates toward zero: an end 10,500 ms ahead gives 10, and an end time
        // already passed gives a negative result.
        return ((activityEndTime - System.currentTimeMillis()) / 1000)
    }
}
