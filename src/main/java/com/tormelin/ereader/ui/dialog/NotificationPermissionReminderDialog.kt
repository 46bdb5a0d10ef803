/*
 * Dialog asking the user to turn on notifications, with a close button and a confirm button. Both
 * buttons dismiss it. Confirm then opens the system notification settings through
 * NotificationUtil, and each button records the click afterwards.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.util.NotificationUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class NotificationPermissionReminderDialog(context: Context) : BaseDialog(context) {

    override fun getContentViewResId(): Int {
        return R.layout.notification_permission_reminder_dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)

        findViewById<ImageView>(R.id.closeBtn).setOnClickListener { view ->
            onCloseClick(this, view)
        }

        findViewById<TextView>(R.id.confirmBtn).setOnClickListener { view ->
            onConfirmClick(this, view)
        }
    }

    @SensorsDataInstrumented
    private fun onCloseClick(dialog: NotificationPermissionReminderDialog, view: View) {
        dialog.dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onConfirmClick(dialog: NotificationPermissionReminderDialog, view: View) {
        // Dismissing before opening settings means the reminder is already gone when the user
        // comes back from the settings page.
        dialog.dismiss()
        // Uses the dialog's context, which is still available after dismiss, to launch the
        // settings screen.
        NotificationUtil.openNotificationSettings(dialog.context)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
