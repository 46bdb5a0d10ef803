/*
 * Loads a showcase ad by converting the public request and size into internal types, running the
 * internal loader on the main dispatcher, and mapping its success or failure back into public
 * result types. The two converters and adLoader are lateinit and must be assigned before loadAd is
 * called, otherwise the first access throws.
 */
package com.yandex.ads.ctv.showcase

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import com.yandex.ads.ctv.showcase.converter.CoreInternalCtvShowcaseConverter
import com.yandex.ads.ctv.showcase.converter.CtvShowcaseTypesConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import yads.AdResultFailure
import yads.AdResultSuccess
import yads.InternalShowcaseAdLoader

/**
 * Loader of [CoreCtvShowcaseAd]s.
 */
@MainThread
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CoreCtvShowcaseAdLoader {

    internal lateinit var typesConverter: CtvShowcaseTypesConverter

    internal lateinit var internalConverter: CoreInternalCtvShowcaseConverter

    internal lateinit var adLoader: InternalShowcaseAdLoader

    /**
     * Loads [CoreCtvShowcaseAd] for the provided [adRequest] and [ad size][adSize].
     *
     * @param adRequest Ad request data.
     * @param adSize Requested ad size.
     *
     * @return [CoreCtvShowcaseAdLoadResult]
     */
    public suspend fun loadAd(
        adRequest: CoreCtvShowcaseAdRequestData,
        adSize: CoreCtvShowcaseAdSize,
    ): CoreCtvShowcaseAdLoadResult {
        // Both conversions run on the caller's dispatcher, before the switch to the main thread.
        val internalRequest = typesConverter.convertAdRequest(adRequest)
        val internalSize = typesConverter.convertAdSize(adSize)

        // Main.immediate skips a redispatch when the caller is already on the main thread, so
        // adLoader.loadAd always runs there.
        val result = withContext(Dispatchers.Main.immediate) {
            adLoader.loadAd(internalRequest, internalSize)
        }

        return when (result) {
            is AdResultSuccess -> CoreCtvShowcaseAdLoadResult.Success(ad = internalConverter.toShowcaseAd(result.value))
            is AdResultFailure -> CoreCtvShowcaseAdLoadResult.Failure(
                error = typesConverter.convertLoadError(result.value)
            )
        }
    }
}
