/*
 * Caches one preloaded rewarded ad keyed by ad unit ID, tracking its load time and loading state
 * so callers can check whether it is still usable or clear it.
 */
package com.tormelin.ereader.model

import java.io.Serializable
import java.util.Date

data class LocalPreloadRewardedAdCache(
    val adUnitId: String = ""
) : Serializable {
    var rewardedAd: Any? = null
    var loadTime: Long = 0  //广告缓存完成的时间
    var isLoadingAd: Boolean = false  //广告是否正在加载
    var contentUrl: String = ""  //广告的内容地址

    //判断广告是否在 numHours 小时内加载完成
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        // Example: an ad loaded 90 minutes ago gives 5400000 ms, which is not under the 3600000 ms
        // limit for one hour, so the ad counts as stale; a loadTime of 0 is always stale.
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    //判断广告是否可用
    fun isAdAvailable(): Boolean {
        return (rewardedAd != null && wasLoadTimeLessThanNHoursAgo(1))
    }

    //重置广告缓存
    fun reset() {
        loadTime = 0
        rewardedAd = null
        isLoadingAd = false
    }

    /**
     * Equality rests on adUnitId alone, so two caches with different ad state still compare equal
     * and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalPreloadRewardedAdCache) return false
        return this.adUnitId == other.adUnitId
    }

    override fun hashCode(): Int {
        return adUnitId.hashCode()
    }

    override fun toString(): String {
        return "LocalPreloadRewardedAdCache(adUnitId=$adUnitId)"
    }
}
