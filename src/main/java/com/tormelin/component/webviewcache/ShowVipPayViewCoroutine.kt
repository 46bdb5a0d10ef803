/*
 * Opens the listener's VIP pay view with the given params JSON and selected index.
 */
package com.tormelin.component.webviewcache

import org.json.JSONObject

class ShowVipPayViewCoroutine(
    private val listener: CDWebViewJsBridgeListener,
    private val params: JSONObject,
    private val selectIndex: Int
) {

    operator fun invoke() {
        listener.showVipPayView(params, selectIndex)
    }
}
