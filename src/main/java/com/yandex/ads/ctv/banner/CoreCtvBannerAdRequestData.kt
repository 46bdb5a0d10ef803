/*
 * Mutable request parameters for a banner load, passed through typesConverter.toAdRequest.
 */
package com.yandex.ads.ctv.banner

import android.location.Location

import androidx.annotation.RestrictTo

import com.yandex.mobile.ads.common.AdTheme

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CoreCtvBannerAdRequestData {
    /**
     * Only required field; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adUnitId: String
    /**
     * Every other field is optional and defaults to null.
     */
    var contentId: String? = null
    var keywords: List<String>? = null
    var referrer: String? = null
    var language: String? = null
    var location: Location? = null
    var parameters: Map<String, String>? = null
    var query: String? = null
    var theme: AdTheme? = null
}
