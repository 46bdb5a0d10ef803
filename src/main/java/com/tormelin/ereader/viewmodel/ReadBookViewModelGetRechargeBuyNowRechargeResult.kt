package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.RechargeOrderStatusResult
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.PayBizManager
import kotlinx.coroutines.delay

private suspend fun ReadBookViewModel.getRechargeBuyNowRechargeResult(orderId: String, bookId: String) {
    when (val orderResult = PayBizManager.queryRechargeOrderResult(orderId, "")) {
        is RequestResult.Success -> {
            // A successful first query posts at once without clearing the preview cache or
            // refetching purchases.
            if (orderResult.value?.isSuccess == true) {
                rechargeBuyNowResultLiveData.postValue(ViewResult.Success<RechargeOrderStatusResult>(orderResult.value!!))
                return
            }
        }

        else -> {}
    }
    // Up to 5 queries in total: one above plus 4 here, about 6 seconds of waiting at most.
    try {
        // 未成功时最多再轮询 4 次，每次间隔 2 秒
        for (index in 0..3) {
            when (val orderResult = PayBizManager.queryRechargeOrderResult(orderId, "")) {
                is RequestResult.Success -> {
                    if (orderResult.value?.isSuccess == true) {
                        BookChapterManager.clearChapterPreviewCache(bookId)
                        getBookRepository().fetchPurchasedChapterInfoFromNetwork(bookId)
                        rechargeBuyNowResultLiveData.postValue(ViewResult.Success<RechargeOrderStatusResult>(orderResult.value!!))
                        return
                    }
                }

                else -> {}
            }
            // No delay after the last attempt, so the error is posted as soon as it fails.
            if (index != 3) delay(2000)
        }
        rechargeBuyNowResultLiveData.postValue(ViewResult.Error<RechargeOrderStatusResult>(null))
    } catch (e: Exception) {
        // Any exception during polling is reported as the same generic error as a timeout.
        rechargeBuyNowResultLiveData.postValue(ViewResult.Error<RechargeOrderStatusResult>(null))
    }
}
