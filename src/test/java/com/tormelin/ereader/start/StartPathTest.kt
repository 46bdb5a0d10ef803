package com.tormelin.ereader.start

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.business.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartPathTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    @Test
    fun firstRunGoesThroughConsentGuestLoginAndGenderToMainAndSwitchesTabs() {
        val main = StartDriver.runStartPath(R.id.womanBtn) { _, _ -> }
        assertTrue(SettingsPreferencesHelper.isAgreedPrivacy())
        // The guest account the server made is the app's user; the gender went to the server.
        val user = UserManager.getUser()!!
        assertEquals(listOf(user.userId), StartDriver.server.userIds())
        assertTrue(UserManager.userSession.isNotBlank())
        assertEquals(2, user.sex)
        assertEquals(2, SettingsPreferencesHelper.getChosenGender())
        // The last tab clicked is the one shown.
        assertTrue(!main.supportFragmentManager.findFragmentByTag("tab3")!!.isHidden)
        assertTrue(main.supportFragmentManager.findFragmentByTag("tab1")!!.isHidden)
        assertTrue(!main.isBookstoreTabSelected() && !main.isBookshelfTabSelected())
    }
}
