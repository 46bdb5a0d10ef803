/*
 * Starts in-app updates through a single lazily created manager and turns its callbacks into
 * analytics reports. Each startUpdate call passes a new listener. A finished download sets the
 * snack-bar flag and posts an event on the appUpdateSnackBarShow channel, so observers re-read
 * isSnackBarShown. release and installUpdate do nothing until startUpdate has created the manager.
 */
package com.tormelin.ereader.repository

import android.app.Activity
import com.tormelin.ereader.appupdate.google.CDAppUpdateListener
import com.tormelin.ereader.appupdate.google.CDAppUpdateManager
import com.tormelin.ereader.appupdate.google.CDAppUpdateType
import com.tormelin.ereader.appupdate.google.CDAppUpdateUserSelectType
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.jeremyliao.liveeventbus.LiveEventBus

object AppUpdateHelper {

    private var updateManager: CDAppUpdateManager? = null

    private var snackBarShown = false

    fun startUpdate(activity: Activity, updateType: Int) {
        // The manager is created before updateType is checked, so an unknown type still leaves an
        // instance behind.
        if (updateManager == null) {
            updateManager = CDAppUpdateManager()
        }
        // 0 starts a flexible update, 2 an immediate one; any other value does nothing
        updateManager?.startUpdate(
            activity,
            when (updateType) {
                0 -> CDAppUpdateType.FLEXIBLE
                2 -> CDAppUpdateType.IMMEDIATE
                else -> null
            } ?: return,
            UpdateListener(),
        )
    }

    fun isSnackBarShown() = snackBarShown

    fun setSnackBarShown(value: Boolean) {
        snackBarShown = value
        // The event has no payload and is posted even when the value is unchanged, so observers
        // read the flag themselves.
        LiveEventBus.get<Unit>("appUpdateSnackBarShow").post(Unit)
    }

    fun release() {
        updateManager?.release()
    }

    fun installUpdate() {
        updateManager?.installUpdate()
    }

    private class UpdateListener : CDAppUpdateListener {
        override fun onCheckUpdateSuccessListener(updateAvailability: Boolean) {
            val map = HashMap<String, Any>()
            // Availability is sent as 1 or 0; for example, an available update reports
            // Availability=1.
            map["position"] = 70040001L
            map["Availability"] = if(updateAvailability) 1 else 0
            SensorsDataHelper.reportCDExposure(map)
        }

        override fun onCheckUpdateFailedListener(exception: Exception) {

        }

        override fun onDownloadApkSuccess() {
            setSnackBarShown(true)
        }

        override fun onDownloadApkFailure() {

        }

        override fun onDownloadApkCancel() {

        }

        override fun onUpdateUserSelectType(type: CDAppUpdateUserSelectType) {
            val position = 70040002L
            // This when is exhaustive with no else: confirm gives 1, cancel 0 and failed -1, and
            // any new enum constant must be added here.
            val result = when (type) {
                CDAppUpdateUserSelectType.CONFIRM -> 1
                CDAppUpdateUserSelectType.FAILED -> -1
                CDAppUpdateUserSelectType.CANCEL -> 0
            }
            val map = HashMap<String, Any>()
            map["position"] = position
            map["Result"] = result
            SensorsDataHelper.reportCDClick(map)
        }
    }

}
