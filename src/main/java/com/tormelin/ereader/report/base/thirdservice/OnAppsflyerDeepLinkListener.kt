/*
 * Callback for an AppsFlyer deep-link result, delivered as nullable string fields plus a
 * `requestTs` long.
 */
package com.tormelin.ereader.report.base.thirdservice

interface OnAppsflyerDeepLinkListener {
    fun onDeepLinkReceived(
        refer: String?,
        afDpStr: String?,
        deepLinkValueStr: String?,
        afAdStr: String?,
        afAdSetStr: String?,
        campaignStr: String?,
        requestTs: Long
    )
}
