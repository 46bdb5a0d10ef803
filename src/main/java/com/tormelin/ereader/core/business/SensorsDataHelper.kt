package com.tormelin.ereader.core.business

import android.content.Context
import android.util.Log
import com.tormelin.component.core.CDComponent
import com.tormelin.component.router.CDRouter
import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * The app's analytics calls, sent through the analytics module (Sensors Analytics SDK) that
 * CDRouter finds; without that module they are dropped.
 */
object SensorsDataHelper {
    /**
     * The service is looked up on every call. When it is null, the call is dropped.
     */
    private val service get() = CDRouter.getSensorsDataService()

    fun init(context: Context, enableLog: Boolean) {
        service?.run {
            setEnableLog(enableLog)
            initSensorsData(context)
            reportLaunch()
        }
    }

    fun track(eventName: String, properties: JSONObject) {
        service?.reportEvent(eventName, properties)
    }

    /**
     * The string is sent as the single property "value".
     */
    fun track(eventName: String, value: String) = track(eventName, JSONObject().put("value", value))

    fun trackEvent(eventName: String, properties: JSONObject) = track(eventName, properties)

    fun trackEvent(eventName: String, properties: Map<String, Any?>) {
        // Null values are left out, since the service's map holds only non-null values.
        service?.reportEvent(eventName, HashMap<String, Any>().apply { properties.forEach { (k, v) -> if (v != null) put(k, v) } })
    }

    /** A timing (CDTiming) at a tracked position: the elapsed milliseconds go under "duration". */
    fun trackEvent(position: Long, duration: Long, ext: Map<String, Any?>) {
        service?.reportCDTiming(position, 0, 0L, HashMap<String, Any>().apply {
            ext.forEach { (k, v) -> if (v != null) put(k, v) }
            // duration is put last, so it overrides any "duration" key in ext.
            put("duration", duration)
        })
    }

    /** A business event (an error or a notable case): type, message, content, referer, operation, extra properties. */
    @JvmOverloads
    fun trackEvent(
        bizType: String, bizMsg: String, bizContent: String, bizReferer: String = "",
        bizInPageOperation: String = "", bizProperties: Map<String, Any?>? = null
    ) = reportAppClientBiz(bizType, bizMsg, bizContent, bizReferer, bizInPageOperation, bizProperties)

    /**
     * This is the same report as the business event: the module is the type, the stack trace the
     * message, and the tags are content, referer and operation.
     */
    fun reportEvent(
        eventModule: String, stackTrace: String, tag1: String, tag2: String, tag3: String,
        property: Map<String, Any?>? = null
    ) = reportAppClientBiz(eventModule, stackTrace, tag1, tag2, tag3, property)

    fun reportAppClientBiz(
        bizType: String, bizMsg: String, bizContent: String, bizReferer: String,
        bizInPageOperation: String, bizProperties: Map<String, Any?>?
    ) {
        service?.reportAppClientBiz(bizType, bizMsg, bizContent, bizReferer, bizInPageOperation,
            bizProperties?.let { p -> HashMap<String, Any>().apply { p.forEach { (k, v) -> if (v != null) put(k, v) } } })
    }

    /** A failed HTTP call: the exception's stack trace, or the status line. */
    fun reportFailure(request: Request, response: Response?, e: IOException?) {
        // An exception takes precedence. Without one the message is, for example, "HTTP 404 Not
        // Found"; with neither an exception nor a response it is "HTTP null null".
        reportAppClientBiz(
            "HttpFailure", e?.let { Log.getStackTraceString(it) } ?: "HTTP ${response?.code} ${response?.message}",
            request.url.toString(), "", "", null
        )
    }

    /** The signed-in user changed: analytics identify the user and refresh the shared properties. */
    fun reportUserInfo() {
        val userId = CDComponent.getInstance().userId
        // A blank user id is not sent as a login, but the shared properties are still refreshed.
        if (userId.isNotBlank()) service?.reportLogin(userId)
        service?.ensureProperties()
    }

    fun setUserId(userId: String) {
        service?.reportLogin(userId)
    }

    /** The language id is one of the shared properties. */
    fun trackLanguageChanged() {
        service?.ensureProperties()
    }

    fun reportCDClick(path: String) {
        service?.reportCDClick(path)
    }

    fun reportCDClickPosition(position: Long) {
        service?.reportCDClickPosition(position)
    }

    @JvmOverloads
    fun reportCDExposure(position: Long, pathList: ArrayList<String> = arrayListOf()) {
        service?.reportCDExposure(position, pathList)
    }

    @JvmOverloads
    fun reportCDExposure(path: String, pathList: ArrayList<String> = arrayListOf()) {
        service?.reportCDExposure(path, pathList)
    }

    /** The map's fields (position ...) make the exposure's path, as one JSON object. */
    @JvmOverloads
    fun reportCDExposure(map: Map<String, Any?>, pathList: ArrayList<String> = arrayListOf()) =
        reportCDExposure(JSONObject(map).toString(), pathList)

    fun reportCDClick(map: Map<String, Any?>) = reportCDClick(JSONObject(map).toString())
}
