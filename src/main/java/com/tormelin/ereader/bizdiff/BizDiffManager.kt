package com.tormelin.ereader.bizdiff

import android.app.Application
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.util.AdMobAdsUtils

/**
 * What differs between the builds at start: the abroad build carries the ad SDK, set up here.
 */
object BizDiffManager {
    fun init(app: Application) {
        if (CDConfigs.isAbroad()) AdMobAdsUtils.initAds(app)
    }
}
