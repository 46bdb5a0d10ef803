package com.yandex.ads.ctv.showcase

import androidx.annotation.RestrictTo

/**
 * Information about a CTV showcase ad.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CoreCtvShowcaseAdInfo
