package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.PayBizManager

/**
 *  根据书籍id获取回流充值推荐并展示
 * */
private suspend fun ReadBookViewModel.getReturnRechargeRecommend(bookId: String) {
    // Errors are ignored, so no recommendation is shown when the request fails.
    when (val result = PayBizManager.fetchReturnRechargeRecommend(bookId)) {
        is RequestResult.Success -> showReturnRechargeRecommend(result.value)
        is RequestResult.Error -> {}
    }
}
