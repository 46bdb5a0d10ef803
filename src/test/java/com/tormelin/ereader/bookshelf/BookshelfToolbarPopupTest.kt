/*
 * Opens a fresh BookshelfToolbarPopupWindow for each of its three buttons, clicks that button and
 * checks that the popup has closed. Three LiveEventBus observers collect the keys as they are
 * posted. A new popup is built per button because each click dismisses the popup it came from.
 */
package com.tormelin.ereader.bookshelf

import android.app.Activity
import android.app.Application
import android.view.View
import com.tormelin.app.ereader.R
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.bookshelf.BookshelfToolbarPopupWindow
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The toolbar popup's entries each post their own event and close the popup. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookshelfToolbarPopupTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    @Test
    fun entriesPostTheirEventsAndClose() {
        // The popup needs a real activity window to anchor its drop-down to.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val posted = ArrayList<String>()
        listOf("bookshelfToolbarPopupEdit", "bookshelfToolbarPopupReadHistory", "bookshelfToolbarPopupShowCustomService").forEach { key ->
            LiveEventBus.get<Unit>(key).observeForever { posted.add(key) }
        }
        listOf(R.id.bookshelfEditBtn, R.id.readHistoryBtn, R.id.customServiceBtn).forEach { id ->
            val popup = BookshelfToolbarPopupWindow(activity)
            popup.showAsDropDown(activity.window.decorView)
            popup.contentView.findViewById<View>(id).performClick()
            // Anything the click queued on the main looper runs before the popup's state is
            // checked.
            ShadowLooper.idleMainLooper()
            assertFalse(popup.isShowing)
        }
        // The keys arrive in button order and each appears once, so no button posts another's
        // event.
        assertEquals(listOf("bookshelfToolbarPopupEdit", "bookshelfToolbarPopupReadHistory", "bookshelfToolbarPopupShowCustomService"), posted)
    }
}
