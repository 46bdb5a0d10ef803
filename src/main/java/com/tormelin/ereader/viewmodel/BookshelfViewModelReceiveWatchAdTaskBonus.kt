package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.ActivitiesManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BookshelfViewModel.receiveWatchAdTaskBonus(taskId: Int) {
    when (val result = ActivitiesManager.receiveAdTaskBonus(taskId)) {
        is RequestResult.Success -> {
            // 显示领取成功的 description 描述
            if (!result.description.isNullOrBlank()) {
                // The description is shown on the main thread, and only when it has visible text.
                withContext(Dispatchers.Main) {
                    result.showSuccessDescription()
                }
            }
            // 发布领取到的奖励内容
            if (result.value != null) {
                // postValue lets this run from a background coroutine; a null reward is never
                // posted.
                receiveRewardLiveData.postValue(result.value)
            }
        }
        is RequestResult.Error -> {
            // Errors whose exception is missing or has a blank message stay silent.
            if (!result.exception?.message.isNullOrBlank()) {
                withContext(Dispatchers.Main) {
                    result.showErrorMessage()
                }
            }
        }
    }
}
