package com.yandex.ads.ctv.showcase.converter

import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAd

import yads.InternalCtvShowcaseAd

/**
 * Wrapper class to keep reference to internal ad.
 */
internal class CoreCtvShowcaseAdWrapper(
    val internalAd: InternalCtvShowcaseAd,
    val converter: CoreInternalCtvShowcaseConverter,
) : CoreCtvShowcaseAd
