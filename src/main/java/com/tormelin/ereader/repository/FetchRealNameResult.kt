/*
 * Fetches real-name registration info with a parameterless request body, returning the raw
 * nullable response rather than a RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.core.business.user.User

suspend fun UserRepository.fetchRealNameResult(): CDHttpRespData<User>? {
    return getApi().getRealNameRegistrationInfo(CDHttpRequest.createRequestBody())

}
