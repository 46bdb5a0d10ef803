/*
 * Copies the image behind a content Uri into a timestamp-named JPEG path in the cache directory,
 * and re-encodes it at a reduced sample size when the copy exceeds 3 MB. It then builds one
 * message from that file's path and passes it to the view model's addMessage, notifyMessages and
 * sendMessage, in that order. If the copy fails, the file is deleted and no message is built.
 */
package com.tormelin.component.customservice.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.util.CacheDirProvider
import java.io.File
import java.io.FileOutputStream

class CopyImageCoroutine(
    private val context: Context,
    private val uri: Uri,
    private val repository: ChatViewModel
) {

    suspend fun copy() {
        // Naming the file by the current millisecond gives each call its own file, unless two
        // calls start in the same millisecond.
        val tempImagePath =
            "${CacheDirProvider.getCacheDir(context)}${File.separator}${System.currentTimeMillis()}.jpg"
        val imgFile = File(tempImagePath)
        imgFile.parentFile.mkdirs()
        try {
            context.contentResolver.openInputStream(uri).use { `in` ->
                imgFile.createNewFile()
                FileOutputStream(imgFile).use { out ->
                    val buffer = ByteArray(1024)
                    var n = `in`!!.read(buffer)
                    while (n != -1) {
                        out.write(buffer, 0, n)
                        n = `in`.read(buffer)
                    }
                }
            }
        } catch (e: Exception) {
            // Removes the partial or empty copy so that no message points at an incomplete file.
            imgFile.delete()
            return
        }

        // Downscale images larger than 3 MB before sending
        val maxSize = 3 * 1024 * 1024
        if (imgFile.length() > maxSize) {
            // The size ratio is rounded down, then one is added; a 7 MB file gives 7340032 /
            // 3145728 = 2, so 3.
            var inSampleSize = (imgFile.length() / maxSize).toInt() + 1

            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(imgFile.path, options)
            val w = 1440
            val h = 2560
            val scale = intArrayOf(w, h)
            val widthScale = options.outWidth / scale[0]
            val heightScale = options.outHeight / scale[1]
            // Averages the integer ratios against 1440x2560; a 4000x6000 image gives (2 + 2) / 2 =
            // 2.
            val scaleSize = (heightScale + widthScale) / 2
            // The larger of the size-based and dimension-based factors is used; in the examples
            // above, max(3, 2) = 3.
            inSampleSize = inSampleSize.coerceAtLeast(scaleSize)
            options.inJustDecodeBounds = false
            options.inSampleSize = inSampleSize
            val bitmap = BitmapFactory.decodeFile(imgFile.path, options)
            var out: FileOutputStream? = null
            try {
                // Writes back to the same path, replacing the original copy, so the message still
                // refers to imgFile.
                out = FileOutputStream(imgFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            } catch (e: Exception) {
            } finally {
                runCatching { out?.close() }
            }
        }
        // Built from the temp path, which holds the full copy once the copy above has
        // succeeded.
        val msg: Array<CustomServiceDbMsg> =
            arrayOf(repository.buildMessage(imgFile.absolutePath))

        repository.addMessage(msg[0])
        repository.notifyMessages(msg[0])
        repository.sendMessage(msg[0])
    }
}
