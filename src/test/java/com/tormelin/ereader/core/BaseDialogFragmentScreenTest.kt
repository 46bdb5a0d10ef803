/*
 * Shows PayResultCheckDialogFragment on a plain FragmentActivity, taps its confirm button and
 * expects the callback to run once and the dialog to close.
 */
package com.tormelin.ereader.core

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tormelin.ereader.pay.PayResultCheckDialogFragment
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader3.tww.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** A dialog screen on BaseNoTitleDialogFragment: its layout comes from getLayoutResId(), doOnViewCreated binds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseDialogFragmentScreenTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    @Test
    fun payResultCheckDialogShowsItsLayoutAndConfirms() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var confirmed = 0
        val dialog = PayResultCheckDialogFragment.newInstance(false) { confirmed++ }
        dialog.show(activity.supportFragmentManager, "check")
        // show() commits its transaction later. Executing pending transactions here makes the
        // dialog present before the assertion.
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(dialog.dialog!!.isShowing)
        dialog.requireView().findViewById<View>(R.id.confirmBtn).performClick()
        // Runs the work the confirm click posted to the main looper before the counts are checked.
        ShadowLooper.idleMainLooper()
        assertEquals(1, confirmed)
        // After dismissal the dialog may be null or merely hidden, and either passes.
        assertTrue(dialog.dialog == null || !dialog.dialog!!.isShowing)
    }
}
