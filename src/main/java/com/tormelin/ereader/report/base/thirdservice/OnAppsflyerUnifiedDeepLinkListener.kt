/*
 * Callback for an AppsFlyer unified deep-link result, delivered as nullable string fields plus a
 * `requestTs` long.
 */
package com.tormelin.ereader.report.base.thirdservice

interface OnAppsflyerUnifiedDeepLinkListener {
    fun onUnifiedDeepLinkReceived(
        raw: String?,
        adDpStr: String?,
        deepLinkValueStr: String?,
        afAdStr: String?,
        afAdSetStr: String?,
        campaignStr: String?,
        requestTs: Long
    )
}
