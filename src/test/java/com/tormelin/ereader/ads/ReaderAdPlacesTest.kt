package com.tormelin.ereader.ads

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.fragment.ReadPagePopupTaskDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The reader's ad places, from the app's start as a new user: task centre entry, paywall ad, footer banner. */
@RunWith(RobolectricTestRunner::class)
class ReaderAdPlacesTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading the server starts it once, before any test of this class.
            StartDriver.server
        }
    }

    @Test
    fun taskEntryOpensTheTaskCentreAndAWatchedAdUnlocksThePaidChapterUnderItsBanner() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // b2's second chapter is paid: its page is the pay hint.
        ReadBookActivity.start(main, ReadIntentionData("b2", "", 1))
        var intent: Intent? = null
        // Under Robolectric, start only records the intent. The reader is built from it below, and
        // nextStartedActivity consumes it.
        StartDriver.waitFor("the reader to be started") {
            intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            intent != null
        }
        val reader = Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup().get()
        // Lambdas, because the loader and its current page are replaced as pages load.
        val loader = { reader.findViewById<PageView>(R.id.readPageView).pageLoader }
        val hint = { loader()?.currentPage?.payHintLine?.payHintView }
        val footer = reader.findViewById<ViewGroup>(R.id.readFooterAdContainer)
        StartDriver.waitFor("the pay hint") { hint() != null }
        // The pay hint keeps no room for the banner.
        assertEquals(View.GONE, footer.visibility)

        // Opens the task centre, which is found by its tag "readPagePopupTask".
        loader()!!.bookInfo.readPagePopupTaskEntryInfoView!!.performClick()
        StartDriver.waitFor("the task centre") { reader.supportFragmentManager.findFragmentByTag("readPagePopupTask") != null }
        val taskCentre = reader.supportFragmentManager.findFragmentByTag("readPagePopupTask")
        assertTrue(taskCentre is ReadPagePopupTaskDialogFragment)
        (taskCentre as DialogFragment).dismiss()

        // The ad's own reward callback reports it; the chapter it unlocks is laid out with its text and banner.
        hint()!!.findViewById<View>(R.id.watchVideoAdBtn).performClick()
        StartDriver.waitFor("the chapter's text") {
            // No pay hint and some text lines means the unlocked chapter has been laid out.
            loader()?.currentPage?.let { it.payHintLine == null && it.getTxtLines().isNotEmpty() } == true
        }
        StartDriver.waitFor("the footer banner") { footer.visibility == View.VISIBLE }
        // One child means one banner, not a stack of them.
        assertEquals(1, footer.childCount)
    }
}
