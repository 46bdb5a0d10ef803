package com.tormelin.ereader.readerengine

import com.tormelin.ereader.readerengine.core.TxtFileReader
import com.tormelin.ereader.readerengine.core.ZIPCompressFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A downloaded chapter ZIP is unzipped and its plain text read back line by line. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChapterFileTest {

    @Test
    fun chapterZipIsUnzippedAndReadAsPlainText() {
        val dir = createTempDir()
        val text = "Chapter 1\nÉlan, first line.\n第二行\n"
        val zipPath = File(dir, "12.zip").path
        ZipOutputStream(File(zipPath).outputStream()).use {
            it.putNextEntry(ZipEntry("content.txt")); it.write(text.toByteArray()); it.closeEntry()
        }
        val zip = ZIPCompressFile(zipPath)
        assertEquals(listOf("content.txt"), zip.entryNames())
        val txt = zip.extractTo(File(dir, "12.txt").path, true)!!
        zip.close()
        TxtFileReader.setDefaultCharsetIndex(4)
        val reader = TxtFileReader(txt, "r")
        assertEquals(text, reader.readLines(0L, reader.length()).joinToString(""))
        reader.close()
    }
}
