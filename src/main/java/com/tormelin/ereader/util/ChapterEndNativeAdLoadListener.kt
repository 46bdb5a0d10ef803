/*
 * Handles a failed AdMob load for one chapter-end native ad slot: it reports the error and a
 * load-fail event, then retries with the next slot or tells the caller all slots failed.
 */
package com.tormelin.ereader.util

import android.content.Context
import com.tormelin.ereader.model.ChapterEndAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class ChapterEndNativeAdLoadListener(
    val adUnitId: String,
    val index: Int,
    val chapterEndAds: ArrayList<ChapterEndAd>,
    val listener: AdMobAdsUtils.OnLoadChapterEndNativeAdListener,
    val context: Context
) : AdListener() {

    override fun onAdFailedToLoad(p0: LoadAdError) {
        AdMobAdsUtils.reportAdError(adUnitId, "chapterEndNativeAd", p0)
        AdMobAdsUtils.reportAdEvent(
            "admob_ad_load_fail", "05", "chapter_end_native", errorCode = p0.code.toString()
        )
        // 已是最后一个广告位时通知失败，否则尝试加载下一个
        if (index == chapterEndAds.size - 1) {
            // With three slots, failures at index 0 and 1 move on, and only index 2 reaches here.
            listener.onAdLoadFailed(p0)
        } else {
            AdMobAdsUtils.loadChapterEndNativeAd(context, index + 1, chapterEndAds, listener)
        }
    }
}
