/*
 * Adapts the internal load listener to the public one: a loaded internal ad goes through the
 * loader's internalConverter and an internal error through its typesConverter before being passed
 * to listener.
 */
package com.yandex.ads.ctv.showcase

import yads.InternalAdLoadError
import yads.InternalShowcaseAd
import yads.InternalShowcaseAdLoadListener

/**
 * Internal callback for CTV ad loading.
 */
internal class CoreCtvShowcaseAdLoadCallback : InternalShowcaseAdLoadListener {

    /**
     * Both properties must be assigned before either callback fires, or the lateinit access
     * throws.
     */
    lateinit var loader: CoreCtvShowcaseAdLoader
    lateinit var listener: CoreCtvShowcaseAdLoadListener

    override fun onAdLoaded(ad: InternalShowcaseAd) {
        listener.onAdLoaded(ad = loader.internalConverter.toShowcaseAd(ad))
    }

    override fun onAdFailedToLoad(error: InternalAdLoadError) {
        listener.onAdFailedToLoad(error = loader.typesConverter.convertLoadError(error))
    }
}
