/*
 * Callback that delivers Kochava attribution as a non-null JSONObject together with a `requestTs`
 * value.
 */
package com.tormelin.ereader.report.base.thirdservice

import org.json.JSONObject

interface OnKochavaDeepLinkListener {
    fun onDeepLinkReceived(attributionJson: JSONObject, requestTs: Long)
}
