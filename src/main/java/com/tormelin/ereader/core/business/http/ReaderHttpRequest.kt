/*
 * Downloads files over HTTP on the IO dispatcher and turns API responses into RequestResult
 * values. downloadFile streams a response body to a path; on any failure it deletes the partial
 * file and can send a SensorsDataHelper event. downloadFileSafe passes a path ending in
 * ".downloading" to downloadFile and renames that file to the target only after success, so
 * callers never see a half-written target. httpExecute runs a request supplied by the caller,
 * stores any session token returned with a successful response in UserManager, and maps the status
 * code to Success or Error.
 */
package com.tormelin.ereader.core.business.http

import android.util.Log
import com.tormelin.component.httpbiz.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.rename
import com.tormelin.ereader.core.util.CommonUtil
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ReaderHttpRequest {

    /**
     * 下载文件
     */
    suspend fun downloadFile(
        downloadUrl: String,
        savedFilePath: String,
        needReport: Boolean = false,
        reportBizTypeName: String = ""
    ) = withContext(Dispatchers.IO) {
        var inputStream: InputStream? = null
        var fos: FileOutputStream? = null
        var saveFile: File? = null
        var result = false
        try {
            saveFile = File(savedFilePath)
            saveFile.parentFile?.mkdirs()
            // Any earlier file at this path is removed and an empty one created, so old content
            // never stays under this name.
            if (saveFile.exists()) {
                saveFile.delete()
            }
            saveFile.createNewFile()
            // The !! turns a null service result into an exception, which the outer catch handles
            // like any other failure.
            val response = CDHttpRequest.getApiService(CDCommonApiService::class.java).download(downloadUrl)!!
            val body = response.body()
            if (response.isSuccessful && body != null) {
                inputStream = body.byteStream()
                fos = FileOutputStream(saveFile)
                body.contentLength()
                // Copies in 1024-byte chunks until read returns -1; a null stream is also treated
                // as end of data.
                val buffers = ByteArray(1024)
                var len: Int = inputStream?.read(buffers) ?: -1
                while (len != -1) {
                    fos.write(buffers, 0, len)
                    len = inputStream?.read(buffers) ?: -1
                }
                result = true
            } else {
                try {
                    saveFile.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // An event is sent only when needReport is true and reportBizTypeName is not
                // blank; the same rule guards the report in the catch.
                if (needReport && !reportBizTypeName.isNullOrBlank()) {
                    SensorsDataHelper.reportEvent(
                        eventModule = reportBizTypeName,
                        stackTrace = response.toString(),
                        tag1 = "", tag2 = "", tag3 = "",
                        property = hashMapOf(
                            "bizUrl" to downloadUrl
                        )
                    )
                }
                return@withContext false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                saveFile?.delete()
            } catch (deleteError: Exception) {
                deleteError.printStackTrace()
            }
            if (needReport && !reportBizTypeName.isNullOrBlank()) {
                SensorsDataHelper.reportEvent(
                    reportBizTypeName,
                    stackTrace = Log.getStackTraceString(e),
                    tag1 = "", tag2 = "", tag3 = "",
                    property = hashMapOf(
                        "bizUrl" to downloadUrl
                    )
                )
            }
            result = false
        } finally {
            CommonUtil.closeStream(inputStream)
            CommonUtil.closeStream(fos)
        }
        result
    }

    /**
     * 下载文件，先下载到临时文件，如果下载成功再重命名为目标文件
     */
    suspend fun downloadFileSafe(
        downloadUrl: String,
        savedFilePath: String,
        force: Boolean = false,
        needReport: Boolean = false,
        reportBizTypeName: String = ""
    ) = withContext(Dispatchers.IO) result@{
        // For example, "/a/book.epub" is first downloaded to "/a/book.epub.downloading".
        val tempFilePath = "$savedFilePath.downloading"
        var tempFile: File? = null
        try {
            val saveFile = File(savedFilePath)
            // Without force, an existing target counts as already downloaded and no request is
            // made; with force it is deleted first.
            if (saveFile.exists()) {
                if (force) {
                    saveFile.delete()
                } else {
                    return@result true
                }
            }
            val downloaded = downloadFile(downloadUrl, tempFilePath, needReport, reportBizTypeName = reportBizTypeName)
            tempFile = File(tempFilePath)
            if (downloaded) {
                // Only the target's file name is passed to rename, not its full path.
                tempFile.rename(saveFile.name)
                return@result true
            }
            return@result false
        } catch (e: Exception) {
            if (needReport && !reportBizTypeName.isNullOrBlank()) {
                SensorsDataHelper.reportEvent(
                    reportBizTypeName,
                    stackTrace = Log.getStackTraceString(e),
                    tag1 = "", tag2 = "", tag3 = "",
                    property = hashMapOf(
                        "bizUrl" to downloadUrl
                    )
                )
            }
            return@result false
        } finally {
            // Tries to remove the temporary file on every exit; a failed delete does not change
            // the returned value.
            try {
                tempFile?.delete()
            } catch (e: Exception) {
                // 临时文件删除失败不影响结果
            }
        }
    }


    /**
     * 在 IO 线程执行请求，并将响应转换为 RequestResult
     */
    suspend fun <S> httpExecute(
        requestApiCall: suspend () -> CDHttpRespData<out S>?
    ): RequestResult<out S> =
        withContext(Dispatchers.IO) {
            // Any exception from the call or the mapping below becomes RequestResult.Error
            // wrapping that exception.
            try {
                requestApiCall()?.run {
                    // Only status 10000 yields Success, and a non-empty st from that response
                    // replaces UserManager.userSession; other codes become an Error with the code
                    // and description, and a null response becomes CDHttpException(-4).
                    if (statusCode == 10000) {
                        if (!st.isNullOrEmpty()) {
                            UserManager.userSession = st
                        }
                        RequestResult.Success(responseObject, description, statusCode)
                    } else {
                        RequestResult.Error(CDHttpException(statusCode, description))
                    }
                } ?: RequestResult.Error(CDHttpException(-4))
            } catch (e: Exception) {
                RequestResult.Error(e)
            }
        }
}
