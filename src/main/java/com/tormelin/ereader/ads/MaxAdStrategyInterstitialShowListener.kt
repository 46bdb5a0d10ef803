/*
 * Relays MAX interstitial display events, with the network and DSP names, to
 * InterstitialAdShowListener, and ignores load callbacks. Both lateinit fields must be set before
 * showing. The ad field must hold a MaxInterstitialAd, because a display failure casts it to read
 * the unit id for the "pageInsert" report before the listener hears of the failure.
 */
package com.tormelin.ereader.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd

class MaxAdStrategyInterstitialShowListener : MaxAdListener {
    lateinit var ad: Any
    lateinit var listener: InterstitialAdShowListener

    override fun onAdLoaded(ad: MaxAd) {
    }

    override fun onAdDisplayed(ad: MaxAd) {
        listener.onAdShown(ad.networkName, ad.dspName)
    }

    override fun onAdClicked(ad: MaxAd) {
    }

    override fun onAdHidden(ad: MaxAd) {
        listener.onAdClosed(ad.networkName, ad.dspName)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        AdManager.reportAdMobError((this.ad as MaxInterstitialAd).adUnitId,
            "pageInsert",
            error.code, error.message)
        listener.onAdShowFailed(ad.networkName, ad.dspName, error.code, error.message)
    }

    override fun onAdLoadFailed(unitId: String, error: MaxError) {

    }

}
