/*
 * Loads the coin shop page and recharge order status through PayBizManager and posts each result
 * to LiveData that the screen observes. It also reports exposure events. Every network call runs
 * in a coroutine started with launchOnIO and posts back with postValue. The exception is the
 * analytics tracking, which runs on CoroutineUtil's global IO scope.
 */
package com.tormelin.ereader.pay

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.SensorsDataReportParam
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader.model.LocalRechargeOrderStatusResult
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.repository.PayBizManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RechargeShopViewModel : BaseViewModel() {

    /**
     * Gets a Success or an Error from getCoinShopPage, but only Success values from the polling in
     * checkCoinShopPage.
     */
    val coinShopPage by lazy { MutableLiveData<ViewResult<CoinShopPage>>() }

    val rechargeOrderStatus by lazy { MutableUnPeekLiveData<LocalRechargeOrderStatusResult>() }

    val productExposureKeys by lazy { MutableUnPeekLiveData<ArrayList<String>>() }

    fun reportRechargeExposure(dataList: ArrayList<SensorsDataReportParam>) {
        if (dataList.isEmpty()) {
            return
        }
        CoroutineUtil.globalIOCoroutineScope.launch {
            dataList.forEach {
                // Sends one rechargeExposure event for each item, in list order, within the same
                // coroutine.
                SensorsDataHelper.track("rechargeExposure", it.toEventParamsJson())
            }
        }
    }

    fun productExposure(costKeys: ArrayList<String>) {
        if (costKeys.isEmpty()) {
            return
        }
        launchOnIO {
            // Sends all keys as one comma-joined string, so ["a","b"] becomes "a,b". Only on
            // success is the same list posted to productExposureKeys.
            when (PayBizManager.reportRechargeExposure(costKeys.joinToString(","))) {
                is RequestResult.Success -> {
                    productExposureKeys.postValue(costKeys)
                }

                is RequestResult.Error -> {
                    // ignore
                }
            }
        }
    }

    fun getRechargeOrderStatus(customData: String, isRetry: Boolean) {
        launchOnIO {
            val result =
                PayBizManager.queryRechargeOrderStatus(customData, -1, "", isRetry)
            rechargeOrderStatus.postValue(result)
        }
    }

    fun getCoinShopPage(pageSource: String, bookId: String) {
        launchOnIO {
            when (val result = PayBizManager.fetchCoinShopPage(pageSource, bookId)) {
                is RequestResult.Success -> {
                    coinShopPage.postValue(ViewResult.Success(result.value))
                }

                is RequestResult.Error -> {
                    coinShopPage.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    /**
     * Keys are added only after a successful report, so keys from a failed report stay eligible
     * and are sent again on a later call.
     */
    val alreadyExposedKeys = arrayListOf<String>()

    fun exposeActivityZone(exposureDataList: ArrayList<String>) {
        if (exposureDataList.isEmpty()) {
            return
        }
        launchOnIO {
            val reportKeys = arrayListOf<String>()
            exposureDataList.forEach {
                // Drops keys already reported. With alreadyExposedKeys holding "a", the input
                // ["a","b"] reports only ["b"].
                if (!alreadyExposedKeys.contains(it)) {
                    reportKeys.add(it)
                }
            }
            if (reportKeys.isEmpty()) {
                return@launchOnIO
            }

            when (AppCommonRepository.reportExposure(1, ArrayList(reportKeys))) {
                is RequestResult.Success -> {
                    alreadyExposedKeys.addAll(reportKeys)
                }

                is RequestResult.Error -> {
                    // ignore
                }
            }
        }
    }

    fun checkCoinShopPage(pageSource: String, bookId: String) {
        launchOnIO {
            try {
                // Fetches up to four times, 2000 ms apart, so polling lasts about 8 s. It waits
                // after the last fetch as well. Error results are skipped without being posted,
                // and the loop keeps going.
                repeat(4) {
                    val result = PayBizManager.fetchCoinShopPage(pageSource, bookId)
                    if (result is RequestResult.Success) {
                        coinShopPage.postValue(ViewResult.Success(result.value))
                    }
                    delay(2000)
                }
            } catch (_: Exception) {
                // any failure ends the polling
            }
        }
    }
}
