/*
 * Wraps an optional RewardedAdShowListener so that each rewarded ad event is first reported
 * through AdManager with this ad unit ID and the placement ID from extraParams, then forwarded to
 * the wrapped listener. On completion it also reports reward success, passing the activity,
 * rewarded params and report params. On a show failure it reports both an AdMob error and an event
 * that carries the error code. The shown event is forwarded without any report. With a null
 * listener, only the reporting takes place.
 */
package com.tormelin.ereader.ads

import android.app.Activity

import com.tormelin.ereader.model.LocalNdActionExtraParams

/**
 * 激励广告展示回调传递方法，用于统一管理激励广告关闭、获得奖励和数据吐传方法
 */
class RewardedAdShowCallback(
    private val adUnitId: String,
    private val extraParams: LocalNdActionExtraParams?,
    private val listener: RewardedAdShowListener?,
    private val activity: Activity,
    private val rewardedAdParams: LocalRewardedAdParams?,
    private val reportParams: HashMap<String, String>,
) : RewardedAdShowListener {
    /**
     * 激励广告展示回调
     */
    override fun onRewardedAdShown(adSource: String?, adapterClassName: String?) {
        listener?.onRewardedAdShown(adSource, adapterClassName)
    }

    /**
     * 激励广告获得奖励回调
     *
     * @param adSource 广告供应商
     * @param adapterClassName 广告供应商提供的适配器类路径
     */
    override fun onRewardedAdCompleted(adSource: String?, adapterClassName: String?) {
        // Uses event code "13"; a missing placement ID or adapter name is sent as an empty string.
        AdManager.reportAdEvent(
            "admob_reward_earn",
            "13",
            extraParams?.admobReportToFirebasePlacementId ?: "",
            adapterClassName ?: "",
            adUnitId
        )
        // 完成任务
        AdManager.reportRewardAdSuccessFor(
            activity,
            adUnitId,
            rewardedAdParams,
            reportParams,
            extraParams
        )
        // The listener is told only after both report calls have returned.
        listener?.onRewardedAdCompleted(adSource, adapterClassName)
    }

    /**
     * 激励广告关闭回调
     *
     * @param adSource 广告供应商
     * @param adapterClassName 广告供应商提供的适配器类路径
     */
    override fun onRewardedAdClosed(adSource: String?, adapterClassName: String?) {
        // 广告Id数据吐传
        AdManager.reportAdEvent(
            "admob_ad_close",
            "12",
            extraParams?.admobReportToFirebasePlacementId ?: "",
            adapterClassName ?: "",
            adUnitId
        )

        // The close report goes out before the listener is told, so it is sent even if listener
        // code throws.
        listener?.onRewardedAdClosed(adSource, adapterClassName)
    }

    /**
     * 激励广告显示失败回调
     *
     * @param adSource 广告供应商
     * @param adapterClassName 广告供应商提供的适配器类路径
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    override fun onRewardedAdShowFailed(
        adSource: String?,
        adapterClassName: String?,
        errorCode: Int,
        errorMessage: String
    ) {
        // 激励广告显示失败上报
        com.tormelin.ereader.ads.AdManager.reportAdMobError(
            adunitId = adUnitId,
            adType = "rewardAd",
            code = errorCode,
            errorMessage = errorMessage
        )
        // Uses code "11" and sends the error code as a string.
        AdManager.reportAdEvent(
            "admob_ad_open_fail",
            "11",
            extraParams?.admobReportToFirebasePlacementId ?: "",
            adapterClassName ?: "",
            adUnitId,
            errorCode = errorCode.toString()
        )

        // Passes the original code and message on unchanged.
        listener?.onRewardedAdShowFailed(adSource, adapterClassName, errorCode, errorMessage)
    }
}
