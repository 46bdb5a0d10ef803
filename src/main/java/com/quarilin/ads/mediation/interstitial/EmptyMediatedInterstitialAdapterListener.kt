/*
 * Interstitial adapter listener with no body, relying entirely on the interface's own definitions.
 */
package com.quarilin.ads.mediation.interstitial

internal class EmptyMediatedInterstitialAdapterListener : MediatedInterstitialAdapter.MediatedInterstitialAdapterListener
