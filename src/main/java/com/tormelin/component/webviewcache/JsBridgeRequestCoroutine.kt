/*
 * Asks the WebView's bridge listener to handle an action with its JSON params, returning the
 * listener's map, or null when no WebView or listener is attached.
 */
package com.tormelin.component.webviewcache

import org.json.JSONObject

class JsBridgeRequestCoroutine(
    private val jsInterface: CDJsInterface,
    private val action: String,
    private val params: JSONObject
) {

    operator fun invoke(): Map<*, *>? {
        val listener = jsInterface.contextWebView?.cdJsBridgeListener
        if (listener == null) {
            return null
        }
        return listener.onReceiveJsBridgeRequest(action, params)
    }
}
