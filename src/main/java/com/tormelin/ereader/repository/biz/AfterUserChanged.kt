package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.UserRepository
import com.jeremyliao.liveeventbus.LiveEventBus

private suspend fun afterUserChanged() {
    // Local user state and the bookshelf are wiped before autoLogin so that the new session never
    // sees the previous user's data.
    UserManager.setUser(null)
    UserManager.userSession = ""
    CDConfigs.forceClearSendId()
    AppBizDataManager.resetBookshelfState()
    AppBizDataManager.saveBookshelfBooks(ArrayList<BookshelfBook>())
    LocalPushManager.clearLocalPush()
    UserRepository.getInstance().autoLogin()
    // Listeners are told only after autoLogin returns, so they read the new user.
    LiveEventBus.get("userChanged").post(Unit)
    // The forced refresh repopulates the shelf that was emptied above, and the update event
    // follows it.
    AppBizDataManager.refreshBookshelf(forceRefresh = true)
    LiveEventBus.get("notifyBookshelfUpdate").post(Unit)
    ReadBookDataManager.refreshReadBook()
    LocalPushManager.startLocalPush()
    AdManager.requestPreloadRewardedAdInfo()
    ActivitiesManager.refreshActivities()
}
