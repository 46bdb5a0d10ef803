/*
 * Forwards each paid-revenue event of a MAX interstitial to AdManager.uploadPainEventAdValue,
 * tagged as AppLovin MAX, with the revenue as a USD string.
 */
package com.tormelin.ereader.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener

class MaxAdStrategyInterstitialRevenueListener : MaxAdRevenueListener {
    override fun onAdRevenuePaid(ad: MaxAd) {
        AdManager.uploadPainEventAdValue(
            AdPlatform.APPLOVIN_MAX,
            ad.revenue.toString(),
            "USD",
            ad.revenuePrecision,
            ad.adUnitId,
            ad.networkName
        )
    }
}
