/*
 * Interstitial display events with empty defaults, so implementers override only the events they
 * need.
 */
package com.tormelin.ereader.ads

interface InterstitialAdShowListener {
    fun onAdShown(adSource: String?, adapterClassName: String?) = Unit
    fun onAdClosed(adSource: String?, adapterClassName: String?) = Unit
    fun onAdShowFailed(adSource: String?, adapterClassName: String?, errorCode: Int, errorMessage: String) = Unit
}
