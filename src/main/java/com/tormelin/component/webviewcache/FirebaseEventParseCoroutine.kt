/*
 * Reads a Firebase event from the bridge params JSON and reports it on the main thread through
 * FirebaseDataReportCoroutine. The name comes from "eventName", and the parameters come from the
 * "eventParams" object converted to a map by JsonUtils. A blank name ends the call with nothing
 * reported, and any exception is swallowed, so the caller never sees a failure.
 */
package com.tormelin.component.webviewcache

import com.tormelin.component.webviewcache.util.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 *  描述：解析  Firebase 参数
 */
class FirebaseEventParseCoroutine(
    private val params: CDJsInterfaceParamsData,
    private val jsInterface: CDJsInterface
) {

    suspend operator fun invoke() {
        try {
            val paramsJson = params.paramsJson
            // 获取事件参数
            val eventName = paramsJson.optString("eventName", "")
            if (eventName.isBlank()) {
                return
            }
            // A missing eventParams object becomes an empty one, so the event is still reported
            // without parameters.
            val eventParamsJson = paramsJson.optJSONObject("eventParams") ?: JSONObject()

            var eventParams: MutableMap<String, Any?>
            try {
                eventParams = JsonUtils.toMap(eventParamsJson)
            } catch (e: Exception) {
                // A failed conversion still sends the event, with an empty map.
                eventParams = HashMap<String, Any?>()
            }

            withContext(Dispatchers.Main) {
                FirebaseDataReportCoroutine(jsInterface, eventName, eventParams).invoke()
            }

        } catch (e: Exception) {
        }
    }
}
