/*
 * Downloads a URL into a file with a newly built OkHttp client, blocking the calling thread. It
 * creates parent folders and returns false on a non-success status, a missing body or any
 * exception.
 */
package com.tormelin.component.customservice.util

import com.tormelin.component.http.HttpRequest
import okhttp3.Request
import java.io.File

/** 下载 url 到 path（阻塞），成功返回 true */
@Suppress("FunctionName")
internal fun FileDownloadBlock(path: String, url: String): Boolean = try {
    HttpRequest.createNewOkHttpClientBuilder().build().newCall(Request.Builder().url(url).build()).execute().use { resp ->
        val body = resp.body
        if (!resp.isSuccessful || body == null) return false
        File(path).apply { parentFile?.mkdirs() }.outputStream().use { body.byteStream().copyTo(it) }
        true
    }
} catch (e: Exception) {
    false
}
