package com.tormelin.component.webviewcache

/**
 *  描述：WebView 的一次资源请求；webViewRawCacheMode 为 WebSettings 的 LOAD_* 值。
 */
class CacheRequest(
    val url: String,
    val headers: Map<String, String>?,
    val userAgent: String?,
    val webViewRawCacheMode: Int,
)
