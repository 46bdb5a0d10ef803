/*
 * Runs recharge-related requests through PayBizManager inside launchOnIO blocks and publishes
 * their outcomes on lazily created MutableUnPeekLiveData fields for the UI to observe. Page
 * refreshes wrap the RequestResult into ViewResult Success or Error. Order-status queries post the
 * manager's result unchanged. Exposure reports post a Unit signal only when they succeed.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalRechargeOrderStatusResult
import com.tormelin.ereader.model.RefreshRechargeRecommendInfo
import com.tormelin.ereader.repository.PayBizManager

class RechargeRecommendViewModel : BaseViewModel() {
    /** 充值档位推荐页面刷新结果 */
    val refreshPageLiveData by lazy {
        createRefreshPageLiveData()
    }

    /** 充值订单状态结果 */
    val orderStatusLiveData by lazy {
        createOrderStatusLiveData()
    }

    /** 曝光上报成功通知 */
    val exposeLiveData by lazy {
        createExposeLiveData()
    }

    /**
     * 刷新充值档位推荐页面
     *
     * @param costKey 商品唯一标识
     * @param type 类型
     */
    fun refreshPage(costKey: String, type: Int) {
        launchOnIO {
            // Both outcomes are posted, so observers learn of failures as a ViewResult.Error
            // carrying the exception.
            when (val result = PayBizManager.fetchRefreshRecommend(costKey, type)) {
                is RequestResult.Success -> refreshPageLiveData.postValue(ViewResult.Success(result.value))
                is RequestResult.Error -> refreshPageLiveData.postValue(ViewResult.Error(result.exception))
            }
        }
    }

    /**
     * 查询充值订单状态
     *
     * @param customData 自定义数据
     * @param isRetry 是否重试
     * @param rechargeTarget 充值目标
     * @param rechargeExtParam 充值扩展参数
     */
    fun getRechargeOrderStatus(
        customData: String,
        isRetry: Boolean,
        rechargeTarget: Int,
        rechargeExtParam: String
    ){
        launchOnIO {
            // isRetry is passed last here, unlike its position in this method's parameters.
            orderStatusLiveData.postValue(PayBizManager.queryRechargeOrderStatus(
                customData, rechargeTarget, rechargeExtParam, isRetry
            ))
        }
    }

    /**
     * 上报充值档位曝光
     *
     * @param costKey 商品唯一标识
     */
    fun exposeRechargeItem(costKey: String) {
        // Empty or whitespace-only keys return before any coroutine starts, so nothing is reported
        // or posted.
        if (costKey.isBlank()) return
        launchOnIO {
            // A failed report posts nothing, so exposeLiveData observers only ever hear of
            // successes.
            if (PayBizManager.reportRechargeExposure(costKey) is RequestResult.Success) {
                exposeLiveData.postValue(Unit)
            }
        }
    }

    companion object{
        fun createRefreshPageLiveData() =
                MutableUnPeekLiveData<ViewResult<RefreshRechargeRecommendInfo>>()

        fun createExposeLiveData() = MutableUnPeekLiveData<Unit>()

        /**
         * Unlike the other two factories, this one is private, so only this class can create the
         * order-status live data.
         */
        private fun createOrderStatusLiveData() = MutableUnPeekLiveData<LocalRechargeOrderStatusResult>()

    }
}
