package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.PayBizManager

internal suspend fun ReadBookViewModel.exposeReadPagePayHintRechargeCoinItemList(
    costKeys: ArrayList<String>,
    bookId: String
) {
    // Several cost keys go out as one comma-joined value, e.g. ["a","b"] becomes "a,b".
    val result =
        PayBizManager.reportRechargeExposure(costKeys.joinToString(separator = ","))
    when (result){
        is RequestResult.Success->{
            // Cached previews are cleared before the keys are posted, so observers reload fresh
            // preview pages.
            BookChapterManager.clearChapterPreviewCache(bookId)
            exposedCostKeysLiveData().postValue(costKeys)
        }
        is RequestResult.Error->{

        }
    }
}
