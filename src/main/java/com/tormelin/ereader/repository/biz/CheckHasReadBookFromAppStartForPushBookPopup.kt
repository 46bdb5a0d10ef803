package com.tormelin.ereader.repository.biz

import androidx.fragment.app.FragmentActivity
import com.tormelin.ereader.Global
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.fragment.PushBookPopupFragment
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun checkHasReadBookFromAppStartForPushBookPopup() {
    var shouldContinue = true
    try {
        // Both dates use the day-only pattern, so the check runs at most once per calendar day; a
        // stored 0 formats as the epoch day.
        val nowDate = SimpleDateFormat("yyyy/MM/dd").let {
            it.format(Date(System.currentTimeMillis()))
        }
        val lastCheckDate = SimpleDateFormat("yyyy/MM/dd").let {
            it.format(Date(AppPreferencesHelper.getSettingsPrefs().getLong("lastCheckHasReadBookFromAppStartForPushBookPopup", 0L)))
        }
        if (nowDate == lastCheckDate) {
            shouldContinue = false
        }
    } catch (_: Exception) {
    }
    if (!shouldContinue) {
        return
    }
    try {
        if (AppBizDataManager.isCheckingPushPopup()) {
            return
        }
        // The flag guards against overlapping checks and is cleared in finally on every exit,
        // including early returns.
        AppBizDataManager.setCheckingPushPopup(true)
        // The day is recorded before the delay, so a check that is later skipped still counts for
        // today.
        AppPreferencesHelper.getSettingsPrefs().putLong("lastCheckHasReadBookFromAppStartForPushBookPopup", System.currentTimeMillis())
        val s = AppBizDataManager.getBizConfig().pushBookPopupConfig.unreadSeconds
        if (s > 0 && !AppBizDataManager.isPushPopupShown()) {
            // For example, unreadSeconds 30 waits 30000 ms; zero or less ends the check at once.
            delay(1000L * s)
        } else {
            return
        }
        // Re-checked because the popup may have been shown while waiting.
        if (AppBizDataManager.isPushPopupShown()) {
            return
        }
        val currentActivity = Global.getResumedActivity() as? FragmentActivity
        if (Global.isAppInForeground()) {
            // Do nothing
        } else if (AppUtil.isActivityAlive(currentActivity)) {
            if (currentActivity !is MainActivity) {
            } else if (currentActivity.hasPendingPushBook() || currentActivity.isPushBookEntryEnabled()) {
                if (PushBookPopupFragment.isShowing()) {
                    return
                }
                withContext(Dispatchers.Main) {
                    showPushBookPopupIfNeeded(currentActivity)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        AppBizDataManager.setCheckingPushPopup(false)
    }
}
