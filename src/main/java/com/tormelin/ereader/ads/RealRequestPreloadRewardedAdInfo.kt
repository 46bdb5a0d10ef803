/*
 * Fetches the preload ad page and, only on a successful response with a non-empty item list,
 * rebuilds AdManager's per-place rewarded state. Items with show place 1 start the open ad for
 * their first entry on the current platform. Other places collect the type-3 rewarded IDs for the
 * current platform. Each collected ID gets an entry in preloadCacheMap, reusing an existing one so
 * an already loaded ad survives, and is given its place's content URL. Cache entries whose IDs
 * were not collected this round are then cleared and removed. A failed or empty response leaves
 * all AdManager state untouched.
 */
package com.tormelin.ereader.ads

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalPreloadRewardedAdCache
import com.tormelin.ereader.repository.ActivitiesManager

/**
 * 真实的预加载激励广告缓存信息请求
 */
internal suspend fun realRequestPreloadRewardedAdInfo(){
    val result =
        ActivitiesManager.getActivitiesRepository().requestPreloadAdPage()
    if (result is RequestResult.Success) {
        val preloadAdData = result.value
        val adItemList = preloadAdData?.adItemLists
        if (!(adItemList.isNullOrEmpty())) {
            // The request time is stamped only when the item list is non-empty, so an empty or
            // failed response keeps the previous time.
            AdManager.lastAdRequestTime = System.currentTimeMillis()
            // 解析广告数据
            val preloadRewardedCacheMap = AdManager.preloadCacheMap
            val placeReleaseSecondMap = AdManager.placeReleaseSecondMap
            val placeReleaseJobMap = AdManager.placeReleaseJobMap

            // The per-place maps and both first-preload sets are emptied before refilling, so a
            // place missing from this response loses its mapping, while preloadCacheMap is kept.
            AdManager.placeAdUnitIdMap.clear()
            placeReleaseSecondMap.clear()
            placeReleaseJobMap.clear()
            AdManager.firstPreloadAdUnitIds.clear()
            AdManager.reportedFirstPreloadIds.clear()

            // Collects the rewarded IDs accepted this round across all places, and decides at the
            // end which cache entries are stale.
            val currentPreloadAdIdSet = arrayListOf<String>()// 本轮预加载ID列表
            val placeIdAndAdList =
                hashMapOf<Int, ArrayList<String>>()//key:showPlace--激励广告位Id，value:List<String>--该激励广告位的预播放广告Id列表
            val placeIdContentUrlInto =
                hashMapOf<Int, String>()//key:showPlace--激励广告位Id，value:String--该激励广告位的结果页跳转地址

            adItemList.forEach { adItem ->
                if (adItem.showPlace == 1) {
                    // 开屏广告位只取当前运营平台数据
                    for (adInfo in adItem.adInfoList) {
                        // The break means only the first entry matching the platform is shown; if
                        // adStrategy is null, nothing happens.
                        if (adInfo.getAdPlatform() == AdManager.getAdPlatform()) {
                            AdManager.adStrategy
                                ?.showOpenAd(adInfo.id, adItem.contentUrl)
                            break
                        }
                    }
                } else {
                    // 内容激励等
                    placeReleaseSecondMap[adItem.showPlace] = adItem.releaseSeconds
                    // If two items share a show place, the later item's release seconds and
                    // content URL overwrite the earlier ones, while its IDs are appended to the
                    // same list.
                    placeIdContentUrlInto[adItem.showPlace] = adItem.contentUrl
                    val adList = placeIdAndAdList[adItem.showPlace] ?: arrayListOf<String>()
                    adItem.adInfoList.forEach { rewardAd ->
                        val typeId = rewardAd.adType
                        // Only adType 3 counts as rewarded; other types add nothing to the list.
                        if (typeId == 3) {
                            // 激励广告
                            val preAdId = rewardAd.id
                            // Blank IDs and IDs for another platform are dropped, so a place whose
                            // entries are all filtered ends with an empty list.
                            if (!(preAdId.isNullOrBlank()) && rewardAd.getAdPlatform() == AdManager.getAdPlatform()) {
                                adList.add(preAdId)
                                currentPreloadAdIdSet.add(preAdId)
                                if (rewardAd.needAdPreloadReport) {
                                    AdManager.firstPreloadAdUnitIds.add(preAdId)
                                }
                            }
                        }
                    }
                    // 加入map
                    placeIdAndAdList[adItem.showPlace] = adList
                }
            }
            if (placeIdAndAdList.isNotEmpty()) {
                placeIdAndAdList.forEach {
                    // Empty lists get no entry in placeAdUnitIdMap, though their release seconds
                    // stay in placeReleaseSecondMap.
                    if (it.value.isNotEmpty()) {
                        // 激励位列表非空，才能作为激励位继续
                        AdManager.placeAdUnitIdMap[it.key] = it.value
                        it.value.forEach { itemId ->
                            // 取缓存中已有的，否则加入缓存
                            val localPreLoadRewardedAdItem =
                                preloadRewardedCacheMap[itemId] ?: LocalPreloadRewardedAdCache(
                                    itemId
                                ).also { cache ->
                                    preloadRewardedCacheMap[itemId] = cache
                                }
                            // An ID listed under two places keeps the content URL of whichever
                            // place the hash map visits last.
                            localPreLoadRewardedAdItem.contentUrl =
                                placeIdContentUrlInto[it.key] ?: ""
                        }
                    }
                }
            }
            // 清理激励广告缓存中已不存在的数据
            val iterator = preloadRewardedCacheMap.iterator()
            // Example: the cache holds A and B and this round yields A and C; C gets a new entry,
            // A keeps its loaded ad, and B's ad is nulled and B is removed through the iterator.
            while (iterator.hasNext()) {
                runCatching {
                    val map = iterator.next()
                    if (!(currentPreloadAdIdSet.contains(map.key))) {
                        // 激励缓存列表中找不到，则激励预载数据已失效
                        map.value.rewardedAd = null

                        iterator.remove()
                    }
                }
            }
        }
    }

}
