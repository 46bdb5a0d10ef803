// Pending ([Paywall]): the preview of b1's chapter 1002 arrives (money 25, need 15), but laying the
// chapter out ends in APageLoader.loadChapterAsync's error chapter ("Loading failed"): ChapterProvider.loadChapter
// throws on the IO thread while it builds the pay-hint page, and loadChapterAsync drops the throwable.
// Find that exception (log it there), mend it, then move this test to src/test/java/com/tormelin/ereader/paywall/.
package com.tormelin.ereader.paywall

import android.app.Application
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.tormelin.ereader.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintView
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.ReadBookActivity
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A new user reads past the free chapter of b1 (25 coins; chapters 1002 and 1003 cost 15 each). */
@RunWith(RobolectricTestRunner::class)
class PaywallReaderTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    @Test
    fun enoughCoinsUnlockTheChapterTooFewKeepItLockedAndOfferRecharge() {
        // The guest login of the start (StartPathTest runs the start's screens).
        runBlocking { UserRepository.getInstance().autoLogin(true) }
        val app = ApplicationProvider.getApplicationContext<Application>()
        val reader = Robolectric.buildActivity(ReadBookActivity::class.java,
            ReadBookActivity.createIntent(app, ReadIntentionData("b1", "The Glass Dragon", 1))).setup().get()
        val loader = { reader.findViewById<PageView>(R.id.readPageView).pageLoader }
        val hint = { loader()?.currentPage?.payHintLine?.payHintView }

        StartDriver.waitFor("the pay hint of chapter 1002") { hint() != null }
        assertTrue(hint() is ReadPagePayHintView)
        hint()!!.findViewById<View>(R.id.payBtn).performClick()
        StartDriver.waitFor("chapter 1002's text") {
            loader()?.currentPage?.let { it.payHintLine == null && it.getTxtLines().isNotEmpty() } == true
        }

        reader.book!!.currentChapterIndex = 2
        loader()!!.setPagePosition(2, 0)
        StartDriver.waitFor("the pay hint of chapter 1003") { hint() != null }
        // 10 coins left: the hint offers recharge instead.
        hint()!!.findViewById<View>(R.id.payBtn).performClick()
        StartDriver.waitFor("the recharge dialog") { reader.supportFragmentManager.findFragmentByTag("readPageRecharge") != null }
        assertTrue(hint() != null)
    }
}
