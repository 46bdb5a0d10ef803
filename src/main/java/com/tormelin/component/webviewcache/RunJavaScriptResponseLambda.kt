package com.tormelin.component.webviewcache

import kotlinx.coroutines.CoroutineScope

/** 在协程中把响应交给 WebView 的 nativeOnResponse */
internal fun runJavaScriptResponse(webView: CDWebView, response: String): suspend CoroutineScope.() -> Unit = {
    webView.runJavaScript("nativeOnResponse", response)
}
