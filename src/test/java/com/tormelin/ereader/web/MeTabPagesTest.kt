/*
 * Starts the app as a new user against the shared stub server, then taps rows of the me tab and
 * follows each activity that opens. Robolectric's WebView draws nothing, so a web page is checked
 * either by the URL it loaded or by fetching that URL's body. The chat test clears the
 * customer-service database first, sends one message, then reopens the message list from the me
 * tab. Every test goes through StartDriver: it runs the start path, gets launched activities and
 * polls with waitFor.
 */
package com.tormelin.ereader.web

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.tormelin.app.ereader.R
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceMsgDaoImpl
import com.tormelin.component.customservice.view.ConversationActivity
import com.tormelin.component.customservice.view.MessageListActivity
import com.tormelin.component.webviewcache.CDJsInterface
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.PoliciesActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The me tab's web pages and customer service, tried from the app's start as a new user. */
@RunWith(RobolectricTestRunner::class)
class MeTabPagesTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Read only for what its getter does before any test runs; the value is discarded.
            StartDriver.server
        }
    }

    private fun webView(activity: Activity): CDWebView {
        // Depth-first and in child order, it returns the first CDWebView found under a view,
        // descending only into ViewGroups.
        fun find(v: View): CDWebView? = v as? CDWebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The !! fails the test when the activity holds no CDWebView.
        return find(activity.window.decorView)!!
    }

    @Test
    fun helpAndPolicyPagesOpenGoBackAndTheHelpPageOpensABook() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        main.findViewById<View>(R.id.helpCenterContainer).performClick()
        val help = StartDriver.launchNext(CDWebViewActivity::class.java)
        // Only the start of the last path segment is checked, so the server's base URL does not
        // matter.
        assertTrue(shadowOf(webView(help) as WebView).lastLoadedUrl.substringAfterLast('/').startsWith("help"))
        // The page's link posts readBook to the bridge (its JS does not run here): the reader opens the book.
        val bridge = shadowOf(webView(help) as WebView).getJavascriptInterface(CDWebView.JS_INTERFACE_NAME) as CDJsInterface
        // The message a page link would post, sent straight to the bridge object the web view
        // registered under its interface name.
        bridge.postMessage("""{"action":"readBook","params":{"bookId":"b1"}}""")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        var opened: android.content.Intent? = null
        // Polls until Robolectric records an activity started from the application context, and
        // keeps that intent.
        StartDriver.waitFor("the reader started") { shadowOf(app).nextStartedActivity?.also { opened = it } != null }
        assertEquals(ReadBookActivity::class.java.name, opened!!.component?.className)
        // The book id arrives inside a serializable ReadIntentionData extra named readIntention.
        assertEquals("b1", (opened!!.getSerializableExtra("readIntention") as ReadIntentionData).bookId)
        help.findViewById<View>(R.id.backBtn).performClick()
        assertTrue(help.isFinishing)

        main.findViewById<View>(R.id.settingsContainer).performClick()
        StartDriver.launchNext(SettingsActivity::class.java).findViewById<View>(R.id.policiesContainer).performClick()
        val policies = StartDriver.launchNext(PoliciesActivity::class.java)
        policies.findViewById<View>(R.id.privacyPolicyContainer).performClick()
        val privacy = StartDriver.launchNext(CDWebViewActivity::class.java)
        assertTrue(shadowOf(webView(privacy) as WebView).lastLoadedUrl.substringAfterLast('/').startsWith("privacy"))
        policies.findViewById<View>(R.id.autoRenewalAgreementContainer).performClick()
        // The body fetched from the server is checked for the page's heading.
        assertTrue(page(StartDriver.launchNext(CDWebViewActivity::class.java)).contains("<h1>Auto-renewal agreement</h1>"))
    }

    /** The page a web view loaded, as the server sent it (Robolectric's WebView draws none). */
    private fun page(activity: Activity) = java.net.URL(shadowOf(webView(activity) as WebView).lastLoadedUrl).readText()

    @Test
    fun theCardsAndInvitePagesShowWhatTheServerKeepsForTheUser() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // Taps a me-tab row and returns the page body that the web activity it opens has loaded.
        fun open(row: Int): String {
            main.findViewById<View>(row).performClick()
            return page(StartDriver.launchNext(CDWebViewActivity::class.java))
        }
        val cards = open(R.id.myCardBagContainer)
        assertTrue(cards, cards.contains("<li>US$0.50 off - On coin packs from US$4.99</li>") && cards.contains("Gift coins: "))
        // The expected code is the user id in base 36; for example, 1000 = 27 × 36 + 28 gives
        // "rs".
        val code = java.lang.Long.toString(UserManager.getUser()!!.userId, 36)
        // Waits until the invite row is visible before clicking it.
        StartDriver.waitFor("the invite rows") { main.findViewById<View>(R.id.inviteFriendContainer).visibility == View.VISIBLE }
        assertTrue(open(R.id.inviteFriendContainer).contains("<b id=\"code\">$code</b>"))
        assertTrue(open(R.id.inviteCodeContainer).contains("<h1>Invitation code</h1><p>Your invitation code: <b id=\"code\">$code</b>"))
    }

    @Test
    fun customServiceFromTheMeTabSendsAMessageThatTheListShows() {
        // The chat's database outlives the tests of this JVM.
        runBlocking(Dispatchers.IO) { (CDCustomService.dbDao as CustomServiceMsgDaoImpl).database.clearAllTables() }
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        main.findViewById<View>(R.id.contactServiceContainer).performClick()
        val list = StartDriver.launchNext(MessageListActivity::class.java)
        list.findViewById<View>(com.tormelin.component.customservice.R.id.toolbarCustomServiceBtn).performClick()
        val chat = StartDriver.launchNext(ConversationActivity::class.java)
        chat.inputView.setText("hello")
        chat.sendView.performClick()
        // The message is added to the adapter first; its sendSuccess flag turns true in a later
        // step, so the two waits come in this order.
        StartDriver.waitFor("the message shown") { chat.messageAdapter.messages.size == 1 }
        StartDriver.waitFor("the message sent") { chat.messageAdapter.messages[0].sendSuccess }
        // Opened again from the me tab, the message list shows the conversation.
        main.findViewById<View>(R.id.contactServiceContainer).performClick()
        val rows = StartDriver.launchNext(MessageListActivity::class.java)
            .findViewById<RecyclerView>(com.tormelin.component.customservice.R.id.recyclerView)
        // The single conversation shows as one row.
        StartDriver.waitFor("the list row") { rows.childCount == 1 }
    }
}
