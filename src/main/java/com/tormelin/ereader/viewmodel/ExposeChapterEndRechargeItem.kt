package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalReadPageChapterEndRechargeExposure
import com.tormelin.ereader.repository.PayBizManager

internal suspend fun ReadBookViewModel.exposeChapterEndRechargeItem(
    localReadPageChapterEndRechargeExposure: LocalReadPageChapterEndRechargeExposure
) {
    // The recharge item is posted only when the exposure report succeeds; a failed report is
    // dropped silently.
    val result = PayBizManager.reportRechargeExposure(localReadPageChapterEndRechargeExposure.costKey)
    when (result) {
        is RequestResult.Success -> {
            rechargeLiveData().postValue(localReadPageChapterEndRechargeExposure)
        }

        is RequestResult.Error -> {
        }
    }
}
