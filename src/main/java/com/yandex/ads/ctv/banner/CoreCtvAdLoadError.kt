/*
 * Load error data: a numeric code, a description, display text and a nullable ad unit id.
 */
package com.yandex.ads.ctv.banner

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CoreCtvAdLoadError(
    val code: Int,
    val description: String,
    val displayMessage: String,
    val adUnitId: String?,
)
