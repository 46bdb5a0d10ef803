/*
 * Adapts internal load callbacks to the public listener, converting each ad or error with the
 * converters stored on loader. Both lateinit fields, and the loader's converters, must be set
 * before any callback arrives.
 */
package com.yandex.ads.ctv.banner

import yads.AdRequestError
import yads.InternalCtvBannerAd
import yads.InternalCtvBannerAdLoadListener

class CoreCtvBannerAdLoaderListener : InternalCtvBannerAdLoadListener {

    lateinit var loader: CoreCtvBannerAdLoader
    lateinit var listener: CoreCtvBannerAdLoadListener

    override fun onAdFailedToLoad(error: AdRequestError) {
        listener.onAdFailedToLoad(loader.typesConverter.toAdLoadError(error))
    }

    override fun onAdLoaded(ad: InternalCtvBannerAd) {
        listener.onAdLoaded(loader.internalConverter.toBannerAd(ad))
    }
}
