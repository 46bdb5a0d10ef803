/*
 * Drives GoogleUMPManager's consent gate with a real activity through three gatherConsent calls,
 * checking both the callback's first argument and the manager's shared adsAllowed flag. The app
 * context, configs, user manager and component are set up first, because the gate decides by the
 * user that UserManager currently holds. The manager's static fields are reset before the first
 * call because they are shared across tests in the JVM. A LiveEventBus counter on
 * "googleUMPChanged" checks that each of the first two decisions is posted, whether it allows ads
 * or not.
 */
package com.tormelin.ereader.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.start.StartDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Ads are requested only with consent: a user the server marks hasUmp waits for it, any other is allowed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentGateTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    @Test
    fun umpUserWaitsForConsentOthersAreAllowed() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CDApplication.appContext = app
        CDConfigs.init(app)
        UserManager.init()
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConfigs.APP_KEY))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The object outlives earlier tests in this JVM (the start path asks for consent): start unasked.
        GoogleUMPManager.consentInformation = null
        GoogleUMPManager.consentRequested = false
        GoogleUMPManager.adsAllowed = false
        var changes = 0
        // observeForever needs no lifecycle owner; the count is checked only after the first two
        // gatherConsent calls.
        LiveEventBus.get<Any>("googleUMPChanged").observeForever { changes++ }
        val granted = arrayListOf<Boolean>()

        UserManager.setUser(User(hasUmp = false))
        GoogleUMPManager.gatherConsent(activity) { ok, _ -> granted.add(ok) }
        assertTrue(GoogleUMPManager.adsAllowed)

        UserManager.setUser(User(hasUmp = true))
        GoogleUMPManager.gatherConsent(activity) { ok, _ -> granted.add(ok) }
        assertFalse(GoogleUMPManager.adsAllowed)
        // Both answers are already recorded without idling the main looper: allowed for the
        // non-UMP user, refused while the UMP user's consent information is still unrequested.
        assertEquals(listOf(true, false), granted)
        // One change per call, so a refusal is posted just like an approval.
        assertEquals(2, changes)

        // Once the consent information has come back, the UMP user may be shown ads too.
        GoogleUMPManager.requestConsentUpdate(activity)
        // Running the main looper's queued work lets the consent update finish, so the next
        // gatherConsent sees consent information present and allows ads.
        shadowOf(Looper.getMainLooper()).idle()
        GoogleUMPManager.gatherConsent(activity) { ok, _ -> granted.add(ok) }
        assertEquals(listOf(true, false, true), granted)
        assertTrue(GoogleUMPManager.adsAllowed)
    }
}
