/*
 * Describes one chapter unlocked through an ad, with its expiry flag and unlock type read from
 * JSON.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PurchasedChapterByAd (
    @SerializedName("ChapterId")
    val chapterId: String = "",
    @SerializedName("BInvalid")
    val expireFlag: Int = 1,
    @SerializedName("UnlockType")
    val unlockType: Int = -1,
    @SerializedName("UnlockExpireDays")
    val unlockExpireDays: Int = 0,
): Serializable {
    /**
     * Only the value 1 counts as expired, and a missing BInvalid defaults to 1.
     */
    fun beExpired() : Boolean = expireFlag == 1

}
