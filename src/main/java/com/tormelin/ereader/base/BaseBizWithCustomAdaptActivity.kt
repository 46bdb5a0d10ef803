/*
 * Base activity that scales layouts to a 360 dp-wide design and keeps an app-update snack bar
 * attached to its window while AppUpdateHelper says it should show. It also starts push handling
 * after creation and notifies AppBizDataManager on each resume.
 */
package com.tormelin.ereader.base

import android.os.Bundle
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.repository.AppUpdateHelper
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.widget.AppUpdateSnackBar
import com.jeremyliao.liveeventbus.LiveEventBus
import me.jessyan.autosize.internal.CustomAdapt

/**
 * 一些基IActivity的业务已经适配百分屏
 */
abstract class BaseBizWithCustomAdaptActivity : BaseActivity(), CustomAdapt {
    /**
     * With getSizeInDp, the screen-adaptation library scales layouts so the screen width counts as
     * 360 dp.
     */
    override fun isBaseOnWidth() = true
    override fun getSizeInDp() = 360f

    private var appUpdateSnackBar: AppUpdateSnackBar? = null

    /**
     * Adds the window view at most once while it should show, and removes and forgets it
     * otherwise, so repeated calls are harmless.
     */
    private fun refreshAppUpdateSnackBar() {
        if (AppUpdateHelper.isSnackBarShown()) {
            if (appUpdateSnackBar == null) {
                appUpdateSnackBar = AppUpdateSnackBar(this).apply {
                    windowManager.addView(this, windowManagerLayoutParams)
                }
            }
        } else {
            if (appUpdateSnackBar != null) {
                windowManager.removeView(appUpdateSnackBar)
                appUpdateSnackBar = null
            }
        }
    }

    override fun afterSuperOnCreate(savedInstanceState: Bundle?) {
        super.afterSuperOnCreate(savedInstanceState)

        PushManager.umengPushOnAppStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each event on this channel re-syncs the snack bar, and the activity's lifecycle bounds
        // the subscription.
        LiveEventBus.get<Unit>("appUpdateSnackBarShow").observe(this) {
            refreshAppUpdateSnackBar()
        }
    }

    override fun onDestroy() {
        // Detached before super.onDestroy so the window view does not outlive the activity.
        if (appUpdateSnackBar != null) {
            windowManager.removeView(appUpdateSnackBar)
            appUpdateSnackBar = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        refreshAppUpdateSnackBar()
        AppBizDataManager.onActivityChanged(this)
    }
}
