package com.yandex.ads.ctv.banner.converter

import com.yandex.ads.ctv.banner.CoreCtvAdLoadError
import com.yandex.ads.ctv.banner.CoreCtvBannerAdRequestData
import com.yandex.ads.ctv.banner.CoreCtvBannerAdSize
import com.yandex.ads.ctv.banner.CoreCtvImpressionData

import yads.CtvBannerAdRequest
import yads.InternalImpressionData
import yads.CtvBannerSizeType
import yads.CtvBannerSize
import yads.AdLoadError
import yads.RequestedAdThemeFactory

/**
 * Converter class for general type conversions between public and internal APIs.
 * Handles basic type conversions for ad configuration and data structures.
 *
 * @property requestedAdThemeFactory Factory for creating theme configurations
 */
class CtvBannerTypesConverter(
    private val requestedAdThemeFactory: RequestedAdThemeFactory = RequestedAdThemeFactory(),
) {

    /**
     * Converts public [CoreCtvBannerAdSize] to internal [CtvBannerSize] representation.
     *
     * @param size Public API ad size configuration
     * @return Internal representation of the ad size
     */
    fun toAdSize(size: CoreCtvBannerAdSize): CtvBannerSize {
        // Only the size type needs mapping; width and height pass through unchanged.
        val type = when (size.type) {
            CoreCtvBannerAdSize.SizeType.FIXED -> CtvBannerSizeType.FIXED
            CoreCtvBannerAdSize.SizeType.FLEXIBLE -> CtvBannerSizeType.FLEXIBLE
        }
        return CtvBannerSize(
            size.width,
            size.height,
            type,
        )
    }

    fun toAdRequest(request: CoreCtvBannerAdRequestData): CtvBannerAdRequest {
        // The theme is optional, and a null public theme gives a null internal theme without
        // calling the factory.
        val internalTheme = request.theme?.let { publicTheme ->
            requestedAdThemeFactory.create(publicTheme)
        }

        // Arguments are passed by position, so their order must match the parameter order of the
        // CtvBannerAdRequest constructor.
        return CtvBannerAdRequest(
            request.query,
            request.language,
            request.keywords,
            request.referrer,
            request.contentId,
            request.location,
            request.parameters,
            request.adUnitId,
            internalTheme,
        )
    }

    /**
     * Code, retry interval, message and details are copied across one to one, with no validation
     * or defaults.
     */
    fun toAdLoadError(error: AdLoadError): CoreCtvAdLoadError =
        CoreCtvAdLoadError(
            error.code,
            error.retryInterval,
            error.message,
            error.details,
        )

    /**
     * A null input gives null, and only rawData is carried into the public type.
     */
    fun toImpressionData(impressionData: InternalImpressionData?): CoreCtvImpressionData? =
        impressionData?.let {
            CoreCtvImpressionData(
                it.rawData,
            )
        }
}
