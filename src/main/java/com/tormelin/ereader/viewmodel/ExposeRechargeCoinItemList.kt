package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.PayBizManager

//曝光充值商品列表
private suspend inline fun BookshelfViewModel.exposeRechargeCoinItemList(costKeys: ArrayList<String>) {
    val rechargeCoinItemListResponse =
        PayBizManager.reportRechargeExposure(costKeys.joinToString(","))
    if (rechargeCoinItemListResponse is RequestResult.Success) {
        // Keys are published only on success; an error result leaves the LiveData at its previous
        // value.
        rechargeCostKeysLiveData.postValue(costKeys)
    }
}
