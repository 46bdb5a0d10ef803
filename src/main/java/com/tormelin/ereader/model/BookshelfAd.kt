/*
 * Describes an ad slot on the bookshelf, read from JSON, and picks the ad platform from its ad
 * type.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.ads.AdPlatform
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookshelfAd(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("UnitID")
    val unitID: String = "",
    @SerializedName("AdType")
    val adType: Int = 0,
    @SerializedName("AdShowType")
    val adShowType: Int = 0,
) : Serializable {

    fun getAdPlatform(): AdPlatform {
        // Only adType 7 gives AdMob; any other value, including the default 0, gives AppLovin MAX.
        return if (adType == 7) AdPlatform.ADMOB else AdPlatform.APPLOVIN_MAX
    }
}
