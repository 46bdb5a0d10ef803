package com.tormelin.ereader.ads

/** The ad SDK a strategy runs on; the server's preload config names one for each ad unit. */
enum class AdPlatform {
    /**
     * ADMOB gets an AdMob AdView in loadFooterBanner; any other platform gets a MaxAdView.
     */
    ADMOB,
    APPLOVIN_MAX,
}
