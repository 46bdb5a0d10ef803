/*
 * Starts the full app from its launcher through StartDriver and follows several features end to
 * end. Customer service: a stored agent reply plus a push show an unread tip on the last bottom
 * tab, reading the chat clears it, and the reply's link and the Help button open their screens. A
 * web page's report reaches Firebase Analytics, an AppsFlyer report runs, a server language pack
 * replaces a string on the main screen, and the scheduled daily reminder opens the recharge shop.
 * The class setup points the app at StartDriver's server and seeds the pack before any test starts
 * the app, and the teardown undoes both.
 */
package com.tormelin.ereader.services

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import com.tormelin.app.ereader.R
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.db.CustomServiceMsgDaoImpl
import com.tormelin.component.customservice.model.PullMsgContent
import com.tormelin.component.customservice.view.ChatViewModel
import com.tormelin.component.customservice.view.ConversationActivity
import com.tormelin.component.customservice.view.MessageListActivity
import com.tormelin.component.languageresource.CDLanguageResourceManager
import com.tormelin.component.webviewcache.CDJsInterface
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.pay.RechargeShopActivity
import com.tormelin.ereader.push.firebase.CDFirebaseMessagingService
import com.tormelin.ereader.receiver.LocalPushReceiver
import com.tormelin.ereader.report.appsflyer.ReportAppsflyerService
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.report.firebase.ReportFirebaseService
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader.ui.widget.BottomTabItemView
import com.tormelin.ereader.web.CDWebViewActivity
import dev.b3nedikt.restring.Restring
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * From the app's start: customer service reaches the app (an agent's link, Help, the unread count on the me tab),
 * a page's Firebase report reaches Firebase, the language pack is applied at start, and the daily reminder without
 * a link of its own opens the server config's default action.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServicesFromStartTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        // This is a getter, so it reads the current language id each time rather than once when
        // the class loads.
        private val langId get() = CDLanguageBizManager.currentLangId
        // Holds the base URL property as it was before this class, or null if none was set.
        private var otherServer: String? = null

        /** The server has a pack for the app's language before the app starts (this sandbox's server; the others find theirs again afterwards). */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Saves the previous value first so the teardown can put it back.
            otherServer = System.getProperty("ereader.serverBaseUrl")
            // Must happen before any test starts the app, so the app reads this server's address.
            System.setProperty("ereader.serverBaseUrl", StartDriver.server.baseUrl())
            // The lock is on the server object because its request threads read the packs; the
            // pack maps "account_settings" to "Einstellungen".
            synchronized(StartDriver.server) { StartDriver.server.services.langPacks[langId] = mapOf("account_settings" to "Einstellungen") }
        }

        @JvmStatic
        @AfterClass
        fun dropThePack() {
            // Restores the previous value only when there was one; otherwise the property keeps
            // this server's address.
            otherServer?.let { System.setProperty("ereader.serverBaseUrl", it) }
            // Removes the pack and clears the locale's cached strings, so later classes don't show
            // "Einstellungen".
            synchronized(StartDriver.server) { StartDriver.server.services.langPacks.remove(langId) }
            // Clears the cached strings for the locale currently in use.
            CDLanguageResourceManager.clearLocaleStrings(Restring.getLocale())
        }
    }

    /**
     * ViewModelProvider(this) returns the activity's existing model, so this is true once my-info
     * has been loaded into it.
     */
    private fun MainActivity.viewModelMyInfoLoaded() =
        androidx.lifecycle.ViewModelProvider(this)[com.tormelin.ereader.viewmodel.MainActivityViewModel::class.java].getMyInfoLiveData().value != null

    /**
     * Treats the last child of the bottom tab bar as the me tab and returns its tip view.
     */
    private fun meTabTip(main: MainActivity) =
        main.findViewById<ViewGroup>(R.id.bottomTabLayout).let { (it.getChildAt(it.childCount - 1) as BottomTabItemView).tipView }

    @Test
    fun anAgentsReplyMarksTheMeTabAndItsLinkAndHelpOpen() {
        // Blocks on the IO dispatcher until the database is empty, so the test starts with no
        // stored messages and no unread count.
        runBlocking(Dispatchers.IO) { (CDCustomService.dbDao as CustomServiceMsgDaoImpl).database.clearAllTables() }
        // A user who has tapped invite already: no other tip on the me tab.
        AppPreferencesHelper.getAccountPrefs().putBoolean("hasClickInviteFriend", true)
        // The finally block restores the flag to false even if the start path throws, so other
        // tests see the default.
        val main = try { StartDriver.runStartPath(R.id.womanBtn) { _, _ -> } } finally { AppPreferencesHelper.getAccountPrefs().putBoolean("hasClickInviteFriend", false) }
        // The tip is checked only after the user info has loaded, so the assertion below tests a
        // screen that has been updated.
        StartDriver.waitFor("the user's info") { main.viewModelMyInfoLoaded() }
        // With no messages and invite already tapped, the me tab's tip should be hidden.
        assertEquals(View.INVISIBLE, meTabTip(main).visibility)
        // An agent's reply arrives and its push tells the app to fetch messages.
        val me = CDComponent.getInstance().userId
        // The reply comes from the agent's thread, is addressed to the current user id, and is
        // stamped now; its link points at book "b1".
        CDCustomService.dbDao.insert(CustomServiceDbMsg().apply {
            threadId = "37535164"; uid = "37535164"; toUid = me; timestampInMillis = System.currentTimeMillis()
            msg = PullMsgContent(content = "Here is your book", msgType = ChatViewModel.TYPE_TEXT, linkUrl = "ndaction:tobookdetail(bookid=b1)")
        })
        // The push carries only a message id and the "ndaction:readmsg()" act.
        Robolectric.buildService(CDFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("app@push").setData(mapOf("msgid" to "cs1", "act" to "ndaction:readmsg()")).build()
        )
        // The tip showing means the unread count reached the main screen.
        StartDriver.waitFor("the me tab's tip") { meTabTip(main).visibility == View.VISIBLE }
        StartDriver.screenshot(main.window.decorView, "services-unread-tip")

        // Each click is expected to start exactly the activity named next; launchNext fails if the
        // app started a different class.
        main.findViewById<View>(R.id.contactServiceContainer).performClick()
        val list = StartDriver.launchNext(MessageListActivity::class.java)
        list.findViewById<View>(com.tormelin.component.customservice.R.id.toolbarCustomServiceBtn).performClick()
        val chat = StartDriver.launchNext(ConversationActivity::class.java)
        val rows = chat.findViewById<RecyclerView>(com.tormelin.component.customservice.R.id.conversationListView)
        // The text is searched for in the visible views of the conversation list.
        StartDriver.waitFor("the reply shown") { StartDriver.texts(rows).contains("Here is your book") }
        StartDriver.screenshot(chat.window.decorView, "services-chat-link")
        // Reading the chat clears the count on the me tab.
        StartDriver.waitFor("the tip cleared") { meTabTip(main).visibility == View.INVISIBLE }
        // The last row is taken as the newest message, the inserted reply; tapping it follows its
        // link.
        rows.getChildAt(rows.childCount - 1).findViewById<View>(com.tormelin.component.customservice.R.id.convMsgContainerView).performClick()
        val detail = StartDriver.launchNext(BookDetailActivity::class.java)
        // single() fails unless exactly one BookDetailBannerItem is in the "books" extra; its id
        // must be the "b1" from the link.
        assertEquals("b1", (detail.intent.getSerializableExtra("books") as List<*>).filterIsInstance<BookDetailBannerItem>().single().bookId)
        // Help opens the help centre page.
        Robolectric.buildActivity(ConversationActivity::class.java).setup().get()
            .findViewById<View>(com.tormelin.component.customservice.R.id.toolbarHelpBtn).performClick()
        val help = StartDriver.launchNext(CDWebViewActivity::class.java)
        // The URL extra must end with "/help"; !! fails if the extra is missing.
        assertTrue(help.intent.getStringExtra("url")!!.endsWith("/help"))
    }

    @Test
    fun aPagesFirebaseReportReachesFirebase() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // The report manager must hold the real Firebase service, not some other implementation.
        assertTrue(ReportManager.firebaseService is ReportFirebaseService)
        main.findViewById<View>(R.id.helpCenterContainer).performClick()
        val help = StartDriver.launchNext(CDWebViewActivity::class.java)
        // Depth-first search of the view tree that returns the first CDWebView it finds, or null.
        fun find(v: View): CDWebView? = v as? CDWebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Reads the bridge object that the page registered under its interface name, as page
        // script would call it.
        val bridge = shadowOf(find(help.window.decorView) as WebView).getJavascriptInterface(CDWebView.JS_INTERFACE_NAME) as CDJsInterface
        val analytics = FirebaseAnalytics.getInstance(CDApplication.appContext)
        // Records the count first, so only events logged after the call below count.
        val before = analytics.loggedEventNames().size
        // The JSON names the action and gives the event name and parameters that should reach
        // Analytics.
        bridge.postMessage("""{"action":"firebaseDataReport","params":{"eventName":"ViewHelp","eventParams":{"topic":"coins"}}}""")
        StartDriver.waitFor("the event logged") { analytics.loggedEventNames().size > before }
        assertEquals("ViewHelp", analytics.loggedEventNames().last())
        // The parameters are read at the index of the last event, which must be the one just
        // logged.
        assertEquals("coins", analytics.loggedParams(analytics.loggedEventNames().size - 1).getString("topic"))
    }

    @Test
    fun appsFlyerReportsRunFromTheStart() {
        StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // The only check is the service type; the report below passes as long as it doesn't throw.
        assertTrue(ReportManager.appsflyerService is ReportAppsflyerService)
        ReportManager.appsflyerService!!.reportAddToCart("b1", "0.99")
    }

    @Test
    fun theLanguagePackIsAppliedAtStart() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // "Einstellungen" is the pack's value seeded in startServer; seeing it anywhere on the
        // main screen means the pack was applied.
        StartDriver.waitFor("the pack's string on the me tab") { StartDriver.texts(main.window.decorView).contains("Einstellungen") }
        StartDriver.screenshot(main.findViewById<View>(R.id.settingsContainer), "services-langpack")
    }

    @Test
    fun aReminderWithoutItsOwnLinkOpensTheDefaultAction() {
        StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        // Robolectric's shadow of the alarm manager lists the alarms the app has scheduled.
        val alarms = shadowOf(CDApplication.appContext.getSystemService(AlarmManager::class.java))
        // The reminder is scheduled at some point after start, so the test waits for it rather
        // than checking at once.
        StartDriver.waitFor("the reminder scheduled") { alarms.scheduledAlarms.isNotEmpty() }
        // The alarm goes off.
        LocalPushReceiver().onReceive(CDApplication.appContext, shadowOf(alarms.scheduledAlarms[0].operation).savedIntent)
        val nm = shadowOf(CDApplication.appContext.getSystemService(NotificationManager::class.java))
        // last() fails if no notification has this title; the newest one with it is taken.
        val shown = nm.allNotifications.last { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Check in today" }
        val opens: Intent = shadowOf(shown.contentIntent).savedIntent
        // The notification's intent carries the default action from the server config, since the
        // reminder has no link of its own.
        assertEquals("ndaction:recharge()", opens.getStringExtra("act"))
        // Opening the notification is played as a splash launch with that intent; the app should
        // then start main and then the shop, in that order.
        Robolectric.buildActivity(SplashActivity::class.java, opens).setup()
        StartDriver.launchNext(MainActivity::class.java)
        val shop = StartDriver.launchNext(RechargeShopActivity::class.java)
        StartDriver.screenshot(shop.window.decorView, "services-reminder-opens")
    }
}
