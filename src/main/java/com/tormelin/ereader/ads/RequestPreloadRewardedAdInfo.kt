/*
 * A public suspend entry that delegates the preload refresh to AdManager.
 */
package com.tormelin.ereader.ads

/**
 * 请求网络数据来重新更新预加载激励视频广告缓存数据
 */
suspend fun requestPreloadRewardedAdInfo() {
    AdManager.requestPreloadRewardedAdInfoFor()
}
