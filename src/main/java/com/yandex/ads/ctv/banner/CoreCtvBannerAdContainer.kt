/*
 * Member-less interface for a banner ad container, used on the main thread.
 */
package com.yandex.ads.ctv.banner

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo

@MainThread
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CoreCtvBannerAdContainer
