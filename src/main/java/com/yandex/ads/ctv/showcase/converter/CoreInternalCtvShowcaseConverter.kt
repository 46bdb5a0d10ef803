/*
 * Converts internal showcase ads and their events into public counterparts. toShowcaseAd wraps an
 * internal ad together with this converter. An event adapter that holds that wrapper can then
 * reach convertImpression and convertClickResult without a separate reference. Impression
 * conversion is delegated to the types converter, while click results and failure reasons are
 * mapped here.
 */
package com.yandex.ads.ctv.showcase.converter

import com.yandex.ads.ctv.banner.CoreCtvAdClickFailureReason
import com.yandex.ads.ctv.banner.CoreCtvAdClickResult
import com.yandex.ads.ctv.banner.CoreCtvImpressionData
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAd

import yads.AdImpressionData
import yads.CtvAdClickFailure
import yads.CtvAdClickFailureReason
import yads.CtvAdClickResult
import yads.CtvAdClickSuccess
import yads.InternalCtvShowcaseAd

class CoreInternalCtvShowcaseConverter(
    private val typesConverter: CtvShowcaseTypesConverter = CtvShowcaseTypesConverter(),
) {

    fun toShowcaseAd(internalAd: InternalCtvShowcaseAd): CoreCtvShowcaseAd =
        CoreCtvShowcaseAdWrapper(
            internalAd = internalAd,
            converter = this,
        )

    fun convertImpression(
        impressionData: AdImpressionData?,
    ): CoreCtvImpressionData? = typesConverter.convertImpression(impressionData)

    /**
     * The when has no else branch, so a new result subtype must be added here. A success becomes
     * the Success object. A failure keeps its description as failureReason, next to the mapped
     * reason.
     */
    fun convertClickResult(result: CtvAdClickResult): CoreCtvAdClickResult =
        when (result) {
            is CtvAdClickSuccess -> CoreCtvAdClickResult.Success
            is CtvAdClickFailure -> CoreCtvAdClickResult.Failure(
                reason = convertClickFailureReason(result.reason),
                failureReason = result.description,
            )
        }

    /**
     * Most values map name-for-name, but EMPTY_URL and NO_HANDLER map to public values with
     * different names.
     */
    fun convertClickFailureReason(reason: CtvAdClickFailureReason): CoreCtvAdClickFailureReason =
        when (reason) {
            CtvAdClickFailureReason.CLICK_HANDLING_FAILED -> CoreCtvAdClickFailureReason.CLICK_HANDLING_FAILED
            CtvAdClickFailureReason.URL_OPEN_FAILED -> CoreCtvAdClickFailureReason.URL_OPEN_FAILED
            CtvAdClickFailureReason.EMPTY_URL -> CoreCtvAdClickFailureReason.EMPTY_CLICK_URL
            CtvAdClickFailureReason.NO_HANDLER -> CoreCtvAdClickFailureReason.NO_CLICK_HANDLER
            CtvAdClickFailureReason.DEEPLINK_OPEN_FAILED -> CoreCtvAdClickFailureReason.DEEPLINK_OPEN_FAILED
        }
}
