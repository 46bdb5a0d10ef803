/*
 * Converts internal ad objects and events into public banner API types. toBannerAd wraps an
 * internal ad together with this converter, so later event callbacks on that wrapper convert
 * through the same instance. Impression data goes to typesConverter, while click results are
 * mapped here.
 */
package com.yandex.ads.ctv.banner.converter

import com.yandex.ads.ctv.banner.CoreCtvAdClickFailureReason
import com.yandex.ads.ctv.banner.CoreCtvAdClickResult
import com.yandex.ads.ctv.banner.CoreCtvBannerAd
import com.yandex.ads.ctv.banner.CoreCtvImpressionData

import yads.InternalCtvAdClickFailureReason
import yads.InternalCtvAdClickFailure
import yads.InternalCtvAdClickSuccess
import yads.InternalCtvAdClickResult
import yads.InternalImpressionData
import yads.InternalCtvBannerAd

/**
 * Main converter class that handles all internal to public API type conversions.
 * Delegates general type conversions to [CtvBannerTypesConverter].
 *
 * @property typesConverter Converter for general type conversions
 */
class CoreInternalCtvConverter(
    private val typesConverter: CtvBannerTypesConverter = CtvBannerTypesConverter(),
) {

    /**
     * Each call builds a new wrapper, so two calls with the same internal ad give two distinct
     * objects.
     */
    fun toBannerAd(internalAd: InternalCtvBannerAd): CoreCtvBannerAd =
        CoreCtvBannerAdWrapper(
            internalAd = internalAd,
            converter = this,
        )

    /**
     * A null input gives null, since typesConverter only builds data for a non-null value.
     */
    fun toImpressionData(impressionData: InternalImpressionData?): CoreCtvImpressionData? =
        typesConverter.toImpressionData(impressionData = impressionData)

    /**
     * A failure keeps its url beside the mapped reason; a success carries no data.
     */
    fun toClickResult(result: InternalCtvAdClickResult): CoreCtvAdClickResult =
        when (result) {
            is InternalCtvAdClickSuccess -> CoreCtvAdClickResult.Success
            is InternalCtvAdClickFailure -> CoreCtvAdClickResult.Failure(
                toClickFailureReason(result.reason),
                result.url,
            )
        }

    /**
     * There is no else branch, so a new internal reason fails to compile until it is mapped here.
     */
    private fun toClickFailureReason(reason: InternalCtvAdClickFailureReason): CoreCtvAdClickFailureReason =
        when (reason) {
            InternalCtvAdClickFailureReason.CLICK_HANDLING_FAILED -> CoreCtvAdClickFailureReason.CLICK_HANDLING_FAILED
            InternalCtvAdClickFailureReason.URL_OPEN_FAILED -> CoreCtvAdClickFailureReason.URL_OPEN_FAILED
            InternalCtvAdClickFailureReason.DEEPLINK_OPEN_FAILED -> CoreCtvAdClickFailureReason.DEEPLINK_OPEN_FAILED
            InternalCtvAdClickFailureReason.EMPTY_CLICK_URL -> CoreCtvAdClickFailureReason.EMPTY_CLICK_URL
            InternalCtvAdClickFailureReason.NO_CLICK_HANDLER -> CoreCtvAdClickFailureReason.NO_CLICK_HANDLER
        }
}
