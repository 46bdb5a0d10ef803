/*
 * Passes a Firebase event name and parameter map to the WebView's bridge listener, dropping the
 * event when no WebView or listener is attached.
 */
package com.tormelin.component.webviewcache

/**
 *  描述：上报 Firebase 数据
 */
class FirebaseDataReportCoroutine(
    private val jsInterface: CDJsInterface, private val eventName: String,
    private val params: Map<*, *>
) {

    operator fun invoke() {
        val jsBridgeListener = jsInterface.contextWebView?.cdJsBridgeListener ?: return
        jsBridgeListener.firebaseDataReport(eventName, params as Map<String, Any>)
    }
}
