/*
 * Shows a notification-permission prompt and reports analytics for it: an exposure event is sent
 * each time the dialog is created, and each button sends its own click-position event before
 * dismissing. The confirm button then passes the dialog's context to
 * NotificationUtil.openNotificationSettings, while the close button only dismisses.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader3.tww.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class NotificationPermissionDialog(context: Context) : BaseDialog(context) {
    override fun getContentViewResId(): Int {
        return R.layout.notification_permission_reminder_dialog
    }

    /**
     * Runs super first so the content view from getContentViewResId is in place before
     * findViewById looks up the two buttons.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        findViewById<ImageView>(R.id.closeBtn)
            .setOnClickListener { view -> onCloseClick(this, view) }
        findViewById<TextView>(R.id.confirmBtn)
            .setOnClickListener { view -> openNotificationSettings(this, view) }

        SensorsDataHelper.reportCDExposure(
            70030000L
        )
    }

    @SensorsDataInstrumented
    private fun openNotificationSettings(dialog: NotificationPermissionDialog, view: View) {
        SensorsDataHelper.reportCDClickPosition(
            70030000L
        )
        dialog.dismiss()
        // This runs after dismiss, so it relies on the dialog's context staying usable once the
        // dialog is hidden.
        NotificationUtil.openNotificationSettings(dialog.context)
        // The auto-track call comes last on both click paths, after the custom click-position
        // event.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onCloseClick(dialog: NotificationPermissionDialog, view: View) {
        SensorsDataHelper.reportCDClickPosition(
            70030001L
        )
        dialog.dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
