/*
 * Both load outcomes return the loader object, so the caller can release it even after a failure.
 */
package com.tormelin.ereader.ads

interface NativeAdLoadListener {
    fun onNativeAdLoaded(ad: Any?, nativeAdLoader: Any?)
    fun onNativeAdLoadFailed(errorCode: Int, errorMessage: String?, nativeAdLoader: Any?)
    fun onNativeAdClicked()
}
