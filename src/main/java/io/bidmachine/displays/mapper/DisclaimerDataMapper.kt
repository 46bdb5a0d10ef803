/*
 * Converts a native ad asset's disclaimer into DisclaimerData, clamping its percent, or yields
 * null when the asset has none.
 */
package io.bidmachine.displays.mapper

import com.explorestack.protobuf.adcom.Ad
import io.bidmachine.internal.DisclaimerData
import io.bidmachine.util.clampPercent

internal class DisclaimerDataMapper {

    /**
     * Any Throwable while reading the disclaimer is swallowed, so null means either absent or
     * unreadable.
     */
    fun mapDisclaimer(asset: Ad.Display.Native.Asset): DisclaimerData? = try {
        if (asset.hasDisclaimer()) {
            val disclaimer = asset.disclaimer
            DisclaimerData(
                disclaimer.text,
                clampPercent(disclaimer.percent, 100.0f, 0.0f),
            )
        } else {
            null
        }
    } catch (e: Throwable) {
        null
    }
}
