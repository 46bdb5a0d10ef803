/*
 * Tracks a per-day count and two timestamps. isTheSameDay compares the stored ts with a given time
 * by calendar day, and resetDayData zeroes the count and restamps ts with the current time.
 */
package com.tormelin.ereader.model

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

data class LocalRealtimeActNotifyData(
    var lastReadBookTs: Long = 0L,
    var lastBackstopTs: Long = 0L,
    var currentDayCount: Long = 0L,
    //存储的时间戳
    var ts: Long = System.currentTimeMillis()
) : Serializable {

    fun isTheSameDay(currentTs: Long): Boolean {
        try {
            val curTimeDate = Date(currentTs)
            val oldTimeDate = Date(this.ts)
            // Dates are formatted in the default time zone, so 23:59 and 00:01 local time give
            // different strings; any exception yields false.
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
            val curTimeString = simpleDateFormat.format(curTimeDate)
            val oldTimeString = simpleDateFormat.format(oldTimeDate)
            return curTimeString == oldTimeString
        } catch (ex: Exception) {

        }

        return false
    }

    fun resetDayData() {
        this.currentDayCount = 0L
        this.ts = System.currentTimeMillis()
    }
}
