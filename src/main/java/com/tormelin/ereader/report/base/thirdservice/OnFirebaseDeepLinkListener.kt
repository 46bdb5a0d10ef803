/*
 * Callback that delivers a possibly null deep-link string along with a Long requestTs.
 */
package com.tormelin.ereader.report.base.thirdservice

interface OnFirebaseDeepLinkListener {
    /**
     * 收到深链接回调，deepLinkStr 可能为 null
     */
    fun onDeepLinkReceived(deepLinkStr: String?, requestTs:Long)
}
