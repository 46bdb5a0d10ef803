package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.ActivitiesManager

/**
 * 获取阅读推送任务并发布到 LiveData
 * @param bookId 书本id
 * @param currentChapterIndex 当前章节索引
 */
private suspend fun ReadBookViewModel.getReadingPushTask(
    bookId: String, currentChapterIndex: Int
) {
    // On error nothing is posted, so observers keep the previous push task.
    when (val nextTaskResult = ActivitiesManager.getActivitiesRepository()
        .fetchReadingPush(bookId, currentChapterIndex)) {
        is RequestResult.Success -> {
            // postValue is used because this suspend function may run off the main thread.
            readingPushLiveData.postValue(nextTaskResult.value)
        }

        is RequestResult.Error -> {}
    }
}
