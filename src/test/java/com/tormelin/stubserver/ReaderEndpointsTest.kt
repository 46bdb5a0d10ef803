package com.tormelin.stubserver

import com.google.gson.JsonObject
import com.tormelin.ereader.readerengine.core.TxtFileReader
import com.tormelin.ereader.readerengine.core.ZIPCompressFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    @After
    fun stop() = server.stop()

    private fun call(path: String, vararg kv: Pair<String, Any>): Map<*, *> {
        val body = JsonObject().apply { kv.forEach { (k, v) -> addProperty(k, v.toString()) } }
        return server.apis["c3/v1/$path"]!!.answer(JsonObject(), null, body) as Map<*, *>
    }

    @Test
    fun chapterListPagesAndMarksLockedChapters() {
        val page = call("book/chapterList", "BookId" to "b1001", "pi" to 2, "ps" to 5)
        val chapters = page["pandanotes"] as List<*>
        assertEquals(listOf("b1001c6", "b1001c7", "b1001c8", "b1001c9", "b1001c10"), chapters.map { (it as Map<*, *>)["id"] })
        assertEquals(listOf("0", "0", "0", "1", "1"), chapters.map { (it as Map<*, *>)["license"] })
        assertEquals(3, (page["pageinfo"] as Map<*, *>)["PageNum"])
        val preview = call("book/getChapterPreviewInfo", "BookId" to "b1001", "ChapterId" to "b1001c9")["ForAmountNotEnough"] as Map<*, *>
        assertTrue((preview["FewLines"] as String).startsWith("Paragraph 1 of Chapter 9"))
    }

    @Test
    fun freeChapterDownloadsAsZipAndLockedOneDoesNot() {
        val dir = createTempDir()
        val zip = File(dir, "c1.zip")
        (URL(server.baseUrl() + "chapter/b1001/b1001c1.zip").openConnection() as HttpURLConnection).inputStream.use { input ->
            zip.outputStream().use { input.copyTo(it) }
        }
        val txt = ZIPCompressFile(zip.path).run { extractTo(File(dir, "c1.txt").path, true)!!.also { close() } }
        TxtFileReader.setDefaultCharsetIndex(4)
        val reader = TxtFileReader(txt, "r")
        assertTrue(reader.readLines(0L, reader.length())[0].startsWith("Paragraph 1 of Chapter 1 of The Lighthouse Keeper"))
        reader.close()
        assertEquals(404, (URL(server.baseUrl() + "chapter/b1001/b1001c9.zip").openConnection() as HttpURLConnection).responseCode)
    }
}
