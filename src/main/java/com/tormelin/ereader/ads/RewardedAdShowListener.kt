package com.tormelin.ereader.ads

/**
 * 激励广告展示回调接口。
 */
interface RewardedAdShowListener {
    /**
     * 广告展示成功时回调。
     * 默认空实现。
     */
    fun onRewardedAdShown(adSource: String?, adapterClassName: String?) = Unit

    /**
     * 广告关闭时回调。
     */
    fun onRewardedAdClosed(adSource: String?, adapterClassName: String?) = Unit

    /**
     * 用户获得可领取的奖励时回调。
     */
    fun onRewardedAdCompleted(adSource: String?, adapterClassName: String?) = Unit

    /**
     * 广告展示失败时回调。
     * 默认空实现。
     */
    fun onRewardedAdShowFailed(adSource: String?, adapterClassName: String?, errorCode: Int, errorMessage: String) = Unit
}
