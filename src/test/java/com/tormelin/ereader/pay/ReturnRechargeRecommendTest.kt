/*
 * Opens a book's reader, presses back and checks what follows. For b2, back shows the recharge
 * recommendation and leaves the reader running; closing the recommendation finishes it. For b3,
 * back finishes the reader with no recommendation. leave builds each reader from the intent
 * ReadBookActivity.start recorded, and the test destroys the first reader before opening the
 * second.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import android.view.View
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.ReadBookActivity
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Leaving the reader of a book that sells chapters shows the recharge recommendation, whose close finishes the reader; a free book's reader just closes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class ReturnRechargeRecommendTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    /** Opens [bookId]'s reader and presses back; the caller destroys it before it opens another, so that no reader left resumed hears the next. */
    private fun leave(main: Activity, bookId: String): ActivityController<ReadBookActivity> {
        // The start call only records an intent. Nothing runs until the next two lines build an
        // activity from it.
        ReadBookActivity.start(main, ReadIntentionData(bookId, "", 0))
        // nextStartedActivity removes the intent it returns, so each call to leave takes its own
        // reader's intent.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        val controller = Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup()
        // Back is pressed only once the book has loaded.
        StartDriver.waitFor("the book") { controller.get().book != null }
        controller.get().onBackPressedDispatcher.onBackPressed()
        return controller
    }

    @Test
    fun backShowsTheRecommendationAndItsCloseFinishesTheReader() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        val controller = leave(main, "b2")
        val reader = controller.get()
        lateinit var popup: View
        StartDriver.waitFor("the recommendation") { StartDriver.dialog(reader, "returnReadRechargeRecommend")?.window?.decorView?.also { popup = it } != null }
        // The recommendation keeps the reader open until it is closed.
        assertTrue(!reader.isFinishing)
        popup.findViewById<View>(R.id.closeBtn).performClick()
        StartDriver.waitFor("the reader to close") { reader.isFinishing }
        controller.pause().stop().destroy()

        val free = leave(main, "b3")
        // No recommendation is waited for: the b3 reader closes on back alone.
        StartDriver.waitFor("the free book's reader to close") { free.get().isFinishing }
    }
}
