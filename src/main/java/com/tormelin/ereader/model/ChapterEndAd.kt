/*
 * Describes an ad unit shown at a chapter's end, read from JSON, and turns its numeric adType into
 * an AdPlatform.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.ads.AdPlatform
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChapterEndAd(
    @SerializedName("Id")
    val id: Int = 0, // 广告ID
    @SerializedName("UnitID")
    val unitId: String = "", // 对应的UnitId
    @SerializedName("AdType")
    val adType: Int = 0, // 7: AdMob, 其他: AppLovin MAX
    @SerializedName("AdShowType")
    val adShowType: Int = 0
) : Serializable {
    /**
     * Only 7 picks AdMob. Any other value, including the default 0, falls to AppLovin MAX, so an
     * unknown type never throws.
     */
    fun getAdPlatform(): AdPlatform {
        return when (adType) {
            7 -> AdPlatform.ADMOB
            else -> AdPlatform.APPLOVIN_MAX
        }
    }
}
