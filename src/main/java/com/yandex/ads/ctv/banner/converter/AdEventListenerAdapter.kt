package com.yandex.ads.ctv.banner.converter

import com.yandex.ads.ctv.banner.CoreCtvBannerAdEventListener

import yads.InternalCtvAdClickResult
import yads.InternalImpressionData
import yads.InternalCtvBannerAdEventListener

/**
 * Adapter class that translates internal ad events to public listener callbacks.
 * Must be properly initialized with a wrapper and listener before use.
 *
 * @property wrapper The ad wrapper that provides the converter instance
 * @property listener The consumer-provided callback interface
 */
internal class AdEventListenerAdapter : InternalCtvBannerAdEventListener {

    /**
     * Both properties must be assigned before the first callback arrives; reading either one
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var wrapper: CoreCtvBannerAdWrapper
    lateinit var listener: CoreCtvBannerAdEventListener

    /**
     * Builds the public click result through the wrapper's converter, so each event is mapped with
     * the converter that produced that ad.
     */
    override fun onAdClicked(result: InternalCtvAdClickResult) {
        listener.onClick(
            wrapper.converter.toClickResult(result),
        )
    }

    /**
     * Impression data may be null, and the listener then receives null rather than an empty
     * object.
     */
    override fun onImpression(impressionData: InternalImpressionData?) {
        listener.onImpression(
            wrapper.converter.toImpressionData(impressionData = impressionData),
        )
    }
}
