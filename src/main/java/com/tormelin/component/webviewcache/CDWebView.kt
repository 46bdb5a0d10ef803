/*
 * Extends WebView with a JavaScript bridge object and an optional cache for GET requests of static
 * file types. Any WebViewClient set on it is wrapped, so shouldInterceptRequest first tries
 * interceptRequest, which looks in memory, then on disk, then fetches over the network, storing
 * only 200 responses the loader marks for self-caching. The per-view cache state is created on
 * first use, so cacheSize and the blacklist count only when set before the first cacheable check.
 * The disk cache is one instance per process in the companion, opened on demand and resized to
 * whichever config reaches it; clearCache closes and deletes it.
 */
package com.tormelin.component.webviewcache

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tormelin.component.webviewcache.config.CacheConfig
import com.tormelin.component.webviewcache.internal.OkHttpResourceLoader
import com.tormelin.component.webviewcache.internal.RequestParams
import com.tormelin.component.webviewcache.internal.WebCacheState
import com.tormelin.component.webviewcache.lru.DiskLruCache
import com.tormelin.component.webviewcache.lru.Util
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest

/**
 *  描述：App 的 WebView：带 JS Bridge（CDJsInterface）；开启自定义缓存后，静态资源先取内存、
 *  再取磁盘（大小受 cacheSize 限制，最久未用的先淘汰）、最后走网络，黑名单中的 URL 不缓存。
 */
class CDWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    private var jsBridgeListener: CDWebViewJsBridgeListener? = null
    val cdJsBridgeListener: CDWebViewJsBridgeListener? get() = jsBridgeListener

    private val jsInterface = CDJsInterface(this)

    private var enableCustomCache = false
    /**
     * Default disk limit of 100 MiB, which is 104,857,600 bytes.
     */
    private var cacheSize = 100L * 1024 * 1024
    private var cacheBlackList: List<String> = emptyList()
    private var userAgent: String? = null
    private var rawCacheMode = WebSettings.LOAD_DEFAULT

    /**
     * Built on first access with the cacheSize and blacklist held at that moment; setter calls
     * after that do not change it.
     */
    private val cacheState by lazy {
        WebCacheState(context, CacheConfig(File(context.cacheDir, CACHE_DIR), cacheSize, cacheBlackList))
    }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(jsInterface, JS_INTERFACE_NAME)
        // Installed here as well, so interception works even when no client is ever set; the inner
        // client then only supplies WebViewClient's defaults.
        super.setWebViewClient(CacheWebViewClient(WebViewClient()))
    }

    fun setCdJsBridgeListener(listener: CDWebViewJsBridgeListener?) {
        jsBridgeListener = listener
    }

    fun setEnableCustomCache(enable: Boolean) {
        enableCustomCache = enable
        // The user agent and cache mode are captured now and sent with every cached request, so
        // settings changed after this call are not seen by the cache.
        userAgent = settings.userAgentString
        rawCacheMode = settings.cacheMode
    }

    fun setCacheSize(size: Long) {
        cacheSize = size
    }

    fun setCacheBlackList(blackList: List<String>) {
        cacheBlackList = blackList
    }

    /**
     * Each client set is wrapped anew, so cache interception stays ahead of it and the new client
     * replaces the previous one.
     */
    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(CacheWebViewClient(client))
    }

    /** 调用页面的 JS 函数，字符串参数加引号转义。 */
    fun runJavaScript(function: String, vararg args: Any?) {
        // Non-strings use toString and null becomes the word null: runJavaScript("f", "x", 3,
        // null) evaluates f("x",3,null).
        val script = args.joinToString(",", "$function(", ")") {
            if (it is String) JSONObject.quote(it) else it.toString()
        }
        evaluateJavascript(script, null)
    }

    fun notifyVisible(visible: Boolean) {
        jsInterface.responseToWebView(CDJsInterfaceParamsData("notifyVisible").apply {
            respData = mapOf("visible" to visible)
        })
    }

    fun notifyUpdatePageAd() {
        jsInterface.notifyUpdatePageAd()
    }

    override fun destroy() {
        jsInterface.destroy()
        jsBridgeListener = null
        super.destroy()
    }

    /** 可缓存的请求返回缓存或网络的结果，否则返回 null，交给 WebView 自己加载。 */
    fun interceptRequest(request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        // Returning null lets the wrapped client, and then the WebView itself, handle the request;
        // this covers POST, a disabled cache and non-static URLs.
        if (!enableCustomCache || request.method != "GET" || !isCacheable(url)) {
            return null
        }
        // A failed fetch also gives null, so the request falls back to normal loading.
        val response = loadResource(CacheRequest(url, request.requestHeaders, userAgent, rawCacheMode)) ?: return null
        val headers = response.responseHeaders.orEmpty()
        // The header name is matched case-insensitively; "text/css; charset=utf-8" gives mimeType
        // text/css and encoding utf-8, and with no charset the encoding stays null.
        val contentType = headers.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value
        // Without Content-Type the type comes from the URL's extension, e.g. png gives image/png;
        // an unknown extension falls back to application/octet-stream.
        val mimeType = contentType?.substringBefore(';')?.trim()
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
            ?: "application/octet-stream"
        val encoding = contentType?.substringAfter("charset=", "")?.trim()?.ifEmpty { null }
        // A blank or missing reason becomes OK because WebResourceResponse does not accept an
        // empty reason phrase; a missing body is served as an empty stream.
        return WebResourceResponse(
            mimeType, encoding, response.responseCode, response.reasonPhrase?.ifBlank { null } ?: "OK",
            headers, ByteArrayInputStream(response.originBytes ?: ByteArray(0))
        )
    }

    private fun isCacheable(url: String): Boolean {
        // A URL that contains any non-blank blacklist entry as a substring is never cached,
        // whatever its extension.
        if (cacheState.config.blackList.any { it.isNotBlank() && url.contains(it) }) {
            return false
        }
        // The extension is compared in lowercase, so app.JS counts as js; a URL without an
        // extension is not cached.
        return MimeTypeMap.getFileExtensionFromUrl(url).lowercase() in CACHEABLE_EXTENSIONS
    }

    private fun loadResource(request: CacheRequest): CDWebResourceResponse? {
        val state = cacheState
        // Keys are the URL's MD5 in hex, which holds no spaces, as DiskLruCache's space-separated
        // journal lines require.
        val key = md5(request.url)
        // LOAD_NO_CACHE skips both lookups, but the fetched response is still stored below.
        if (request.webViewRawCacheMode != WebSettings.LOAD_NO_CACHE) {
            state.memoryCache.get(key)?.let { return it }
            // A disk hit is copied into memory so the next request for this URL skips the disk.
            readDisk(state.config, key)?.let {
                state.memoryCache.put(key, it)
                return it
            }
        }
        val response = OkHttpResourceLoader(context).fetch(RequestParams(request, false)) ?: return null
        // Only 200 responses the loader flagged for self-caching are stored; anything else goes to
        // the WebView without being kept.
        if (response.responseCode == 200 && response.isCacheByOurselves) {
            state.memoryCache.put(key, response)
            writeDisk(state.config, key, response)
        }
        return response
    }

    private inner class CacheWebViewClient(private val client: WebViewClient) : WebViewClient() {
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // A null request, or one the cache does not serve, goes to the wrapped client.
            return request?.let { interceptRequest(it) } ?: client.shouldInterceptRequest(view, request)
        }

        /**
         * The other callbacks forward unchanged; callbacks not overridden here get WebViewClient's
         * defaults and never reach the wrapped client.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return client.shouldOverrideUrlLoading(view, request)
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return client.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            client.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            client.onPageFinished(view, url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            client.onReceivedError(view, request, error)
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            client.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            client.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            client.onReceivedSslError(view, handler, error)
        }
    }

    companion object {
        const val JS_INTERFACE_NAME = "cdJsBridge"
        private const val CACHE_DIR = "cdwebview_cache"
        private val CACHEABLE_EXTENSIONS = setOf(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "woff", "woff2", "ttf", "otf"
        )
        /**
         * One disk cache per process, shared by every CDWebView; it is only opened or replaced
         * inside the synchronized disk and clearCache.
         */
        private var diskCache: DiskLruCache? = null

        /** 清除磁盘缓存（内存缓存随各页面释放）。 */
        @Synchronized
        fun clearCache(context: Context) {
            // Closing and nulling lets the next disk call reopen an empty cache; deleteContents
            // also clears the files when no cache was open. Memory caches of live views keep their
            // entries.
            diskCache?.delete()
            diskCache = null
            Util.deleteContents(File(context.cacheDir, CACHE_DIR))
        }

        /** 把 params 作为查询参数加到 url 上。 */
        fun parseHtmlUrl(url: String, params: Map<String, Any>): String {
            // Existing query parameters stay and the new ones follow: a=1 plus b mapped to 2
            // yields a=1&b=2, with keys and values encoded by Uri.Builder.
            val builder = Uri.parse(url).buildUpon()
            params.forEach { (key, value) -> builder.appendQueryParameter(key, value.toString()) }
            return builder.build().toString()
        }

        @Synchronized
        private fun disk(config: CacheConfig): DiskLruCache {
            // Two values per entry, body and metadata. When a view's config differs from the open
            // cache's limit, the limit is changed and flush trims to it at once, e.g. going from
            // 100 MiB to 50 MiB evicts entries until at most 50 MiB remain.
            val cache = diskCache ?: DiskLruCache.open(config.cacheDir, 2, config.cacheSize).also { diskCache = it }
            if (cache.maxSize != config.cacheSize) {
                cache.maxSize = config.cacheSize
                cache.flush()
            }
            return cache
        }

        // 值 0 为内容，值 1 为状态码、原因与响应头。
        private fun readDisk(config: CacheConfig, key: String): CDWebResourceResponse? = try {
            // Any failure, such as a closed cache, missing metadata or bad JSON, counts as a miss;
            // use closes the snapshot either way.
            disk(config).get(key)?.use { snapshot ->
                val meta = JSONObject(snapshot.streams[1].readBytes().toString(Util.UTF_8))
                val headers = meta.getJSONObject("headers")
                CDWebResourceResponse().apply {
                    originBytes = snapshot.streams[0].readBytes()
                    responseCode = meta.getInt("code")
                    // A reason that was null when written has no key, because org.json drops a key
                    // put with null, so this yields an empty string, which interceptRequest turns
                    // into OK.
                    reasonPhrase = meta.optString("reason")
                    responseHeaders = headers.keys().asSequence().associateWith { headers.getString(it) }
                }
            }
        } catch (e: Exception) {
            null
        }

        private fun writeDisk(config: CacheConfig, key: String, response: CDWebResourceResponse) {
            try {
                // Null means another write of this URL is in progress, so this copy is skipped.
                val editor = disk(config).edit(key) ?: return
                editor.newOutputStream(0).use { it.write(response.originBytes ?: ByteArray(0)) }
                val meta = JSONObject().put("code", response.responseCode).put("reason", response.reasonPhrase)
                    .put("headers", JSONObject(response.responseHeaders.orEmpty()))
                editor.newOutputStream(1).use { it.write(meta.toString().toByteArray(Util.UTF_8)) }
                editor.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Each digest byte prints as two lowercase hex digits, with negative bytes shown unsigned
         * (-1 gives ff), so every key is 32 characters long.
         */
        private fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
