/*
 * Wraps impression data as one raw string for onImpression.
 */
package com.yandex.ads.ctv.banner

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CoreCtvImpressionData(
    val rawData: String,
)
