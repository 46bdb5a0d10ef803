/*
 * Holds Gson-mapped settings for a book push popup; the default values fail isValid until the
 * server supplies usable ones.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PushBookPopupConfig(
    @SerializedName("FirstPopTimes")
    val firstPopTimes: Int = -1,
    @SerializedName("IntervalTimes")
    val intervalTimes: Int = -1,
    @SerializedName("MaxPopTimes")
    val maxPopTimes: Int = 0,
    @SerializedName("UnreadSeconds")
    val unreadSeconds: Long = 0
) : Serializable {
    /**
     * Zero first and interval counts pass, but maxPopTimes must be at least 1, so the defaults
     * (-1, -1, 0) are invalid.
     */
    fun isValid(): Boolean {
        return firstPopTimes >= 0 && intervalTimes >= 0 && maxPopTimes > 0
    }
}
