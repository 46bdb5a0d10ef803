/*
 * Runs the app's update manager against a bare Robolectric activity and records, in call order,
 * which of its listener callbacks fire. With no Play service to bind, the update check is expected
 * to fail and nothing else to follow: no availability answer, no user choice, no download.
 */
package com.tormelin.ereader.services

import android.app.Activity
import android.os.Looper
import com.tormelin.ereader.appupdate.google.CDAppUpdateListener
import com.tormelin.ereader.appupdate.google.CDAppUpdateManager
import com.tormelin.ereader.appupdate.google.CDAppUpdateType
import com.tormelin.ereader.appupdate.google.CDAppUpdateUserSelectType
import com.tormelin.ereader.start.StartDriver
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Without the Play Store no update is found, and no update flow starts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppUpdateTest {
    /**
     * When the test ends, this closes every activity it left alive, so the app's shared objects
     * can't go on feeding this test's activity in later tests.
     */
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    @Test
    fun noUpdateIsFoundWithoutThePlayStore() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each callback appends a tag, so the list records both which callbacks fired and their
        // order, for example "available=true" followed by "select=…".
        val events = mutableListOf<String>()
        CDAppUpdateManager().startUpdate(activity, CDAppUpdateType.FLEXIBLE, object : CDAppUpdateListener {
            override fun onCheckUpdateSuccessListener(updateAvailability: Boolean) { events += "available=$updateAvailability" }
            override fun onCheckUpdateFailedListener(exception: Exception) { events += "failed" }
            override fun onDownloadApkSuccess() { events += "downloaded" }
            // These two callbacks record nothing, so a download failure or cancel can't change the
            // expected list.
            override fun onDownloadApkFailure() {}
            override fun onDownloadApkCancel() {}
            override fun onUpdateUserSelectType(type: CDAppUpdateUserSelectType) { events += "select=$type" }
        })
        // Runs the work queued on the main looper; any callback posted there reaches the listener
        // only after this call.
        shadowOf(Looper.getMainLooper()).idle()
        // The check fails (no Play service to bind): no update offered, no flow, no download
        assertEquals(listOf("failed"), events)
    }
}
