/*
 * Fetches the VIP task page and claims task rewards through the activities repository, then
 * publishes each outcome to LiveData that the UI observes. Each public method starts a coroutine
 * with launchOnIO, waits for a RequestResult and maps Success or Error onto a ViewResult with
 * postValue. The two flows share no state and need no call order.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.repository.ActivitiesManager

class VipTaskViewModel : BaseViewModel() {

    /**
     * Created on first access by the companion factory; observers get no value until
     * loadVipTaskPage posts one.
     */
    val pageLiveData: MutableLiveData<ViewResult<VipTaskPage>> by lazy {
        createPageLiveData()
    }

    val rewardLiveData: MutableLiveData<ViewResult<Boolean>> by lazy {
        createRewardLiveData()
    }

    fun loadVipTaskPage() {
        launchOnIO {
            when (val result = ActivitiesManager.getActivitiesRepository().getVipTaskPage()) {
                is RequestResult.Success -> {
                    // A successful response with a null body is posted as a default VipTaskPage,
                    // so observers get Success with an empty page and never a null payload.
                    pageLiveData.postValue(
                        ViewResult.Success(
                            result.value ?: VipTaskPage()
                        )
                    )
                }
                is RequestResult.Error -> {
                    pageLiveData.postValue(
                        ViewResult.Error(
                            exception = result.exception
                        )
                    )
                }
            }
        }
    }

    /**
     * Each call starts its own request, so concurrent calls can post in any order, and only the
     * last value posted stays on rewardLiveData.
     */
    fun collectVipTaskReward(cfgId: String, bookId: String) {
        launchOnIO {
            when (val result =
                ActivitiesManager.getActivitiesRepository().collectVipTaskReward(
                    cfgId,
                    bookId
                )) {
                is RequestResult.Success -> {
                    // Success always carries true and uses the server's description as its
                    // message; a failure posts an Error with the exception, never false.
                    rewardLiveData.postValue(
                        ViewResult.Success(
                            data = true,
                            message = result.description
                        )
                    )
                }
                is RequestResult.Error -> {
                    rewardLiveData.postValue(
                        ViewResult.Error(
                            exception = result.exception
                        )
                    )
                }
            }
        }
    }


    companion object {

        private fun createPageLiveData(): MutableLiveData<ViewResult<VipTaskPage>> =
            MutableLiveData()

        private fun createRewardLiveData(): MutableLiveData<ViewResult<Boolean>> =
            MutableLiveData()

    }

}
