/*
 * Native adapter listener with no body, relying entirely on the interface's own definitions.
 */
package com.quarilin.ads.mediation.nativeads

internal class EmptyMediatedNativeAdapterListener : MediatedNativeAdapterListener
