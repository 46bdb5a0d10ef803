/*
 * Hands an ndaction name and the full params JSON to the WebView's bridge listener, doing nothing
 * without a WebView or listener.
 */
package com.tormelin.component.webviewcache

import org.json.JSONObject

class NdActionCoroutine(
    private val jsInterface: CDJsInterface,
    private val params: JSONObject,
    private val action: String
) {

    operator fun invoke() {
        val listener = jsInterface.contextWebView?.cdJsBridgeListener ?: return
        listener.ndAction(params, action)
    }
}
