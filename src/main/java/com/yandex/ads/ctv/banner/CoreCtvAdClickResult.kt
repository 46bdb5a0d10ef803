/*
 * Sealed click outcome: a shared Success object, or a Failure with a reason and a message.
 */
package com.yandex.ads.ctv.banner

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
sealed class CoreCtvAdClickResult {
    object Success : CoreCtvAdClickResult()
    class Failure(
        val reason: CoreCtvAdClickFailureReason,
        val message: String,
    ) : CoreCtvAdClickResult()
}
