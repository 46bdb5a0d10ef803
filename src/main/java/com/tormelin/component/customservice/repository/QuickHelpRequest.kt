/*
 * Requests the quick-help list with a body from createRequestBody called with no arguments,
 * executed through sendRequest like the other request objects.
 */
package com.tormelin.component.customservice.repository

import com.tormelin.component.customservice.model.QuickHelpListPage
import com.tormelin.component.httpbiz.CDHttpRequest

/** 快捷问题列表 */
class QuickHelpRequest(repository: CustomServiceRepository) : CustomServiceRequest<QuickHelpListPage>(repository) {
    override suspend fun call() = repository.api.quickHelp(CDHttpRequest.createRequestBody())
}
