/*
 * Records the outcome of ad SDK initialization: when the completion callback fires, it marks
 * initialization as successful in AdMobAdsUtils, rebuilds a text summary of each adapter's state,
 * description and latency, and reports a completion event.
 */
package com.tormelin.ereader.util

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

// 广告插件，广告初始化，监听调用
class AdMobAdsUtilsInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        AdMobAdsUtils.setInitSuccess(true)
        // The summary is cleared first so each run starts fresh, and each adapter appends one line
        // prefixed with a newline, so a non-empty result begins with "\n".
        AdMobAdsUtils.setInitResult("")
        val statusMap = initializationStatus.adapterStatusMap
        for (adapterClass in statusMap.keys) {
            val status = statusMap[adapterClass]!!
            AdMobAdsUtils.setInitResult(
                AdMobAdsUtils.getInitResult() + "\n" + String.format(
                    "Adapter name: %s, InitializationState: %s, Description: %s, Latency: %d", adapterClass, status.initializationState, status.description, status.latency
                )
            )
        }
        AdMobAdsUtils.getInitResult()
        // admob sdk初始化完成埋点
        AdMobAdsUtils.reportAdEvent(
            "admob_sdk_init_complete", "02", ""
        )
    }
}
