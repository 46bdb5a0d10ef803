/*
 * Adapts MAX interstitial load callbacks to InterstitialAdLoadListener. The caller must set
 * listener, interstitialAd and adUnitId before a callback fires, or the lateinit access throws. A
 * successful load passes the stored interstitial, not the MaxAd, to the listener. A failure is
 * reported under "pageInsert" and then forwarded, and display events are ignored.
 */
package com.tormelin.ereader.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd

class MaxAdStrategyInterstitialLoadListener : MaxAdListener {
    lateinit var listener: InterstitialAdLoadListener
    lateinit var interstitialAd: MaxInterstitialAd
    lateinit var adUnitId: String

    override fun onAdLoaded(ad: MaxAd) {
        listener.onAdLoaded(interstitialAd)
    }

    override fun onAdDisplayed(ad: MaxAd) {
    }

    override fun onAdClicked(ad: MaxAd) {
    }

    override fun onAdHidden(ad: MaxAd) {
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
    }

    override fun onAdLoadFailed(unitId: String, error: MaxError) {
        AdManager.reportAdMobError(
            adUnitId,
            "pageInsert",
            error.code,
            error.message
        )
        listener.onAdLoadFailed(error.code, error.message)

    }

}
