/*
 * Carries one loaded resource's status, reason, headers and body between the network loader, the
 * memory cache and the disk cache in CDWebView.
 */
package com.tormelin.component.webviewcache

/**
 *  描述：一次资源加载的结果；isCacheByOurselves 为 true 时由 CDWebView 自己写入缓存。
 */
class CDWebResourceResponse {
    var responseCode: Int = 0
    var reasonPhrase: String? = null
    var isModified: Boolean = true
    var originBytes: ByteArray? = null
    var responseHeaders: Map<String, String>? = null
    var isCacheByOurselves: Boolean = false
}
