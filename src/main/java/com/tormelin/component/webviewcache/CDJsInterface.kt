/*
 * Bridges a web page to native code. postMessage receives a JSON string from JavaScript, checks it
 * and hands the action to handleReceivedRequest on an IO coroutine scope. A few actions go to
 * helper objects whatever listener is set. The rest need the web view's bridge listener: some go
 * to helpers, some become listener calls on the main thread through dispatch, and the others are
 * answered back to the page. destroy cancels pending work and drops the web view reference.
 */
package com.tormelin.component.webviewcache

import android.webkit.JavascriptInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 *  描述：页面调用 window.cdJsBridge.postMessage('{"action":"...","params":{...}}')；
 *  回包经页面的 nativeOnResponse 返回。
 */
class CDJsInterface(webView: CDWebView) {

    /**
     * Nullable so destroy can release the view; readers check it once and stop when it is null.
     */
    var contextWebView: CDWebView? = webView

    /**
     * SupervisorJob keeps one failing request from cancelling the other requests.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * WebView calls this on a background thread, not the main thread, so it only parses the
     * message and launches work.
     */
    @JavascriptInterface
    fun postMessage(message: String?) {
        val json = try {
            // A null message returns straight out of postMessage; malformed JSON is dropped
            // silently, with no reply to the page.
            JSONObject(message ?: return)
        } catch (e: Exception) {
            return
        }
        val action = json.optString("action")
        // optString gives an empty string for a missing action, which is rejected here.
        if (action.isBlank()) {
            return
        }
        scope.launch { HandleRequestLambda(this@CDJsInterface, action, CDJsInterfaceParamsData(action, json)).invoke() }
    }

    suspend fun handleReceivedRequest(action: String, paramsData: CDJsInterfaceParamsData) {
        when (action) {
            "ndAction" -> NdActionRequestCoroutine(paramsData, this).invoke()
            "firebaseDataReport" -> FirebaseEventParseCoroutine(paramsData, this).invoke()
            // 没有 listener 时由神策服务上报
            "sensorsDataReport" -> SensorsDataReportCoroutine(paramsData, this).invoke()
            else -> {
                // Without a listener, these actions get no reply at all.
                val listener = contextWebView?.cdJsBridgeListener ?: return
                when (action) {
                    "nativeTitleBarVisible" -> SetTitleBarVisibleCoroutine(paramsData, this, listener).invoke()
                    "showVipPayView" -> VipPayViewCoroutine(paramsData, listener).invoke()
                    else -> if (!withContext(Dispatchers.Main) { dispatch(listener, action, paramsData.paramsJson) }) {
                        JsBridgeResponseCoroutine(paramsData, this, action).invoke()
                    }
                }
            }
        }
    }

    /**
     * Parameters are read with org.json defaults: a missing chapterIndex becomes -1, a missing
     * pageIndex 0 and a missing isVipArea false.
     */
    private fun dispatch(listener: CDWebViewJsBridgeListener, action: String, p: JSONObject): Boolean {
        when (action) {
            "openWebView" -> listener.openWebView(p, p.optString("url"))
            "pay" -> listener.pay(
                p, p.optString("money"), p.optString("itemId"), p.optString("hwItemId"),
                p.optString("paySource"), p.optString("payCustomData")
            )

            "paySubs" -> listener.paySubs(
                p, p.optString("itemId"), p.optString("shopItemId"), p.optString("money"),
                p.optString("hwItemId"), p.optString("couponId"), p.optString("paySource"), p.optString("payCustomData")
            )

            "showVipTask" -> listener.showVipTask()
            "showPointsCenter" -> listener.showPointsCenter()
            "showRechargeCoin" -> listener.showRechargeCoin()
            "showRechargeSignCard" -> listener.showRechargeSignCard()
            "showRechargeVipsCard" -> listener.showRechargeVipsCard()
            "showBookstore" -> listener.showBookstore()
            "showBookshelf" -> listener.showBookshelf()
            "readBook" -> listener.readBook(p, p.optString("bookId"), p.optInt("chapterIndex", -1), p.optInt("pageIndex"))
            "showBookList" -> listener.showBookList(
                p, p.optString("channel"), p.optString("title"), p.optString("id"),
                p.optString("type"), p.optBoolean("isVipArea")
            )

            "showBookDetail" -> listener.showBookDetail(p, p.optString("bookId"))
            "disableNativePullToRefresh" -> listener.disableNativePullToRefresh()
            "enableNativePullToRefresh" -> listener.enableNativePullToRefresh()
            "showVipMembership" -> listener.showVipMembership()
            "closePage" -> listener.closePage()
            else -> return false
        }
        // Reached only when one of the actions above matched.
        return true
    }

    fun responseToWebView(params: CDJsInterfaceParamsData) {
        // The view is read once before launching; with no view, nothing is sent.
        val webView = contextWebView ?: return
        scope.launch {
            val response = ClearParamsJsonCoroutine(params).invoke()
            // The JavaScript call is made on the main thread, where WebView must be used.
            withContext(Dispatchers.Main, runJavaScriptResponse(webView, response))
        }
    }

    fun notifyUpdatePageAd() {
        scope.launch { UpdatePageAdLambda(this@CDJsInterface).invoke() }
    }

    fun destroy() {
        // After this, work launched on the cancelled scope does not run, and responseToWebView
        // returns at once.
        scope.cancel()
        contextWebView = null
    }
}
