/*
 * Exercises UserRepository's binding and profile calls against StartServer's server over
 * CDHttpRequest with the app's header interceptor. Before every test, setUp prepares the app's
 * singletons, configures the client once per JVM through a lazy value, and logs a user in.
 * Verification codes are read back from the server's account record, keyed by user id and target,
 * and sent to the repository first altered and then unchanged. A final check runs an EditText with
 * TextLengthFilter outside any activity.
 */
package com.tormelin.ereader.account

import android.app.Application
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.http.CDHttpHeaderInterceptor
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.start.StartServer
import com.tormelin.ereader.widget.TextLengthFilter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The account calls of UserRepository against the stand-in server, and the nickname field's limit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountServerTest {
    companion object {
        /**
         * A getter, so every use reads StartServer.server anew.
         */
        val server get() = StartServer.server
        /**
         * Lazy, so init and addInterceptor run only once however many tests touch client, rather
         * than adding the interceptor again for every test.
         */
        private val client by lazy {
            CDHttpRequest.init(server.baseUrl(), false)
            CDHttpRequest.addInterceptor(CDHttpHeaderInterceptor())
        }
    }

    private val repo get() = UserRepository.getInstance()

    @Before
    fun setUp() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CDApplication.appContext = app
        CDConfigs.init(app)
        UserManager.init()
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConfigs.APP_KEY))
        // Reading client forces its lazy initialisation.
        client
        // Logs in before each test so that UserManager.getUser() is non-null when sentCode builds
        // its key.
        repo.autoLogin(true)
    }

    /**
     * The server stores sent codes under userId/target; the !! fails the test if no code was sent
     * for that pair.
     */
    private fun sentCode(target: String) = server.account.sentCodes["${UserManager.getUser()!!.userId}/$target"]!!

    @Test
    fun phoneAndEmailBindOnlyWithTheCodeSent() = runBlocking {
        assertTrue(repo.getBindPhoneVerificationCode("5550100") is RequestResult.Success)
        val phoneCode = sentCode("5550100")
        // An x in front gives a code that cannot match, which must be refused before the real code
        // is accepted.
        assertTrue(repo.bindPhone("x$phoneCode") is RequestResult.Error)
        assertTrue(repo.bindPhone(phoneCode) is RequestResult.Success)

        assertTrue(repo.sendEmailVerifyCode("me@example.com") is RequestResult.Success)
        val emailCode = sentCode("me@example.com")
        assertTrue(repo.verifyEmailCode("me@example.com", "x$emailCode") is RequestResult.Error)
        // The correct email code must report that the rewards can be claimed.
        assertEquals(true, (repo.verifyEmailCode("me@example.com", emailCode) as RequestResult.Success).value?.canGetRewards)
        // the gift comes once
        assertTrue(repo.getBindEmailGift() is RequestResult.Success)
        assertTrue(repo.getBindEmailGift() is RequestResult.Error)

        // Logging in again refreshes UserManager's user, so the bound phone and email are read as
        // the server now holds them.
        repo.autoLogin()
        val user = UserManager.getUser()!!
        assertEquals("5550100", user.phone)
        assertEquals("me@example.com", user.email)
        assertTrue(user.isEmailBound)
    }

    @Test
    fun nicknameIsRefusedWhenEmptyOrTooLong() = runBlocking {
        // A blank name and an 11-character one are both refused, while a 6-character name is
        // accepted and stored on the user.
        assertTrue(repo.updateUserInfo(hashMapOf("nkname" to " ")) is RequestResult.Error)
        assertTrue(repo.updateUserInfo(hashMapOf("nkname" to "abcdefghijk")) is RequestResult.Error)
        assertTrue(repo.updateUserInfo(hashMapOf("nkname" to "Reader")) is RequestResult.Success)
        assertEquals("Reader", UserManager.getUser()!!.nickname)

        // ModifyNicknameActivity's field: typing past 10 keeps 10 and tells the user
        var told = false
        val field = EditText(ApplicationProvider.getApplicationContext())
        field.filters = arrayOf(TextLengthFilter(10, object : TextLengthFilter.TextLengthListener {
            override fun onLengthExceeded() { told = true }
        }))
        // Twelve characters typed into a field limited to 10 keep the first 10 and fire
        // onLengthExceeded.
        field.setText("abcdefghijkl")
        assertEquals("abcdefghij", field.text.toString())
        assertTrue(told)
    }
}
