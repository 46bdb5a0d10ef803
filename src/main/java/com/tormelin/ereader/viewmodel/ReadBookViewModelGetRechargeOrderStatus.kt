package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.model.LocalRechargeOrderStatusResult
import com.tormelin.ereader.repository.PayBizManager

private suspend fun ReadBookViewModel.getRechargeOrderStatus(customData: String,rechargeTarget: Int,rechargeExtParam: String,isRetry:Boolean) {
    // The result is posted unchanged, so observers must handle every status it can carry.
    val result = PayBizManager.queryRechargeOrderStatus(customData,rechargeTarget,rechargeExtParam,isRetry)
    rechargeOrderStatusLiveData.postValue(result)
}
