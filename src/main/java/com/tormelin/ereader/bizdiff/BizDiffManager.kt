package com.tormelin.ereader.bizdiff

import android.app.Application

/**
 * What differs between the builds at start. The abroad build's ad SDK is set up by
 * AdManager.initAdStrategy once the user (and so the ad platform) is known, in MainActivity, so
 * no build sets anything more up here.
 */
object BizDiffManager {
    /**
     * init does nothing. The parameter is kept so the call has the same form in every build.
     */
    @Suppress("UNUSED_PARAMETER")
    fun init(app: Application) {
    }
}
