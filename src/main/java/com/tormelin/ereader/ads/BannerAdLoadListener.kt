package com.tormelin.ereader.ads

/**
 * Success and failure callbacks for banner ad loading; a failure always carries a non-null
 * message.
 */
interface BannerAdLoadListener {
    /**
     * 广告位加载成功
     */
    fun onAdLoaded()

    /**
     * 广告位加载失败
     *
     * @param errorCode 错误码
     * @param errorMessage 错误码信息
     */
    fun onAdLoadFailed(errorCode: Int, errorMessage: String)
}
