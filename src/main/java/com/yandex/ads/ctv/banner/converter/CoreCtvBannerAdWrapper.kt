package com.yandex.ads.ctv.banner.converter

import com.yandex.ads.ctv.banner.CoreCtvBannerAd

import yads.InternalCtvBannerAd

/**
 * Adapter class that converts internal ad implementation to public CoreCtvBannerAd interface.
 * Acts as a bridge between internal and public APIs.
 */
internal class CoreCtvBannerAdWrapper(
    val internalAd: InternalCtvBannerAd,
    val converter: CoreInternalCtvConverter,
) : CoreCtvBannerAd
