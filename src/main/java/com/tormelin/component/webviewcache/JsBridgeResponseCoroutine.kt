/*
 * Runs a bridge action on the main thread through JsBridgeRequestCoroutine and sends the resulting
 * map back to the page. The map is stored as the params' response data before responseToWebView. A
 * missing listener, or a null or empty map, means nothing is sent.
 */
package com.tormelin.component.webviewcache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *  描述：关于 webview JS Bridge。
 */
class JsBridgeResponseCoroutine(
    private val params: CDJsInterfaceParamsData,
    private val jsInterface: CDJsInterface,
    private val action: String,
) {


    suspend operator fun invoke() {

        val paramsJson = params.paramsJson
        var map =  withContext(Dispatchers.Main) {
            JsBridgeRequestCoroutine(
                jsInterface,
                action,
                paramsJson
            ).invoke()
        }
        if (null != map && map.isNotEmpty()) {
            //处理数据
            params.respData = map
            jsInterface.responseToWebView(params)
        }
    }
}
