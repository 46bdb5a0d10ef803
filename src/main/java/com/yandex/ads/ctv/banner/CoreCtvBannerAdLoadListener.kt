/*
 * Main-thread callback pair for a load: one gets the loaded ad, the other a load error.
 */
package com.yandex.ads.ctv.banner

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo

@MainThread
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CoreCtvBannerAdLoadListener {

    fun onAdLoaded(ad: CoreCtvBannerAd)

    fun onAdFailedToLoad(error: CoreCtvAdLoadError)
}
