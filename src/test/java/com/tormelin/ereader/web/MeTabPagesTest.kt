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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The me tab's web pages and customer service, tried from the app's start as a new user. */
@RunWith(RobolectricTestRunner::class)
class MeTabPagesTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    private fun webView(activity: Activity): CDWebView {
        fun find(v: View): CDWebView? = v as? CDWebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)!!
    }

    @Test
    fun helpAndPolicyPagesOpenGoBackAndTheHelpPageOpensABook() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        main.findViewById<View>(R.id.helpCenterContainer).performClick()
        val help = StartDriver.launchNext(CDWebViewActivity::class.java)
        assertTrue(shadowOf(webView(help) as WebView).lastLoadedUrl.substringAfterLast('/').startsWith("help"))
        // The page's link posts readBook to the bridge (its JS does not run here): the reader opens the book.
        val bridge = shadowOf(webView(help) as WebView).getJavascriptInterface(CDWebView.JS_INTERFACE_NAME) as CDJsInterface
        bridge.postMessage("""{"action":"readBook","params":{"bookId":"b1"}}""")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        var opened: android.content.Intent? = null
        StartDriver.waitFor("the reader started") { shadowOf(app).nextStartedActivity?.also { opened = it } != null }
        assertEquals(ReadBookActivity::class.java.name, opened!!.component?.className)
        assertEquals("b1", (opened!!.getSerializableExtra("readIntention") as ReadIntentionData).bookId)
        help.findViewById<View>(R.id.backBtn).performClick()
        assertTrue(help.isFinishing)

        main.findViewById<View>(R.id.settingsContainer).performClick()
        StartDriver.launchNext(SettingsActivity::class.java).findViewById<View>(R.id.policiesContainer).performClick()
        StartDriver.launchNext(PoliciesActivity::class.java).findViewById<View>(R.id.privacyPolicyContainer).performClick()
        val privacy = StartDriver.launchNext(CDWebViewActivity::class.java)
        assertTrue(shadowOf(webView(privacy) as WebView).lastLoadedUrl.substringAfterLast('/').startsWith("privacy"))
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
        StartDriver.waitFor("the message shown") { chat.messageAdapter.messages.size == 1 }
        StartDriver.waitFor("the message sent") { chat.messageAdapter.messages[0].sendSuccess }
        // Opened again from the me tab, the message list shows the conversation.
        main.findViewById<View>(R.id.contactServiceContainer).performClick()
        val rows = StartDriver.launchNext(MessageListActivity::class.java)
            .findViewById<RecyclerView>(com.tormelin.component.customservice.R.id.recyclerView)
        StartDriver.waitFor("the list row") { rows.childCount == 1 }
    }
}
