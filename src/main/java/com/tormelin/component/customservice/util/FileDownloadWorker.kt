/*
 * Downloads url through FileDownloadBlock on the IO dispatcher into a ".downloading" sibling of
 * filePath, then renames it onto filePath. The result is true only when the download reports
 * success and nothing throws.
 */
package com.tormelin.component.customservice.util

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadFile(filePath: String, url: String):Boolean {
    val downloadingPath = "${filePath}.downloading"
    var success = false
    var file: File? = null
    try {
        val realFile = File(filePath)
        // Any existing target is removed first, so the renamed download takes its place.
        if (realFile.exists()) realFile.delete()
        val dirName = CustomServiceUtils.picturesDir
        val downloaded = withContext(Dispatchers.IO) {
            FileDownloadBlock(downloadingPath, url)
        }
        file = File(downloadingPath)
        if (downloaded) {
            val parent = file.parent
            val newFile = File(parent + File.separator + realFile.name)
            file.renameTo(newFile)
            success = true
        }
    } catch (e: Exception) {
    } finally {
        try {
            // Removes the leftover temporary file when the rename did not move it.
            file?.delete()
        } catch (e2: Exception) {
        }
    }
    return success
}
