package com.tormelin.stubserver

import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/** The server's unlock rules: coins buy a locked chapter or refuse it, bulk buy, fixed price, a watched ad. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PaywallApisTest {
    private val server = StubServer { "key" }
    private val user = StubServer.User().apply { UserId = 7 }

    @After
    fun stop() = server.stop()

    private fun call(path: String, vararg kv: Pair<String, Any>): Any? {
        val body = JsonObject().apply { kv.forEach { (k, v) -> addProperty(k, v.toString()) } }
        return server.apis["c3/v1/$path"]!!.answer(JsonObject(), user, body)
    }

    private fun status(url: String) = (URL(url).openConnection() as HttpURLConnection).responseCode

    @Test
    fun enoughCoinsUnlockAChapterTooFewAnswer10011WithItsPreview() {
        val bought = call("book/buyOneChapter", "BookId" to "b1", "ChapterId" to "1002") as Map<*, *>
        assertEquals(10, bought["Money"])
        assertEquals(200, status(bought["DownloadUrl"] as String))
        assertEquals(listOf("1002"), (call("book/getPurchasedChapter", "BookId" to "b1") as Map<*, *>)["Items"])

        assertEquals(10, (call("book/buyOneChapter", "BookId" to "b1", "ChapterId" to "1002") as Map<*, *>)["Money"])

        val refused = call("book/buyOneChapter", "BookId" to "b4", "ChapterId" to "4002") as PaywallApis.Coded
        assertEquals(PaywallApis.NOT_ENOUGH, refused.code)
        assertEquals("", (refused.body as Map<*, *>)["DownloadUrl"])
        val preview = (refused.body as Map<*, *>)["ForAmountNotEnough"] as Map<*, *>
        assertEquals(2, preview["ChargeMoney"])
        assertEquals("The boat was soft with water, but the ink inside had held: I will come back for you.\n", preview["FewLines"])
        assertEquals(404, status(server.baseUrl() + "chapter/b4/4002.zip"))
    }

    @Test
    fun bulkAndFixedPriceBuyAllOrNothing() {
        val bulk = call("book/bulkBuyAfterConfirmed", "BookId" to "b2", "ChapterId" to "2001", "typevalue" to 5) as Map<*, *>
        assertEquals(1, bulk["DownloadCount"])
        assertEquals(15, bulk["Money"])
        val tooFew = runCatching { call("book/buyBookOutPrice", "bookid" to "b4") }.exceptionOrNull() as PayApis.Refusal
        assertEquals(PaywallApis.NOT_ENOUGH, tooFew.code)
        assertEquals(emptyList<String>(), (call("book/getPurchasedChapter", "BookId" to "b4") as Map<*, *>)["Items"])
    }

    @Test
    fun aWatchedAdUnlocksTheChapterForADay() {
        call("halfScreen/browseComplete", "bookId" to "b4", "chapterId" to "4002")
        val ads = (call("book/getPurchasedChapter", "BookId" to "b4") as Map<*, *>)["AdItems"] as List<*>
        assertEquals(0, (ads.single() as Map<*, *>)["BInvalid"])
        val preview = call("book/getChapterPreviewInfo", "BookId" to "b4", "ChapterId" to "4002") as Map<*, *>
        assertEquals(200, status(preview["DownloadUrl"] as String))
    }
}
