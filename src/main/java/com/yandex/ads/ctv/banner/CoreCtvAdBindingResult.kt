/*
 * Sealed binding outcome: a shared Success object, or a Failure carrying no data.
 */
package com.yandex.ads.ctv.banner

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
sealed class CoreCtvAdBindingResult {
    object Success : CoreCtvAdBindingResult()
    class Failure : CoreCtvAdBindingResult()
}
