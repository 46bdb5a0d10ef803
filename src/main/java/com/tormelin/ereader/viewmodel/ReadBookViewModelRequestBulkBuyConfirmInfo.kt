package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.http.RequestResult

/**
 * All three arguments are passed through unchanged, nulls included; the outcome is posted to
 * bulkBuyResult as a ViewResult.
 */
private suspend fun ReadBookViewModel.requestBulkBuyConfirmInfo(
    bookId: String?,
    chapterId: String?,
    chapterCount: String?
) {
    when (val response = bookRepository.requestBulkBuyConfirmInfo(bookId, chapterId, chapterCount)) {
        is RequestResult.Success -> {
            bulkBuyResult.postValue(ViewResult.Success(response.value))
        }

        is RequestResult.Error -> {
            bulkBuyResult.postValue(ViewResult.Error(response.exception))
        }
    }
}
