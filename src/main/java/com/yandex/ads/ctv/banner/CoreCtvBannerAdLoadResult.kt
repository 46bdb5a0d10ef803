/*
 * Sealed result of CoreCtvBannerAdLoader.loadAd: Success wraps the converted ad, Failure the
 * converted load error.
 */
package com.yandex.ads.ctv.banner

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
sealed class CoreCtvBannerAdLoadResult {

    class Success(
        val ad: CoreCtvBannerAd,
    ) : CoreCtvBannerAdLoadResult()

    class Failure(
        val error: CoreCtvAdLoadError,
    ) : CoreCtvBannerAdLoadResult()
}
