package com.tormelin.ereader.viewmodel

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.ToastUtil

/**
 * Shows the toast for a chapter unlocked with a coupon, using the application context.
 */
internal suspend fun ReadBookViewModel.showUnlockChapterCouponToast() {
    ToastUtil.dispatchShow(
        CDApplication.instance,
        R.string.unlock_chapter_success_using_chapter_coupon
    )
}
