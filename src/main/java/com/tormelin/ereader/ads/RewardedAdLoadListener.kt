package com.tormelin.ereader.ads

/**
 * 激励广告加载回调接口。
 */
interface RewardedAdLoadListener {
    /**
     * 广告加载成功时回调。
     * @param ad 广告对象（具体类型由平台策略决定，例如 AdMob 的 RewardedAd）
     */
    fun onRewardedAdLoaded(ad: Any)

    /**
     * 广告加载失败时回调。
     * @param errorCode     错误码
     * @param errorMessage  错误信息
     */
    fun onRewardedAdLoadFailed(errorCode: Int, errorMessage: String)
}
