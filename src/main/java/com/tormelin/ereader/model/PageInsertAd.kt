/*
 * Gson-mapped page-insert ad unit; getAdPlatform turns the numeric ad type into an AdPlatform.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.ads.AdPlatform
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PageInsertAd(
    @SerializedName("Id")
    val id:Int = 0,
    @SerializedName("UnitID")
    val unitID: String = "",
    @SerializedName("AdType")
    val adType: Int = 0, // 7-admob
    @SerializedName("AdShowType")
    val adShowType: Int = 0
): Serializable{
    /**
     * Only type 7 maps to ADMOB; every other value, including the default 0, falls to
     * APPLOVIN_MAX.
     */
    fun getAdPlatform(): AdPlatform {
        return if (adType == 7){
            AdPlatform.ADMOB
        } else {
            AdPlatform.APPLOVIN_MAX
        }
    }
}
