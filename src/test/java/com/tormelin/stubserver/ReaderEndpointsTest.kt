package com.tormelin.stubserver

import com.google.gson.JsonObject
import com.tormelin.ereader.readerengine.core.TxtFileReader
import com.tormelin.ereader.readerengine.core.ZIPCompressFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The stand-in server's reader part: the catalogue's chapter list, free chapters as ZIPs, locked ones only previewed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReaderEndpointsTest {
    private val server = StubServer { "key" }
    private val lastChapter = ReaderEndpoints.book("b1")!!.getAsJsonArray("chapters").last().asJsonObject

    @After
    fun stop() {
        lastChapter.remove("coin")
        server.stop()
    }

    private fun call(path: String, vararg kv: Pair<String, Any>): Map<*, *> {
        val body = JsonObject().apply { kv.forEach { (k, v) -> addProperty(k, v.toString()) } }
        return server.apis["c3/v1/$path"]!!.answer(JsonObject(), null, body) as Map<*, *>
    }

    private fun get(path: String) = URL(server.baseUrl() + path).openConnection() as HttpURLConnection

    @Test
    fun chapterListPagesTheBookAndMarksPricedChaptersLocked() {
        lastChapter.addProperty("coin", 10)
        val page = call("book/chapterList", "BookId" to "b1", "pi" to 2, "ps" to 2)
        val chapters = (page["pandanotes"] as List<*>).map { it as Map<*, *> }
        assertEquals(listOf("1003"), chapters.map { it["id"] })
        assertEquals(listOf("1"), chapters.map { it["license"] })
        assertEquals(2, (page["pageinfo"] as Map<*, *>)["PageNum"])
        val preview = call("book/getChapterPreviewInfo", "BookId" to "b1", "ChapterId" to "1003")["ForAmountNotEnough"] as Map<*, *>
        assertEquals(lastChapter["content"].asString.lines()[0] + "\n", preview["FewLines"])
        assertEquals(404, get("chapter/b1/1003.zip").responseCode)
    }

    @Test
    fun freeChapterDownloadsAsAZipOfItsText() {
        val dir = createTempDir()
        val zip = File(dir, "c1.zip")
        get("chapter/b1/1001.zip").inputStream.use { input -> zip.outputStream().use { input.copyTo(it) } }
        val txt = ZIPCompressFile(zip.path).run { extractTo(File(dir, "1001.txt").path, true)!!.also { close() } }
        TxtFileReader.setDefaultCharsetIndex(4)
        val reader = TxtFileReader(txt, "r")
        val first = ReaderEndpoints.book("b1")!!.getAsJsonArray("chapters")[0].asJsonObject["content"].asString
        assertEquals(first, reader.readLines(0L, reader.length()).joinToString(""))
        reader.close()
    }
}
