package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.repository.ActivitiesManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Claims the reward for taskId and toasts either the server description or the error message on
 * the main thread.
 */
private suspend fun ReadBookViewModel.receiveReportReadingTimeGetPointReward(taskId: Int) {
    when (val resp = ActivitiesManager.receiveTaskPointReward(taskId)) {
        is RequestResult.Success -> {
            // The description toast is skipped when extraAd is present, so the user sees the ad
            // offer instead of a toast.
            if (!resp.description.isNullOrBlank() && resp.value?.extraAd == null) {
                withContext(Dispatchers.Main) {
                    ToastUtil.dispatchShow(
                        CDApplication.instance,
                        resp.description
                    )
                }
            }

            // postValue is thread-safe, so no Main switch is needed here, unlike the toast.
            resp.value?.extraAd?.let { extraAdLiveData.postValue(it) }
        }

        is RequestResult.Error -> {
            if (!resp.exception?.message.isNullOrBlank()) {
                withContext(Dispatchers.Main) {
                    ToastUtil.dispatchShow(
                        CDApplication.instance,
                        resp.exception?.message
                    )
                }
            }

        }
    }
}
