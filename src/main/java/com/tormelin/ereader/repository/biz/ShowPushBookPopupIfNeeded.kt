/*
 * Shows the push-book popup over the given activity, skipping it if the activity is no longer
 * alive or the popup is already up; the last argument is 1 when the bookshelf tab is selected,
 * else 0.
 */
package com.tormelin.ereader.repository.biz

import androidx.fragment.app.FragmentActivity
import com.tormelin.ereader.core.kt.showSafe
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.fragment.PushBookPopupFragment

internal fun showPushBookPopupIfNeeded(currentActivity: FragmentActivity) {
    if (!AppUtil.isActivityAlive(currentActivity)) {
        return
    }
    if (PushBookPopupFragment.isShowing()) {
        return
    }
    // The caller must pass a MainActivity; any other activity makes this cast throw
    // ClassCastException.
    val mainActivity = currentActivity as MainActivity
    PushBookPopupFragment
        .newInstance(2, "0", "0", if (mainActivity.isBookshelfTabSelected()) 1 else 0)
        .showSafe(currentActivity.supportFragmentManager, "pushBookPopupFragment")
}
