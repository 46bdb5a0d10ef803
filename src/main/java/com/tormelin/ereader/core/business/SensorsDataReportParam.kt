/*
 * Builds an analytics event's parameter object from a server JSON string; keys the server already
 * sent win, and the five local fields only fill the gaps.
 */
package com.tormelin.ereader.core.business

import androidx.annotation.Keep
import java.io.Serializable
import org.json.JSONObject

@Keep
data class SensorsDataReportParam(
    val pageName: String,
    val pageId: String,
    val elementName: String,
    val elementId: String,
    val elementType: String,
    val serverParamsJsonStr: String,
) : Serializable {

    fun toEventParamsJson(): JSONObject {
        val reportParams = try {
            // A blank or malformed string falls back to an empty object, so the result then holds
            // just the five local fields.
            JSONObject(serverParamsJsonStr)
        } catch (e: Exception) {
            JSONObject()
        }
        // Each put has its own runCatching, so a failure on one key doesn't skip the rest; e.g.
        // server {"page_id":"x"} keeps "x" over pageId.
        runCatching { if (!reportParams.has("page_name")) reportParams.put("page_name", pageName) }
        runCatching { if (!reportParams.has("page_id")) reportParams.put("page_id", pageId) }
        runCatching {
            if (!reportParams.has("element_name")) reportParams.put(
                "element_name",
                elementName
            )
        }
        runCatching { if (!reportParams.has("element_id")) reportParams.put("element_id", elementId) }
        runCatching {
            if (!reportParams.has("element_type")) reportParams.put(
                "element_type",
                elementType
            )
        }
        return reportParams
    }
}
