/*
 * Interstitial load outcome: the ad object, or an error code and message.
 */
package com.tormelin.ereader.ads

interface InterstitialAdLoadListener {
    fun onAdLoaded(ad: Any)
    fun onAdLoadFailed(errorCode: Int, errorMessage: String)
}
