/*
 * Sends avatar bytes as a Base64 string through the modify-info endpoint and, on success, runs
 * autoLogin before returning the result. Any exception thrown along the way is printed and
 * returned as RequestResult.Error.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.CommonUtil
import java.io.ByteArrayOutputStream

/**
 * Upload local avatar
 */
suspend fun UserRepository.uploadAvatarRequest(avatarByteArray: ByteArray): RequestResult<User> {
    val outputStream = ByteArrayOutputStream()
    try {
        val base64Str = CipherUtil.encodeBase64(avatarByteArray)
        val modifyUserInfoMap = hashMapOf<String, Any>("img" to base64Str)
        val result = ReaderHttpRequest.httpExecute {
            getApi().modifyInfo(CDHttpRequest.createRequestBody(modifyUserInfoMap))
        }
        // autoLogin is skipped for every non-Success result, so only a successful upload triggers
        // it.
        if (result is RequestResult.Success) {
            autoLogin()
        }
        return result
    } catch (e: Exception) {
        e.printStackTrace()
        return RequestResult.Error(e)
    } finally {
        CommonUtil.closeQuietly(outputStream)
    }
}
