package com.yandex.ads.ctv.showcase

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import com.yandex.ads.ctv.banner.CoreCtvAdLoadError

/**
 * Interface for receiving loading results of a CTV showcase ad.
 */
@MainThread
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CoreCtvShowcaseAdLoadListener {

    /**
     * Ad loading completed successfully.
     *
     * @param ad Loaded ad.
     */
    public fun onAdLoaded(ad: CoreCtvShowcaseAd)

    /**
     * Ad loading failed.
     *
     * @param error Ad loading error.
     */
    public fun onAdFailedToLoad(error: CoreCtvAdLoadError)
}
