/*
 * Holds test device identifiers and a debug region, passed or null to setDebugParameters.
 */
package com.quarilin.ads.consentmanagement.base

import androidx.annotation.Keep

@Keep
data class CmpDebugParameters(
    var testDeviceIdentifiers: List<String>,
    var geo: CmpDebugGeo,
)
