/*
 * Reports a completed rewarded ad view to the server and handles the reply. On success it records
 * the watch through AdMobAdsUtils and posts any extra ad over the event bus. It shows the server's
 * description as a toast, then has AdMobAdsUtils check and load a new preload for the ad unit. On
 * error nothing happens.
 */
package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.HashMap

private suspend fun reportRewardAdSuccess(
    rawParamsMap: HashMap<String, String>,
    localNdActionExtraParams: LocalNdActionExtraParams,
    activity: Activity,
    adUnitId: String,
) {
    val activitiesRepository = ActivitiesManager.getActivitiesRepository()
    when (val reportResult = activitiesRepository.reportAdvertiseType4(rawParamsMap)) {
        is RequestResult.Success -> {
            AdMobAdsUtils.reportWatchRewardAdSuccessFor(localNdActionExtraParams)
            var hasExtraAd = false
            val reportResultData = reportResult.value
            val extraAd = reportResultData?.extraAd
            if (extraAd != null) {
                // The description is attached to the extra ad before posting, so subscribers
                // receive it with the ad.
                extraAd.setServerReturnDescription(reportResult.description)
                LiveEventBus.get("watchRewardAdReportSuccessHasExtraAd").post(extraAd)
                hasExtraAd = true
            }
            if (reportResult.description?.isNotBlank() == true) {
                // 阅读页有额外广告时不弹提示
                if (activity is ReadBookActivity && hasExtraAd) {

                } else {
                    ToastUtil.showToast(CDApplication.appContext, reportResult.description)
                }
            }
            AdMobAdsUtils.checkAndLoadNewPreloadAd(activity, adUnitId)
        }

        is RequestResult.Error -> {
        }
    }
}
