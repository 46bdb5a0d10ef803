/*
 * Tests CDWebView under Robolectric in three parts. Messages posted to its JavaScript interface
 * reach the matching CDWebViewJsBridgeListener method, and answers return as evaluated JavaScript.
 * interceptRequest serves static resources fetched from a local HTTP server and keeps them in a
 * disk cache that a second web view reuses. DiskLruCache evicts the least recently used entry past
 * its byte limit and restores the rest from its journal. Bridge work completes on the main looper,
 * so the tests poll with waitFor, which idles that looper between checks.
 */
package com.tormelin.component.webviewcache

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.tormelin.component.webviewcache.lru.DiskLruCache
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CDWebViewTest {

    /**
     * Each call builds a fresh view on the application context; the cache test relies on a second
     * instance finding what the first one stored.
     */
    private fun newWebView() = CDWebView(ApplicationProvider.getApplicationContext())

    /**
     * Polls up to 200 times about 10 ms apart, so roughly two seconds; if the condition never
     * holds it returns quietly and leaves the next assertions to report the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            // Runs the tasks queued on the main looper before checking, so work the bridge posted
            // there can finish.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun pageRequestsReachTheListenerMethodOfTheirAction() {
        val webView = newWebView()
        val calls = mutableListOf<String>()
        webView.setCdJsBridgeListener(object : CDWebViewJsBridgeListener() {
            override fun readBook(jsRequestParamJson: JSONObject, bookId: String, chapterIndex: Int, pageIndex: Int) {
                calls += "readBook $bookId $chapterIndex $pageIndex"
            }

            override fun ndAction(jsRequestParamJson: JSONObject, ndActionStr: String) {
                calls += "ndAction $ndActionStr"
            }

            override fun onReceiveJsBridgeRequest(methodName: String, jsRequestParamJson: JSONObject): Map<*, *> {
                calls += "request $methodName"
                return mapOf("price" to "0.99")
            }
        })
        // Robolectric's shadow keeps the objects added with addJavascriptInterface, so the test
        // calls postMessage as page script would, under the name CDWebView registers.
        val bridge = shadowOf(webView).getJavascriptInterface(CDWebView.JS_INTERFACE_NAME) as CDJsInterface
        // Only bookId is sent; the expected string shows that chapterIndex then arrives as -1 and
        // pageIndex as 0.
        bridge.postMessage("""{"action":"readBook","params":{"bookId":"b1"}}""")
        // An empty ndaction must not reach the listener: four messages are posted but the wait
        // expects three calls.
        bridge.postMessage("""{"action":"ndAction","params":{"ndaction":""}}""")
        bridge.postMessage("""{"action":"ndAction","params":{"ndaction":"ndaction:readbyte(b2)"}}""")
        // An action with no method of its own falls through to onReceiveJsBridgeRequest, and
        // because it carries an id the returned map is sent back to the page.
        bridge.postMessage("""{"action":"price_convertFromItemId","id":7,"params":{"itemids":[]}}""")
        // Both conditions are needed, since the listener calls and the evaluated response can
        // complete in either order.
        waitFor { calls.size == 3 && shadowOf(webView).lastEvaluatedJavascript != null }

        assertEquals(
            setOf("readBook b1 -1 0", "ndAction ndaction:readbyte(b2)", "request price_convertFromItemId"), calls.toSet()
        )
        // the answer goes back to the page with the request's id, without its params
        val js = shadowOf(webView).lastEvaluatedJavascript
        // The argument of nativeOnResponse is a quoted JSON string, so it is first unwrapped as
        // the value of a field s, then that text is parsed as the response object.
        val response = JSONObject(JSONObject("{\"s\":" + js.removePrefix("nativeOnResponse(").removeSuffix(")") + "}").getString("s"))
        assertEquals(7, response.getInt("id"))
        assertEquals("0.99", response.getJSONObject("respData").getString("price"))
        assertTrue(!response.has("params"))
    }

    @Test
    fun staticResourcesAreCachedExceptBlackListedOnes() {
        var hits = 0
        // Port 0 lets the system choose a free port, read back from server.address; hits counts
        // every request that actually reaches the network.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            hits++
            val body = "var a = 1;".toByteArray()
            // A charset parameter is sent so the test can check that the cached response's
            // mimeType keeps only the bare type.
            exchange.responseHeaders.add("Content-Type", "application/javascript; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val webView = newWebView()
            webView.setEnableCustomCache(true)
            // Any URL containing /blocked/ should then be passed through uncached.
            webView.setCacheBlackList(arrayListOf("/blocked/"))

            // A null result leaves the WebView to load the URL itself; neither this page nor the
            // blocked script is fetched here, which the final hits count of 1 confirms.
            assertNull(webView.interceptRequest(get("$base/page.html")))
            assertNull(webView.interceptRequest(get("$base/blocked/b.js")))
            // This first a.js request misses the cache, is fetched from the server and written to
            // disk.
            val first = webView.interceptRequest(get("$base/a.js"))!!
            assertEquals("application/javascript", first.mimeType)
            assertEquals("var a = 1;", first.data.readBytes().decodeToString())
            // the next page finds it on disk
            val second = newWebView().apply { setEnableCustomCache(true) }.interceptRequest(get("$base/a.js"))
            assertEquals("var a = 1;", second!!.data.readBytes().decodeToString())
            // One hit across two loads of a.js proves the second load came from disk.
            assertEquals(1, hits)
        } finally {
            // Stopped with no delay in finally, so a failed assertion does not leave the server
            // running.
            server.stop(0)
        }
    }

    @Test
    fun diskCacheEvictsTheLeastRecentlyUsedBeyondItsSize() {
        val dir = Files.createTempDirectory("lru").toFile()
        // The limit of 10 holds exactly two five-byte values, so the third commit must push one
        // entry out.
        val cache = DiskLruCache.open(dir, 1, 10)
        for (key in listOf("a", "b", "c")) {
            val editor = cache.edit(key)
            editor.newOutputStream(0).use { it.write("12345".toByteArray()) }
            editor.commit()
            // Reading a after b is written makes b the least recently used, so writing c evicts b
            // rather than a; the snapshot is closed right away.
            if (key == "b") cache.get("a")!!.close()
        }
        // Flushed before the checks so the eviction is applied and recorded in the journal.
        cache.flush()
        assertNull(cache.get("b"))
        assertNotNull(cache.get("a"))
        cache.close()
        // the journal keeps what is left
        val reopened = DiskLruCache.open(dir, 1, 10)
        assertEquals("12345", reopened.get("c")!!.streams[0].readBytes().decodeToString())
        assertNull(reopened.get("b"))
        // The restored size is a plus c, five bytes each.
        assertEquals(10, reopened.size)
        File(dir, "journal").delete()
    }

    /**
     * A minimal GET for interceptRequest: not for the main frame, no redirect or gesture, and no
     * request headers.
     */
    private fun get(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
