package com.yandex.ads.ctv.showcase

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import com.yandex.ads.ctv.banner.CoreCtvAdClickResult
import com.yandex.ads.ctv.banner.CoreCtvImpressionData

/**
 * Listener for CTV ad events.
 */
@MainThread
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CoreCtvShowcaseAdEventListener {

    /**
     * Called when the ad impression is tracked.
     *
     * @param impressionData Data about the shown ad impression.
     */
    public fun onImpression(impressionData: CoreCtvImpressionData?)

    /**
     * Called when a click action occurs.
     *
     * @param result The [CoreCtvAdClickResult].
     */
    public fun onAdClicked(result: CoreCtvAdClickResult)
}
