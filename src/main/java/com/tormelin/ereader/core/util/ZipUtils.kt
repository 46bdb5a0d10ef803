/*
 * Extracts each entry of a zip file under one destination directory, creating parent directories
 * as needed. Entries are written in order, so those before a rejected entry stay on disk.
 */
package com.tormelin.ereader.core.util

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object ZipUtils {
    /** Unpacks the zip file [zipPath] into the directory [destDir]; an entry pointing outside it fails. */
    @JvmStatic
    fun unzip(zipPath: String, destDir: String) {
        val dest = File(destDir).canonicalFile
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                val out = File(dest, entry.name).canonicalFile
                // Canonical paths resolve "..", so "../x" falls outside dest. The added separator
                // stops a sibling such as "dest2" from passing the prefix test.
                if (!out.path.startsWith(dest.path + File.separator) && out != dest) throw IOException("Bad zip entry: ${entry.name}")
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
            }
        }
    }
}
