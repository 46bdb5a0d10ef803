package com.tormelin.ereader.readerengine.core

import java.io.File
import java.util.zip.ZipFile

/**
 * A downloaded chapter archive: lists its entries and extracts the chapter file.
 */
class ZIPCompressFile(path: String) {
    /**
     * The archive opens here and stays open until close(). A missing or unreadable archive throws
     * from the constructor.
     */
    private val zip = ZipFile(path)

    fun entryNames(): List<String> = zip.entries().toList().filter { !it.isDirectory }.map { it.name }

    /**
     * Extracts the first file entry to [destPath] and returns that path; an existing file is kept
     * unless [overwrite].
     */
    fun extractTo(destPath: String, overwrite: Boolean): String? {
        // Only the first file entry is extracted. An archive that is empty or holds only
        // directories gives null.
        val entry = zip.entries().toList().firstOrNull { !it.isDirectory } ?: return null
        val dest = File(destPath)
        // An existing file is returned as it is, without its contents being checked.
        if (dest.exists() && !overwrite) return destPath
        dest.parentFile?.mkdirs()
        zip.getInputStream(entry).use { input -> dest.outputStream().use { input.copyTo(it) } }
        return destPath
    }

    fun close() = zip.close()
}
