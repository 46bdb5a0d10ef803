/*
 * Sets up the app's globals by hand, in the same order on every test, against a shared StubServer;
 * there is no UI. One test seeds a language pack on the server, runs the language change off the
 * main thread while turning the main looper, and checks that a resource string now resolves to the
 * pack's value. The other test delivers the same install referrer twice and expects the server to
 * record it only once.
 */
package com.tormelin.ereader.services

import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.tormelin.app.ereader.R
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.http.CDHttpHeaderInterceptor
import com.tormelin.ereader.report.base.CDInstallReferrerReceiver
import com.tormelin.stubserver.StubServer
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Language packs and the install referrer, with the stand-in server. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServicesServerTest {
    companion object {
        /**
         * Created on first use and shared by both tests; the lambda gives the server the app key
         * it checks against.
         */
        val server by lazy { StubServer { CDConfigs.APP_KEY } }
        private val header by lazy { CDHttpRequest.addInterceptor(CDHttpHeaderInterceptor()) }
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** What ReaderApplication sets up: language, config, user, component, HTTP client. */
    @Before
    fun setUp() {
        CDApplication.baseContext = app
        CDApplication.appContext = app
        // appContext is first set to the app and then replaced by whatever the language manager's
        // init returns, so later string lookups go through that context.
        CDApplication.appContext = CDLanguageBizManager.init(app)
        CDConfigs.init(app)
        UserManager.init()
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConfigs.APP_KEY).setLangId(CDLanguageBizManager.currentLangId))
        CDHttpRequest.init(server.baseUrl(), false)
        // Touching header triggers the lazy interceptor registration on the first test only.
        header
    }

    @Test
    fun languagePackChangesTheStringsShown() {
        val langId = CDLanguageBizManager.currentLangId
        synchronized(server) { server.services.langPacks[langId] = mapOf("push_notify_common_title" to "Neue Nachricht") }
        // the change ends on the main thread: keep it turning while the pack downloads
        val change = CoroutineScope(Dispatchers.IO).async { CDLanguageBizManager.tryChangeLanguageResource(langId) }
        // Waits at most 500 rounds of about 10 ms each, roughly five seconds, idling the looper
        // each round while the change is still running.
        repeat(500) { if (!change.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        // getCompleted throws if the change is still running, and the change itself must report
        // true.
        assertTrue(change.getCompleted())
        // The string is resolved through the app context set by the change, not through fresh
        // resources.
        val shown = TextView(CDApplication.appContext).apply { setText(R.string.push_notify_common_title) }
        assertEquals("Neue Nachricht", shown.text.toString())
    }

    @Test
    fun installReferrerIsReportedOnce() {
        val referrer = Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads")
        CDInstallReferrerReceiver().onReceive(app, referrer)
        CDInstallReferrerReceiver().onReceive(app, referrer)
        // Waits up to 50 × 100 ms for the first report, then 300 ms more so that a second report
        // would have time to arrive.
        repeat(50) { if (server.services.adChannels.isEmpty()) Thread.sleep(100) }
        Thread.sleep(300)
        // Exactly one entry with the referrer text is expected, even though it was received twice.
        assertEquals(listOf("utm_source=ads"), server.services.adChannels.map { it.get("Referrer").asString })
    }
}
