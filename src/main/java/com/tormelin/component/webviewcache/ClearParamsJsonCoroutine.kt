/*
 * Clears the bridge params and returns their JSON string, or "{}" when no params object was given.
 */
package com.tormelin.component.webviewcache

class ClearParamsJsonCoroutine(private val params: CDJsInterfaceParamsData?) {

    suspend operator fun invoke(): String {
        if (params == null) {
            return "{}"
        }

        params.clearParams()
        return params.toJsonStr()
    }
}
