/*
 * Forwards internal ad events to a public listener. Before forwarding, it converts each payload
 * with the converter held by the wrapper. Both lateinit fields must be assigned before any event
 * arrives, or the first call throws UninitializedPropertyAccessException.
 */
package com.yandex.ads.ctv.showcase.converter

import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdEventListener

import yads.AdImpressionData
import yads.CtvAdClickResult
import yads.InternalCtvShowcaseAdEventListener

/**
 * Adapter to convert internal ad event listener calls to public ones.
 */
internal class AdEventListenerAdapter : InternalCtvShowcaseAdEventListener {

    lateinit var wrapper: CoreCtvShowcaseAdWrapper
    lateinit var listener: CoreCtvShowcaseAdEventListener

    /**
     * A null impression payload reaches the listener as null.
     */
    override fun onImpression(impressionData: AdImpressionData?) {
        val publicImpressionData = wrapper
            .converter
            .convertImpression(impressionData)
        listener.onImpression(publicImpressionData)
    }

    override fun onAdClicked(result: CtvAdClickResult) {
        val publicResult = wrapper
            .converter
            .convertClickResult(result)
        listener.onAdClicked(publicResult)
    }
}
