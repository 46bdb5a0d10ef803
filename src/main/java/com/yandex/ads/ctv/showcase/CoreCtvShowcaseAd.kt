package com.yandex.ads.ctv.showcase

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo

/**
 * A CTV ad that can be displayed in a CTV showcase.
 */
@MainThread
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CoreCtvShowcaseAd
