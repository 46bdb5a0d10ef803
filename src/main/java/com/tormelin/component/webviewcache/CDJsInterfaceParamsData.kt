package com.tormelin.component.webviewcache

import com.google.gson.Gson
import org.json.JSONObject

/**
 *  描述：一条 JS Bridge 消息：页面的请求 {"action", "params", ...} 与本地的回包 respData。
 *  回包带回请求的其余字段（如页面的回调 id），params 由 clearParams 去掉。
 */
class CDJsInterfaceParamsData(val action: String, private val json: JSONObject = JSONObject()) {

    /**
     * A missing or non-object params gives an empty object, so handlers never get null.
     */
    val paramsJson: JSONObject = json.optJSONObject("params") ?: JSONObject()

    var respData: Map<*, *>? = null

    fun clearParams() {
        json.remove("params")
    }

    fun toJsonStr(): String {
        json.put("action", action)
        // action overwrites any value the page sent. respData is left out when null.
        respData?.let { json.put("respData", JSONObject(Gson().toJson(it))) }
        return json.toString()
    }
}
