/*
 * Reports a sensors data event from the bridge params, preferring the WebView's bridge listener
 * and falling back to the router's sensors data service. The listener path wins only when its
 * sensorsDataReport returns true; otherwise the service gets the event. Exceptions are swallowed,
 * so a failed report is silent.
 */
package com.tormelin.component.webviewcache

import com.tormelin.component.router.CDRouter
import org.json.JSONObject

class SensorsDataReportCoroutine(
    private val params: CDJsInterfaceParamsData,
    private val jsInterface: CDJsInterface
) {

    operator fun invoke() {
        try {
            val paramsJson = params.paramsJson
            // 获取事件参数
            val eventName = paramsJson.optString("eventName", "")
            if (eventName.isBlank()) {
                return
            }
            val eventParams = paramsJson.optJSONObject("eventParams") ?: JSONObject()
            val jsBridgeListener = jsInterface.contextWebView?.cdJsBridgeListener
            var b = jsBridgeListener != null
            if (b && jsBridgeListener?.sensorsDataReport(eventName, eventParams) == true) {
                return
            }
            // Only the fallback path adds beH5. This puts it into the same JSONObject held inside
            // paramsJson, so the params are changed too.
            eventParams.put("beH5", true)
            val sensorsDataService = CDRouter.getSensorsDataService()
            b = sensorsDataService != null
            if (b) {
                sensorsDataService?.reportEvent(eventName, eventParams)
            }
        } catch (e: Exception) {

        }
    }
}
