/*
 * Suspending entry point for loading a banner. It converts the public request data and size to
 * internal types, awaits the internal loader, and maps its result back to public types. All three
 * lateinit fields must be assigned before loadAd runs; otherwise the first access throws
 * UninitializedPropertyAccessException.
 */
package com.yandex.ads.ctv.banner

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo

import com.yandex.ads.ctv.banner.converter.CoreInternalCtvConverter
import com.yandex.ads.ctv.banner.converter.CtvBannerTypesConverter

import yads.InternalCtvBannerAdLoader
import yads.ResultFailure
import yads.ResultSuccess

@MainThread
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CoreCtvBannerAdLoader {

    /**
     * Converts the request and the size going in, and the load error coming out;
     * CoreCtvBannerAdLoaderListener also uses it.
     */
    internal lateinit var typesConverter: CtvBannerTypesConverter
    /**
     * Turns the internal ad into the public CoreCtvBannerAd, both here and in
     * CoreCtvBannerAdLoaderListener.
     */
    internal lateinit var internalConverter: CoreInternalCtvConverter
    internal lateinit var adLoader: InternalCtvBannerAdLoader

    suspend fun loadAd(
        adRequest: CoreCtvBannerAdRequestData,
        adSize: CoreCtvBannerAdSize,
    ): CoreCtvBannerAdLoadResult {
        // Runs on the immediate main dispatcher inside the internal loader
        val result = adLoader.loadAd(
            adRequest = typesConverter.toAdRequest(adRequest),
            adSize = typesConverter.toAdSize(adSize),
        )

        // Success goes through internalConverter and failure through typesConverter; the when has
        // no else branch, so it expects only these two result types.
        return when (result) {
            is ResultSuccess -> CoreCtvBannerAdLoadResult.Success(
                ad = internalConverter.toBannerAd(result.value),
            )

            is ResultFailure -> CoreCtvBannerAdLoadResult.Failure(
                error = typesConverter.toAdLoadError(result.error),
            )
        }
    }
}
