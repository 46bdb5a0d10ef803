/*
 * Reads "selectIndex" from the bridge params, defaulting to 0, and opens the VIP pay view on the
 * main thread through ShowVipPayViewCoroutine.
 */
package com.tormelin.component.webviewcache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VipPayViewCoroutine(
    private val params: CDJsInterfaceParamsData,
    private val listener: CDWebViewJsBridgeListener
) {

    suspend operator fun invoke() {
        val paramsJson = params.paramsJson
        val selectIndex = paramsJson.optInt("selectIndex", 0)
        withContext(Dispatchers.Main) {
            // The whole params JSON is passed along with the index.
            ShowVipPayViewCoroutine(
                listener,
                paramsJson,
                selectIndex
            ).invoke()
        }
    }
}
