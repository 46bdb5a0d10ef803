/*
 * Saves a viewed picture by moving between dispatchers: the download runs on IO, the gallery copy
 * runs on the caller's context, and every toast runs on Main. Success is tracked in one flag,
 * which becomes true only when the gallery returns a non-null Uri. Any exception is printed and
 * ends as the failure toast. Because the temp path is fixed, successive saves reuse the same temp
 * file.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.util.CustomServiceUtils
import com.tormelin.component.customservice.util.downloadFile
import java.io.File
import java.io.FileInputStream
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SavePictureCoroutine(private val activity: ViewPictureActivity) {

    /**
     * Downloads the image at activity.pictureUrl to a fixed temp file, copies it into the gallery,
     * deletes the temp file, then shows a success or failure toast on the main thread.
     */
    suspend fun save() {
        // Maps a missing external directory to an empty string, so isBlank covers both cases. That
        // path reports through showPictureDownloadFailed rather than the failure toast used below.
        val dirPath = activity.getExternalFilesDir(null)?.absolutePath ?: ""
        if (dirPath.isBlank()) {
            withContext(Dispatchers.Main) {
                showPictureDownloadFailed()
            }
            return
        }
        val filePath = "$dirPath/tmp/cd_cs_pic.png"

        var result = false
        try {
            val imageUrl = activity.pictureUrl
            val result1 = withContext(Dispatchers.IO) {
                downloadFile(filePath, imageUrl)
            }

            if (result1) {
                val file = File(filePath)
                if (file.exists()) {
                    val lastIndex = activity.pictureUrl.lastIndexOf("/")
                    val paramStart = activity.pictureUrl.lastIndexOf("?")

                    // For "a/b.png?x=1" the name is "cd-cs-pic-b.png". Without "?" the name is
                    // everything after the last "/". With no "/" at all, the current millis are
                    // used.
                    val fileName =
                        "cd-cs-pic-${
                            when {
                                lastIndex == -1 -> Calendar.getInstance().timeInMillis.toString()
                                paramStart > 0 && paramStart > lastIndex -> activity.pictureUrl.substring(
                                    lastIndex + 1,
                                    paramStart
                                )

                                else -> activity.pictureUrl.substring(lastIndex + 1)
                            }
                        }"

                    // A null Uri means the file was unreadable or the gallery returned none, so
                    // result stays false.
                    val uri =
                        if (file.canRead() && file.exists()) {
                            FileInputStream(file).use {
                                CustomServiceUtils.saveStreamToGallery(it, activity, fileName)
                            }
                        } else {
                            null
                        }
                    if (uri != null) {
                        result = true
                    }

                    // The temp file is deleted after the gallery attempt whether or not it
                    // succeeded, but only when no exception occurred before this point.
                    file.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (result) {
            withContext(Dispatchers.Main) {
                // Constructs the lambda object and then invokes it immediately.
                ShowPictureSavedToastLambda()()
            }
        } else {
            withContext(Dispatchers.Main) {
                ShowPictureSaveFailedToastLambda()()
            }
        }
    }
}
