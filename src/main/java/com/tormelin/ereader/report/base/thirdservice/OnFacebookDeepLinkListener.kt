/*
 * Callback for a Facebook deferred deep link; the Facebook reporter passes the elapsed fetch time
 * in milliseconds as `requestTs`.
 */
package com.tormelin.ereader.report.base.thirdservice

interface OnFacebookDeepLinkListener {
    fun onDeepLinkReceived(targetUriStr: String?, requestTs: Long)
}
