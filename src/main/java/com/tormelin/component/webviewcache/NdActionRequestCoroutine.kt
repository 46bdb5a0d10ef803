/*
 * Reads the "ndaction" name from the bridge params and runs it through NdActionCoroutine on the
 * main thread.
 */
package com.tormelin.component.webviewcache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NdActionRequestCoroutine(
    private val params: CDJsInterfaceParamsData,
    private val jsInterface: CDJsInterface
) {

    suspend operator fun invoke() {
        val paramsJson = params.paramsJson
        val action = paramsJson.optString("ndaction")
        // A missing or blank action ends the call before any switch to the main thread.
        if (action.isBlank()) {
            return
        }
        withContext(Dispatchers.Main) {
            NdActionCoroutine(
                jsInterface,
                paramsJson,
                action
            ).invoke()
        }
    }
}
