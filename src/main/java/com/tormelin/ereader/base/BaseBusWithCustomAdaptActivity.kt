/*
 * Works like the CancelAdapt base activity: it syncs the snackbar, starts push handling and
 * reports each resume. The difference is that it uses custom screen adaptation, with the width
 * scaled against 360 dp.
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

abstract class BaseBusWithCustomAdaptActivity : BaseActivity(), CustomAdapt {

    /**
     * Keeps at most one overlay per activity. Clearing the field after removal lets a later show
     * add a fresh view.
     */
    private fun updateSnackBar() {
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

    /**
     * Detaches the overlay before the superclass teardown, so no view of this activity stays in
     * the window.
     */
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

    /**
     * Because isBaseOnWidth is true, 360 is the design width in dp that the screen width is mapped
     * to.
     */
    override fun getSizeInDp(): Float = 360f

    override fun isBaseOnWidth(): Boolean = true
}
