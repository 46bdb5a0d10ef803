/*
 * Shows or hides an app-update snackbar overlay in the window manager, following
 * AppUpdateHelper.isSnackBarShown(). The overlay is synced on every resume and on each
 * "appUpdateSnackBarShow" event received while the observer is active. It is removed in onDestroy
 * before the superclass teardown. After creation the activity starts push handling, and each
 * resume is reported to AppBizDataManager.
 */
package com.tormelin.ereader.base

import android.os.Bundle
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.repository.AppUpdateHelper
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.widget.AppUpdateSnackBar
import com.jeremyliao.liveeventbus.LiveEventBus
import me.jessyan.autosize.internal.CancelAdapt

abstract class BaseBusActivity : BaseActivity(), CancelAdapt {

    /**
     * Adds a view only when none is held and removes one only when it is held, so repeated calls
     * with an unchanged flag do nothing.
     */
    fun updateSnackBar() {
        if (AppUpdateHelper.isSnackBarShown()) {
            if (snackBar == null) {
                snackBar = AppUpdateSnackBar(this)
                windowManager.addView(snackBar!!, snackBar!!.windowManagerLayoutParams)
            }
        } else {
            if (snackBar != null) {
                windowManager.removeView(snackBar)
                snackBar = null
            }
        }
    }

    private var snackBar: AppUpdateSnackBar? = null

    override fun afterSuperOnCreate(savedInstanceState: Bundle?) {
        super.afterSuperOnCreate(savedInstanceState)

        PushManager.umengPushOnAppStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LiveEventBus.get<Unit>("appUpdateSnackBarShow").observe(this) {
            updateSnackBar()
        }
    }

    override fun onDestroy() {
        if (snackBar != null) {
            windowManager.removeView(snackBar)
            snackBar = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        updateSnackBar()

        AppBizDataManager.onActivityChanged(this)
    }
}
