/*
 * Main-thread callbacks for a shown banner: impressions, whose data may be null, and click
 * results.
 */
package com.yandex.ads.ctv.banner

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo

@MainThread
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CoreCtvBannerAdEventListener {

    fun onImpression(impressionData: CoreCtvImpressionData?)

    fun onClick(result: CoreCtvAdClickResult)
}
