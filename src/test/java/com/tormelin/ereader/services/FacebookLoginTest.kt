/*
 * Starts the app's Facebook sign-in from a Robolectric activity, then answers the activity it
 * launched with RESULT_CANCELED. The listener should then report exactly one failure and no
 * success.
 */
package com.tormelin.ereader.services

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.facebook.FacebookSdk
import com.tormelin.ereader.login.facebook.FacebookLoginManager
import com.tormelin.ereader.start.StartDriver
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** No Facebook app answers here: the sign-in comes back cancelled, and the app's listener hears a failure. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FacebookLoginTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    @Test
    fun cancelledSignInReportsFailure() {
        // A FragmentActivity is built and fully set up before the sign-in is asked for.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The SDK is initialised with the app context before authorize runs.
        FacebookSdk.sdkInitialize(activity.applicationContext)
        val results = mutableListOf<String>()
        FacebookLoginManager.authorize(activity, object : FacebookLoginManager.OnFacebookLoginListener {
            override fun onSuccess(fbUserId: String, fbToken: String) { results += "success" }
            override fun onFailure() { results += "failure" }
        })
        // Lets the sign-in flow run far enough to start its activity for a result.
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the intent that the sign-in started, so the result can be routed back to the same
        // request.
        val started = shadowOf(activity).nextStartedActivityForResult
        // Feeds back a cancel with no data, as if the user had left without signing in.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        // The result is handled and reported on the main looper, so it has to run again before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("failure"), results)
    }
}
