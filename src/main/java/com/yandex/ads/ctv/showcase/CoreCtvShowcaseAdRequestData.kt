/*
 * Holds mutable parameters for a showcase ad request. Only pageId has no default and must be set
 * before it is read, because an unset lateinit property throws; every other field stays null
 * unless assigned.
 */
package com.yandex.ads.ctv.showcase

import android.location.Location
import androidx.annotation.RestrictTo
import com.yandex.mobile.ads.common.AdTheme

/**
 * Contains ad request parameters.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CoreCtvShowcaseAdRequestData {

    /**
     * Required parameter
     */
    public lateinit var pageId: String

    public var contextQuery: String? = null
    public var contextTags: List<String>? = null
    public var adUnitId: String? = null
    public var theme: AdTheme? = null
    public var age: String? = null

    public var gender: String? = null

    public var location: Location? = null

    public var parameters: Map<String, String>? = null
}
