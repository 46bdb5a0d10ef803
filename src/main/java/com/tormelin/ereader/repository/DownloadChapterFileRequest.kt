/*
 * Downloads a chapter zip from a URL to the path BookChapterManager gives for the book and
 * chapter. It streams the bytes to that file in 1 KB blocks, closes both streams and unzips the
 * file, and the unzipped path becomes the success value. A failed response or missing body, a
 * thrown exception or an empty unzip result each yields an Error. The first two are reported to
 * SensorsDataHelper, except cancellations.
 */
package com.tormelin.ereader.repository

import android.util.Log
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpException
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.CDCommonApiService
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.readerengine.BookChapterManager
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.CancellationException

/**
 * 下载章节
 * bookId：书ID
 * chapterId：章节ID
 * url：文件的链接
 */
internal suspend fun downloadChapterFileRequest(
    bookId: String, chapterId: String, url: String,
): RequestResult<String> {
    // These are declared outside try so that finally can close whichever stream was opened,
    // whatever step failed.
    var inputStream: InputStream? = null
    var outputStream: FileOutputStream? = null
    return try {
        val localPath = BookChapterManager.getChapterZipPath(bookId, chapterId)
        val localFile = File(localPath)
        // Deleting first and then creating the file leaves no bytes from an earlier download.
        if (localFile.exists()) {
            localFile.delete()
        }
        if (!localFile.parentFile.exists()) {
            localFile.parentFile.mkdirs()
        }
        localFile.createNewFile()
        // The !! turns a null reply into an exception, and the catch below returns it as an Error.
        val response = CDHttpRequest.getApiService(CDCommonApiService::class.java).download(
            url
        )!!
        val body = response.body()
        if (response.isSuccessful && body != null) {
            inputStream = body.byteStream()
        } else {
            //下载的返回的实体为空
            val params = hashMapOf<String, Any?>(
                "bizBookId" to bookId,
                "bizChapterId" to chapterId,
                "bizDownloadUrl" to url,
            )
            SensorsDataHelper.trackEvent(
                "ChapterDownloadError",
                "Download response body is null",
                "",
                "",
                "下载的返回的实体为空",
                params
            )
            // Code 1001 marks a bad or bodiless response and 1002 a failed unzip, so callers can
            // tell them apart; finally still runs on this return.
            return RequestResult.Error(CDHttpException(1001, "Download response body is null"))
        }
        outputStream = FileOutputStream(localFile)
        body.contentLength()
        val buffer = ByteArray(1024)
        var bufferLength: Int
        // read returns -1 at end of stream, and each write copies only the bytes filled, for
        // example 300 for a short last block.
        bufferLength = inputStream.read(buffer)
        while (bufferLength != -1) {
            outputStream.write(buffer, 0, bufferLength)
            bufferLength = inputStream.read(buffer)
        }
        run {
            try {
                outputStream.flush()
            } catch (ignore: Exception) {
            }
        }
        // The streams are closed before unzipping so the zip is complete on disk; finally closes
        // them again.
        CommonUtil.closeQuietly(inputStream)
        CommonUtil.closeQuietly(outputStream)

        // 解压
        val chapterFilePath = BookChapterManager.unzipChapter(localPath, chapterId, bookId, url)
        // If unpacking gives a null or empty path, the zip is deleted.
        if (chapterFilePath.isNullOrEmpty()) {
            File(localPath).delete()
            RequestResult.Error(CDHttpException(1002, "Download chapter failed"))
        } else {
            RequestResult.Success(chapterFilePath)
        }
    } catch (e: Exception) {
        // A CancellationException skips reporting but is still returned as an Error, not rethrown.
        if (e !is CancellationException) {
            // 异常上传
            val params = hashMapOf<String, Any?>(
                "bizBookId" to bookId,
                "bizChapterId" to chapterId,
                "bizDownloadUrl" to url,
            )
            SensorsDataHelper.trackEvent(
                "ChapterDownloadError",
                Log.getStackTraceString(e),
                "",
                "",
                "下载异常",
                params
            )
        }
        e.printStackTrace()
        RequestResult.Error(e)
    } finally {
        CommonUtil.closeQuietly(inputStream)
        CommonUtil.closeQuietly(outputStream)
    }
}
