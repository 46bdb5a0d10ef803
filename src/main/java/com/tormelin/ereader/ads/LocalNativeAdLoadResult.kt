/*
 * Serializable record of a loaded native ad with its platform and loader object.
 */
package com.tormelin.ereader.ads

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class LocalNativeAdLoadResult(
    val adPlatform: AdPlatform,
    val adLoader: Any?,
    val ad: Any,
) : Serializable
