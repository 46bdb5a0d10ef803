/*
 * Holds why an ad binding failed: a reason plus a detailed message.
 */
package com.yandex.ads.ctv.banner

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CoreCtvAdBindingFailure(
    val reason: String,
    val detailedMessage: String,
)
