/*
 * Drives the splash screen: it starts the push service once, guarded by a flag on
 * PushMessageHandlerUtil, and picks a splash ad to post for display. Ad selection checks the
 * locally cached list before the fetched page and posts at most one ad. Nothing is posted when no
 * ad in either list is active and showable.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.model.SplashAd
import com.tormelin.ereader.model.SplashAdPage
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.util.PushMessageHandlerUtil

class SplashViewModel : BaseViewModel() {

    val splashAdLiveData: MutableUnPeekLiveData<SplashAd> by lazy { MutableUnPeekLiveData<SplashAd>() }

    fun initPushService() {
        if (PushMessageHandlerUtil.cachedFlag) {
            return
        }
        // The flag is set before the coroutine starts, so a second call returns early even while
        // the first initialisation is still running.
        PushMessageHandlerUtil.cachedFlag = true
        launchOnIO {
            if (CDConfigs.isAbroad()) {
                PushManager.initPushService(2)
            } else {
                PushManager.initPushService(1)
            }
        }
    }

    fun loadSplashAd() {
        launchOnIO {
            // The time is read once, so both the local list and the fetched list are judged
            // against the same instant.
            val currentTime = System.currentTimeMillis()
            var adShow = false
            // Show a locally cached ad if one is active now
            ActivitiesManager.getSplashAdList()?.let { localAdList ->
                if (localAdList.isNotEmpty()) {
                    run outer@{
                        localAdList.forEach {
                            val beginTimeUtc = DateTimeUtil.parseUtcDateTime(it.beginTime)
                            val endTimeUtc = DateTimeUtil.parseUtcDateTime(it.endTime)
                            // An ad is active on the half-open window [begin, end). With begin
                            // 1000 and end 2000, a time of 1000 qualifies but 2000 does not. The
                            // first qualifying ad in list order wins, and return@outer leaves the
                            // run block, which ends the forEach.
                            if (beginTimeUtc <= currentTime && currentTime < endTimeUtc && ActivitiesManager.isAdShowable(it.id)) {
                                adShow = true
                                splashAdLiveData.postValue(it)
                                return@outer
                            }
                        }
                    }
                }
            }

            // The page is fetched even when a local ad was already posted; adShow only decides
            // whether the fetched list is used.
            val adPage: SplashAdPage? = ActivitiesManager.fetchSplashAdPage()

            // Otherwise fall back to the fetched ad list
            if (!adShow && adPage != null) {
                adPage.adList?.let { netAdList ->
                    if (netAdList.isNotEmpty()) {
                        run outer@{
                            netAdList.forEach {
                                val beginTimeUtc = DateTimeUtil.parseUtcDateTime(it.beginTime)
                                val endTimeUtc = DateTimeUtil.parseUtcDateTime(it.endTime)
                                if (beginTimeUtc <= currentTime && currentTime < endTimeUtc && ActivitiesManager.isAdShowable(it.id)) {
                                    splashAdLiveData.postValue(it)
                                    return@outer
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
