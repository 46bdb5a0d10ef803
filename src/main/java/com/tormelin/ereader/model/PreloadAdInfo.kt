/*
 * Describes one preloadable ad, mapped from JSON by Gson, and resolves which ad SDK platform
 * should load it from the numeric "AdSdkType" code.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.ads.AdPlatform
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 广告信息
 */
data class PreloadAdInfo(
    @SerializedName("Id")
    val id: String = "",
    @SerializedName("AdSdkType")
    val adSdkType: Int = 0,
    @SerializedName("AdType")
    val adType: Int = 0,
    @SerializedName("NeedAdPreloadReport")
    val needAdPreloadReport: Boolean = false
) : Serializable {

    // SDK type 7 maps to AdMob, everything else to AppLovin MAX
    fun getAdPlatform(): AdPlatform {
        // A missing "AdSdkType" leaves the default 0, which also resolves to APPLOVIN_MAX.
        return when (adSdkType) {
            7 -> AdPlatform.ADMOB
            else -> AdPlatform.APPLOVIN_MAX
        }
    }
}
