/*
 * Two network calls against the customer-service repository that drive the chat's end-service
 * button: one reads the status, the other ends the service. Each posts to closeVisibleLiveData
 * only when the request succeeds, and postValue lets them run off the main thread.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult

/** 查询人工客服是否在服务中：在服务中才显示“结束服务” */
class LoadServiceStatusTask(private val viewModel: ChatViewModel) {
    suspend fun run() {
        val repository = CDCustomService.customServiceRepository
        val result = repository.execute { repository.api.serviceStatus(CDHttpRequest.createRequestBody()) }
        if (result is RequestResult.Success) {
            // A failed request leaves the button unchanged; a null map or any InService value
            // other than true hides it.
            viewModel.closeVisibleLiveData.postValue(result.value?.get("InService") == true)
        }
    }
}

/** 结束人工服务 */
class CloseServiceTask(private val viewModel: ChatViewModel) {
    suspend fun run() {
        val repository = CDCustomService.customServiceRepository
        val result = repository.execute { repository.api.closeService(CDHttpRequest.createRequestBody()) }
        if (result is RequestResult.Success) {
            viewModel.closeVisibleLiveData.postValue(false)
        }
    }
}
