/*
 * Suspend callable that sends an "updatePageAD" response back through the interface, ignoring any
 * Exception.
 */
package com.tormelin.component.webviewcache

class UpdatePageAdLambda(val jsInterface: CDJsInterface) {
    suspend operator fun invoke() {
        try {
            // Nothing is put in this map before the response is sent.
            val respData = HashMap<String, Any>()
            val responseDataUpdatePageAD = CDJsInterfaceParamsData(
                "updatePageAD"
            )
            responseDataUpdatePageAD.respData = respData
            jsInterface.responseToWebView(responseDataUpdatePageAD)
        } catch (_: Exception) {
        }
    }
}
