package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalReadPageWatchH5AdData
import com.tormelin.ereader.model.LocalReadPageWatchH5AdQueryFireflyTaskResult
import com.tormelin.ereader.model.QueryFireflyTaskStatusResult
import com.tormelin.ereader.repository.ActivitiesManager
import kotlinx.coroutines.delay

/**
 * Polls up to 4 times, 2000 ms apart with no wait after the last try, so about 6 s worst case
 * before reporting false. Errors and a missing reward just count as a failed attempt.
 */
private suspend fun ReadBookViewModel.queryFireflyTaskStatus(data: LocalReadPageWatchH5AdData) {
    var retryCount = 0
    do {
        when (val resp = ActivitiesManager.getActivitiesRepository().getFireflyTaskStatus(fireFlyTaskInfo = data.fireFlyTaskInfo)) {
            is RequestResult.Success -> {
                if (resp.value?.hasReward == true) {
                    fireflyStatus.postValue(
                        LocalReadPageWatchH5AdQueryFireflyTaskResult(
                            true,
                            data
                        )
                    )
                    // Stops polling as soon as a reward is confirmed; the false result below is
                    // posted only after all 4 attempts fail.
                    return
                }
            }

            is RequestResult.Error -> {
                // ignore
            }
        }
        // wait between attempts, but not after the last one
        if (retryCount != 3) {
            delay(2000)
        }
    } while (++retryCount < 4)
    fireflyStatus.postValue(
        LocalReadPageWatchH5AdQueryFireflyTaskResult(
            false,
            data
        )
    )
}
