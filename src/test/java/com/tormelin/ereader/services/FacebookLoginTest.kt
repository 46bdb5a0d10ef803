package com.tormelin.ereader.services

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.tormelin.app.ereader.R
import com.tormelin.component.webviewcache.CDJsInterface
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader.start.StartDriver
import com.tormelin.ereader.web.CDWebViewActivity
import org.json.JSONObject
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast

/** A page asks for Facebook sign-in; no Facebook app answers here: it comes back cancelled and the app says so. */
@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    private fun find(view: View): CDWebView? = when (view) {
        is CDWebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun cancelledSignInShowsTheAppsMessage() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        CDWebViewActivity.startFromContext(main, StartDriver.server.baseUrl() + "help")
        val page = StartDriver.launchNext(CDWebViewActivity::class.java)
        val bridge = shadowOf(find(page.window.decorView)!!).getJavascriptInterface(CDWebView.JS_INTERFACE_NAME) as CDJsInterface
        bridge.postMessage(JSONObject().put("action", "facebookAuthorize").put("params", JSONObject().put("jsfunctionname", "onFacebook")).toString())
        var started: ShadowActivity.IntentForResult? = null
        StartDriver.waitFor("Facebook's sign-in screen") {
            started = shadowOf(page).nextStartedActivityForResult
            started?.intent?.component?.className?.startsWith("com.facebook.") == true
        }
        shadowOf(page).receiveResult(started!!.intent, Activity.RESULT_CANCELED, null)
        StartDriver.waitFor("the app's message") {
            ShadowToast.getTextOfLatestToast() == page.getString(R.string.services_facebook_login_failed)
        }
    }
}
