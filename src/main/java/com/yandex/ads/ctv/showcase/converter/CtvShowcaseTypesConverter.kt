/*
 * Translates field by field between public request, size, error and impression types and their
 * internal counterparts. Requests and sizes go from public to internal. Load errors and
 * impressions go from internal to public. Only the theme needs more than a copy, and that work
 * goes to the injected theme factory.
 */
package com.yandex.ads.ctv.showcase.converter

import com.yandex.ads.ctv.banner.CoreCtvAdLoadError
import com.yandex.ads.ctv.banner.CoreCtvImpressionData
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdRequestData
import com.yandex.ads.ctv.showcase.CoreCtvShowcaseAdSize

import yads.AdImpressionData
import yads.AdRequestError
import yads.InternalCtvShowcaseAdRequest
import yads.InternalCtvShowcaseAdSize
import yads.InternalCtvShowcaseSizeType
import yads.RequestedAdThemeFactory

class CtvShowcaseTypesConverter(
    private val requestedAdThemeFactory: RequestedAdThemeFactory = RequestedAdThemeFactory(),
) {

    /**
     * Width and height pass through unchanged, and only the size type enum is remapped one-to-one.
     */
    fun convertAdSize(size: CoreCtvShowcaseAdSize): InternalCtvShowcaseAdSize =
        InternalCtvShowcaseAdSize(
            width = size.width,
            height = size.height,
            type = when(size.type) {
                CoreCtvShowcaseAdSize.SizeType.FIXED -> InternalCtvShowcaseSizeType.FIXED
                CoreCtvShowcaseAdSize.SizeType.FLEXIBLE -> InternalCtvShowcaseSizeType.FLEXIBLE
            },
        )

    /**
     * pageId is renamed to preferredPageId. A null theme stays null without calling the factory.
     * Any other theme is built into the internal form by the factory.
     */
    fun convertAdRequest(request: CoreCtvShowcaseAdRequestData): InternalCtvShowcaseAdRequest =
        InternalCtvShowcaseAdRequest(
            adUnitId = request.adUnitId,
            contextQuery = request.contextQuery,
            contextTags = request.contextTags,
            age = request.age,
            gender = request.gender,
            location = request.location,
            parameters = request.parameters,
            preferredPageId = request.pageId,
            adTheme = request.theme?.let(requestedAdThemeFactory::create),
        )

    fun convertLoadError(error: AdRequestError): CoreCtvAdLoadError =
        CoreCtvAdLoadError(
            adFetchResult = error.fetchResult,
            description = error.description,
            topic = error.topic,
            failureCause = error.failureCause,
        )

    /**
     * A null impression yields null, and otherwise only rawData is carried over.
     */
    fun convertImpression(impressionData: AdImpressionData?): CoreCtvImpressionData? =
        impressionData?.let { data ->
            CoreCtvImpressionData(data.rawData)
        }
}
