/*
 * Backs the reading-page popup that offers point-reward tasks. It loads the popup's task page and
 * claims rewards for the watch-ad and reading tasks. Each public method runs its request through
 * launchOnIO and calls ActivitiesManager. Successful results are posted to a separate
 * MutableUnPeekLiveData per action, and messages from the response are shown as toasts after
 * switching to Dispatchers.Main. Loading the page also updates the shared watch-ad completion flag
 * in ReadBookDataManager.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.ReadPagePopupTaskPage
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReadPagePopupTaskViewModel : BaseViewModel() {

    /**
     * Receives a value only when the page request returns a non-null page.
     */
    val pageLiveData: MutableUnPeekLiveData<ReadPagePopupTaskPage> by lazy {
        MutableUnPeekLiveData<ReadPagePopupTaskPage>()
    }

    /**
     * Kept apart from readResultLiveData so observers know which task a reward belongs to.
     */
    val watchAdResultLiveData: MutableUnPeekLiveData<ReceiveTaskPointRewardResult> by lazy {
        MutableUnPeekLiveData<ReceiveTaskPointRewardResult>()
    }

    val readResultLiveData: MutableUnPeekLiveData<ReceiveTaskPointRewardResult> by lazy {
        MutableUnPeekLiveData<ReceiveTaskPointRewardResult>()
    }

    fun receiveWatchAdTaskReward(taskId: Int) {
        launchOnIO {
            when (val result = ActivitiesManager.receiveTaskPointReward(taskId)) {
                is RequestResult.Success -> {
                    // A null or blank description shows no toast, but the reward is still posted
                    // below.
                    result.description?.takeIf { it.isNotBlank() }?.let { description ->
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.appContext, description)
                        }
                    }
                    // A Success whose value is null posts nothing, so observers get no update.
                    result.value?.let {
                        watchAdResultLiveData.postValue(it)
                    }
                }
                is RequestResult.Error -> {
                    // An Error with no exception, or a null or blank message, ends with no
                    // feedback.
                    result.exception?.message?.takeIf { it.isNotBlank() }?.let { msg ->
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.appContext, msg)
                        }
                    }
                }
            }
        }
    }

    fun receiveReadTaskReward(taskId: Int) {
        launchOnIO {
            when (val result = ActivitiesManager.receiveTaskPointReward(taskId)) {
                is RequestResult.Success -> {
                    // A null extraAd or hasExtraAd counts as "no extra ad", so the toast is still
                    // shown.
                    result.description?.takeIf { it.isNotBlank() }?.let { description ->
                        // The toast is skipped when an extra ad follows the reward
                        if (result.value?.extraAd?.hasExtraAd != true) {
                            withContext(Dispatchers.Main) {
                                ToastUtil.showToast(CDApplication.appContext, description)
                            }
                        }
                    }
                    result.value?.let {
                        readResultLiveData.postValue(it)
                    }
                }
                is RequestResult.Error -> {
                    result.exception?.message?.takeIf { it.isNotBlank() }?.let { msg ->
                        withContext(Dispatchers.Main) {
                            ToastUtil.showToast(CDApplication.appContext, msg)
                        }
                    }
                }
            }
        }
    }

    fun getReadPagePopupTask() {
        launchOnIO {
            // A null page returns early and leaves pageLiveData and the completion flag unchanged.
            val page = ActivitiesManager.getReadPagePopupTask() ?: return@launchOnIO
            // A progress of 3 with a progressAll of 3 sets the flag to true, and 2 of 3 sets it to
            // false. The flag is set before the post, so observers of the page already see the new
            // value.
            ReadBookDataManager.isWatchAdTaskCompleted =
                page.watchAdTask.progress == page.watchAdTask.progressAll
            pageLiveData.postValue(page)
        }
    }
}
