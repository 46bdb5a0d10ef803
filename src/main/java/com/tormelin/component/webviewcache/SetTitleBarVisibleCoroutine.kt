/*
 * Reads the "visible" flag from the bridge params, defaulting to true, and applies it on the main
 * thread through NativeTitleBarVisibleCoroutine. It then answers the page with a map whose single
 * "result" entry holds the listener's Boolean.
 */
package com.tormelin.component.webviewcache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetTitleBarVisibleCoroutine(
    private val params: CDJsInterfaceParamsData, private val jsInterface: CDJsInterface,
    private val listener: CDWebViewJsBridgeListener
) {

    suspend operator fun invoke() {
        // 获取可见性参数
        val visible = params.paramsJson.optBoolean("visible", true)
        val result = withContext(Dispatchers.Main) {
            NativeTitleBarVisibleCoroutine(listener, visible).invoke()
        }

        val respMap: MutableMap<String, Any?> = HashMap<String, Any?>()
        respMap.put("result", result)

        // 设置返回数据
        params.respData = respMap
        jsInterface.responseToWebView(params)
    }
}
