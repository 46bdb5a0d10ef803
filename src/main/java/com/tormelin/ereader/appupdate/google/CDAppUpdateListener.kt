package com.tormelin.ereader.appupdate.google

/**
 * What an in-app update (Google Play) reports back: the check, the user's choice and the download.
 */
interface CDAppUpdateListener {
    /**
     * True only when Play reports an update and also allows the requested update type.
     */
    fun onCheckUpdateSuccessListener(updateAvailability: Boolean)

    fun onCheckUpdateFailedListener(exception: Exception)

    fun onDownloadApkSuccess()

    fun onDownloadApkFailure()

    fun onDownloadApkCancel()

    fun onUpdateUserSelectType(type: CDAppUpdateUserSelectType)
}
