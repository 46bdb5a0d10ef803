package com.tormelin.ereader.appupdate.google

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Google Play in-app update: asks Play for an update, lets the user choose, and follows the download
 * (a flexible update is installed later through installUpdate).
 */
class CDAppUpdateManager {
    private var appUpdateManager: AppUpdateManager? = null
    private var listener: CDAppUpdateListener? = null

    /**
     * Only these three outcomes are passed on; other states, such as DOWNLOADING, are not.
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        when (state.installStatus()) {
            InstallStatus.DOWNLOADED -> listener?.onDownloadApkSuccess()
            InstallStatus.FAILED -> listener?.onDownloadApkFailure()
            InstallStatus.CANCELED -> listener?.onDownloadApkCancel()
        }
    }

    fun startUpdate(activity: Activity, type: CDAppUpdateType, listener: CDAppUpdateListener) {
        this.listener = listener
        // One manager is created and reused. The application context keeps it from holding the
        // activity.
        val manager = appUpdateManager ?: AppUpdateManagerFactory.create(activity.applicationContext).also { appUpdateManager = it }
        // The listener stays registered until release is called.
        manager.registerListener(installStateListener)
        manager.appUpdateInfo.addOnSuccessListener { info ->
            val available = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(type.value)
            listener.onCheckUpdateSuccessListener(available)
            if (!available) return@addOnSuccessListener
            // The update flow starts only after the check found an update available.
            manager.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(type.value)).addOnSuccessListener { resultCode ->
                listener.onUpdateUserSelectType(
                    when (resultCode) {
                        // RESULT_OK means the user accepted. Any code other than OK or CANCELED
                        // counts as FAILED.
                        Activity.RESULT_OK -> CDAppUpdateUserSelectType.CONFIRM
                        Activity.RESULT_CANCELED -> CDAppUpdateUserSelectType.CANCEL
                        else -> CDAppUpdateUserSelectType.FAILED
                    }
                )
            }.addOnFailureListener { listener.onUpdateUserSelectType(CDAppUpdateUserSelectType.FAILED) }
        }.addOnFailureListener { listener.onCheckUpdateFailedListener(it) }
    }

    /** Installs a downloaded flexible update (the app restarts). */
    fun installUpdate() {
        appUpdateManager?.completeUpdate()
    }

    fun release() {
        appUpdateManager?.unregisterListener(installStateListener)
        // The manager is kept after release, so installUpdate still works; only the callbacks
        // stop.
        listener = null
    }
}
