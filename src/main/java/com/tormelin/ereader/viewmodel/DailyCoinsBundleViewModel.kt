/*
 * Connects a daily coins bundle screen to PayBizManager. Each public method starts background work
 * and hands the result to the screen through one of three LiveData fields. The page is either
 * fetched once or polled, and both paths post into dailyCoinsBundlePageLiveData. Analytics
 * exposure events are tracked without posting any result.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.SensorsDataReportParam
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.DailyCoinsBundlePage
import com.tormelin.ereader.model.LocalRechargeOrderStatusResult
import com.tormelin.ereader.repository.PayBizManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DailyCoinsBundleViewModel: BaseViewModel() {

    val rechargeOrderStatusLiveData: MutableUnPeekLiveData<LocalRechargeOrderStatusResult> by lazy {
        createRechargeOrderStatusLiveData()
    }

    // 道具钻石项曝光成功后回传曝光的 keys
    val exposedCostKeysLiveData: MutableUnPeekLiveData<ArrayList<String>> by lazy {
        createExposedCostKeysLiveData()
    }

    /**
     * The single fetch and the poll both post here, so observers may get several successes in a
     * row and cannot tell which method sent them.
     */
    val dailyCoinsBundlePageLiveData: MutableLiveData<ViewResult<DailyCoinsBundlePage>> by lazy {
        createDailyCoinsBundlePageLiveData()
    }

    private fun createRechargeOrderStatusLiveData(): MutableUnPeekLiveData<LocalRechargeOrderStatusResult> {
        return MutableUnPeekLiveData()
    }

    private fun createExposedCostKeysLiveData(): MutableUnPeekLiveData<ArrayList<String>> {
        return MutableUnPeekLiveData()
    }

    private fun createDailyCoinsBundlePageLiveData(): MutableLiveData<ViewResult<DailyCoinsBundlePage>> {
        return MutableLiveData()
    }

    /**
     * 埋点上报道具曝光事件
     */
    fun reportRechargeExposure(dataList: ArrayList<SensorsDataReportParam>) {
        if (dataList.isEmpty()) return

        // Each param is tracked as its own rechargeExposure event, so three items send three
        // events. This runs in CoroutineUtil's global IO scope rather than through launchOnIO.
        CoroutineUtil.globalIOCoroutineScope.launch {
            dataList.forEach {
                SensorsDataHelper.track("rechargeExposure", it.toEventParamsJson())
            }
        }
    }

    fun getRechargeOrderStatus(customData: String, isRetry: Boolean) {
        launchOnIO {
            val result = PayBizManager.queryRechargeOrderStatus(customData, -1, "", isRetry = isRetry)
            // The result is posted unchanged, with no success or error branching.
            rechargeOrderStatusLiveData.postValue(result)
        }
    }

    fun getDailyCoinsBundlePage(pageSource: String, bookId: String) {
        launchOnIO {
            when(val result = PayBizManager.getDailyCoinsBundlePage(pageSource, bookId)) {
                is RequestResult.Success -> {
                    dailyCoinsBundlePageLiveData.postValue(ViewResult.Success(result.value))
                }
                is RequestResult.Error -> {
                    // Failures reach observers as ViewResult.Error carrying the request's
                    // exception.
                    dailyCoinsBundlePageLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    /**
     * 上报道具钻石项曝光
     * @param costKeys 需曝光的项 costKey 列表
     */
    fun exposeRechargeCoinItemList(costKeys: ArrayList<String>) {
        if (costKeys.isEmpty()) return
        launchOnIO {
            // Keys are sent as one comma-joined string, so ["a","b"] becomes "a,b". On failure
            // nothing is posted, so observers only see keys whose report succeeded.
            val result = PayBizManager.reportRechargeExposure(costKeys.joinToString(","))
            if (result is RequestResult.Success) {
                // 上报成功后将 keys 回传
                exposedCostKeysLiveData.postValue(costKeys)
            }
        }
    }

    /**
     * 日币包页面轮询
     * 间隔2秒，共4次
     */
    fun checkDailyCoinsBundlePage(pageSource: String, bookId: String) {
        launchOnIO {
            try {
                repeat(4) {
                    // An error is skipped and the loop goes on. Every success is posted, so up to
                    // four pages can reach observers.
                    when (val result = PayBizManager.getDailyCoinsBundlePage(pageSource, bookId)) {
                        is RequestResult.Success -> {
                            dailyCoinsBundlePageLiveData.postValue(ViewResult.Success(result.value))
                        }
                        is RequestResult.Error -> {

                        }
                    }
                    // The delay also follows the last attempt, so a full run takes four fetches
                    // and four 2-second waits, about 8 seconds plus request time.
                    delay(2_000L)
                }
            } catch (e: Exception) {
                // 出现异常（包括协程取消）时直接退出轮询
            }
        }
    }
}
