/*
 * Reports a rewarded-ad watch through reportAdvertiseType4 with the raw parameter map and reacts
 * to the reply. On success it records the watch success and posts any extraAd on the
 * "watchRewardAdReportSuccessHasExtraAd" LiveEventBus channel. It then shows the description as a
 * toast and asks AdManager to refresh. An Error result is ignored.
 */
package com.tormelin.ereader.ads

import android.app.Activity
import android.widget.Toast
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.HashMap

/**
 * 业务接口上报成功后统一处理
 */
internal suspend fun reportWatchRewardAdSuccess(
    rawParamsMap: HashMap<String, String>,
    localNdActionExtraParams: LocalNdActionExtraParams?,
    activity: Activity,
    adUnitId: String
) {
    val activitiesRepository = ActivitiesManager.getActivitiesRepository()
    when (val newResult = activitiesRepository.reportAdvertiseType4(rawParamsMap)) {
        is RequestResult.Success -> {
            // The success is recorded before any extra-ad handling, even when the reply value is
            // null.
            AdManager.reportWatchRewardAdSuccessFor(localNdActionExtraParams)
            val extraAd =
                newResult.value?.extraAd
            var showBuffAd = false
            if (newResult.value != null && extraAd != null) {
                // The server description is copied onto the extra ad before posting, so
                // subscribers get the text with it.
                extraAd!!.serverReturnDescription = newResult.description
                LiveEventBus.get<Any>("watchRewardAdReportSuccessHasExtraAd").post(extraAd)
                showBuffAd = true
            }
            // In ReadBookActivity the toast shows only when no extra ad was posted; any other
            // activity always gets the toast.
            if (!newResult.description.isNullOrBlank()) {
                if (activity is ReadBookActivity) {
                    //如果展示了buff 就不弹提示
                    if (!showBuffAd) {
                        ToastUtil.showNow(CDApplication.appContext, newResult.description, Toast.LENGTH_SHORT)
                    }
                } else {
                    ToastUtil.showNow(CDApplication.appContext, newResult.description, Toast.LENGTH_SHORT)
                }
            }
            // The refresh runs whether or not a description or extra ad was present.
            AdManager.refreshAfterRewardSuccess(activity, adUnitId)
        }

        is RequestResult.Error -> {
        }
    }
}
