/*
 * Refreshes the rewarded ad preload setup from the server's preload ad page. On a successful,
 * non-empty response it resets the shared preload time, the per-place release seconds and the
 * per-place ID lists in AdMobAdsUtils. It sends show place 1 to the app-open manager and groups
 * type 3 ad IDs by show place. Each of those IDs gets an entry in the preload jobs map that
 * carries its place's content URL. Cache entries whose IDs are absent from this response are then
 * evicted. An error or an empty list leaves all shared state untouched.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalPreloadRewardedAdCache
import com.tormelin.ereader.repository.ActivitiesManager
import java.util.ArrayList
import java.util.HashMap

private suspend fun realRequestPreloadRewardedAdInfo() {
    // 加载激励广告
    // 请求广告信息；然后解析信息，得到要加载的广告ID lists，放入预请求加载结构中
    val activitiesRepository = ActivitiesManager.getActivitiesRepository()
    when (val result = activitiesRepository.getPreloadAdPage()) {
        is RequestResult.Success -> {
            result.value?.adItemLists?.let {
                if (it.isNotEmpty()) {
                    AdMobAdsUtils.setPreloadTime(System.currentTimeMillis())
                    // These are cleared only once the list is known to be non-empty, so places
                    // missing from this response lose their release seconds and ID list.
                    AdMobAdsUtils.getPreloadTimeMap().clear()
                    AdMobAdsUtils.getPreloadIdLists().clear()
                    val previousAllIdList = ArrayList<String>()
                    val idListDict = HashMap<Int, ArrayList<String>>()
                    val contentUrlDict = HashMap<Int, String?>()
                    for (adItemInfo in it) {
                        var idList: ArrayList<String>? = null
                        // For show place 1, only the first ad's ID is used, and the loop continues
                        // before that place reaches idListDict. Its ID therefore never enters
                        // previousAllIdList.
                        if (adItemInfo.showPlace == 1) {
                            val adId = adItemInfo.adInfoList?.getOrNull(0)?.id ?: ""
                            AdMobAppOpenManager.getInstance().setAdUnitId(adId)
                            AdMobAppOpenManager.getInstance().setContentUrl2(adItemInfo.contentUrl)
                            continue
                        }
                        idList = idListDict.get(adItemInfo.showPlace)
                        // Items that share a show place accumulate their IDs in one list, but the
                        // last item's release seconds and content URL win. For example, two place
                        // 2 items with IDs a and b give the list [a, b].
                        AdMobAdsUtils.getPreloadTimeMap()[adItemInfo.showPlace] = adItemInfo.releaseSeconds
                        contentUrlDict[adItemInfo.showPlace] = adItemInfo.contentUrl
                        if (idList == null) {
                            idList = ArrayList()
                            idListDict[adItemInfo.showPlace] = idList
                        }
                        adItemInfo.adInfoList?.forEach {
                            // Only type 3 entries with a non-blank id are kept; all other entries
                            // are dropped.
                            if (it.adType == 3) {
                                if (it.id?.isNotBlank() == true) {
                                    idList.add(it.id)
                                    previousAllIdList.add(it.id)
                                }
                            }
                        }
                    }
                    if (idListDict.isNotEmpty()) {
                        for (idListDictItem in idListDict.entries) {
                            val index = idListDictItem.key
                            val idList = idListDictItem.value
                            // Places whose items produced no usable ID get no entry in the preload
                            // ID lists.
                            if (idList?.isNotEmpty() == true) {
                                AdMobAdsUtils.getPreloadIdLists()[index] = idList
                                idList.forEach { id ->
                                    val rewardedAd = AdMobAdsUtils.getPreloadJobs()[id] ?: {
                                        LocalPreloadRewardedAdCache(id).also { newItem ->
                                            AdMobAdsUtils.getPreloadJobs()[id] = newItem
                                        }
                                    }()
                                    rewardedAd.setContentUrl(contentUrlDict[index] ?: "")
                                }
                            }
                        }
                    }
                    // 移除不在本次下发列表中的缓存
                    val iterator = AdMobAdsUtils.getPreloadJobs().entries.iterator()
                    while (iterator.hasNext()) {
                        runCatching {
                            val item = iterator.next()
                            // Eviction example: if the cache holds a, b and c and this response
                            // lists a and c, b's ad is set to null and its entry is removed.
                            if (!previousAllIdList.contains(item.key)) {
                                val rewardedAd = item.value
                                rewardedAd?.setRewardedAd(
                                    null
                                )
                                iterator.remove()
                            }
                        }
                    }
                }
            }
        }

        is RequestResult.Error -> {}
    }
}
