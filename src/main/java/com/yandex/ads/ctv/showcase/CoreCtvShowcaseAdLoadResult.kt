package com.yandex.ads.ctv.showcase

import androidx.annotation.RestrictTo
import com.yandex.ads.ctv.banner.CoreCtvAdLoadError

/**
 * Result of CTV showcase ad loading.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public sealed class CoreCtvShowcaseAdLoadResult {

    /**
     * Ad loading completed successfully.
     *
     * @param ad Loaded ad.
     */
    public class Success(public val ad: CoreCtvShowcaseAd) : CoreCtvShowcaseAdLoadResult()

    /**
     * Ad loading failed.
     *
     * @param error Ad loading error.
     */
    public class Failure(public val error: CoreCtvAdLoadError) : CoreCtvShowcaseAdLoadResult()
}
