/*
 * Gson-mapped footer ad slot for the reading page, with its ad platform derived from the numeric
 * type.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.ads.AdPlatform
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ReadFooterAd(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("UnitID")
    val unitID: String = "",
    @SerializedName("AdType") // 7 admob,其余 applovin_max
    val adType: Int = 0,
    @SerializedName("AdShowType")
    val adShowType: Int = 0,
) : Serializable {
    /**
     * Has no backing field, so neither Gson nor Java serialization stores it; it is recomputed
     * from adType on each read, and a missing AdType defaulting to 0 gives AppLovin MAX.
     */
    val adPlatform: AdPlatform
        get() {
            return if (adType == 7) {
                AdPlatform.ADMOB
            } else {
                AdPlatform.APPLOVIN_MAX
            }
        }
}
