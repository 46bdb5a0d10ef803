/*
 * Brings up the app's HTTP stack against the shared StartServer and tests two things. A guest
 * auto-login creates exactly one server user, and a second login with the stored session reuses
 * it. The header interceptor's signature is tied to the request body, so changing the body after
 * signing makes the server reject the request.
 */
package com.tormelin.ereader.start

import android.app.Application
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
import com.tormelin.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The HTTP client's signed header against the stand-in server, and the guest login it carries. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartRulesTest {
    companion object {
        val server get() = StartServer.server
        /**
         * Lazy, so init and the interceptor happen once per JVM; the companion is shared by both
         * tests.
         */
        private val client by lazy {
            CDHttpRequest.init(server.baseUrl(), false)
            CDHttpRequest.addInterceptor(CDHttpHeaderInterceptor())
        }
    }

    /** What ReaderApplication.onCreate sets up for the HTTP client. */
    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CDApplication.appContext = app
        CDConfigs.init(app)
        UserManager.init()
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConfigs.APP_KEY))
        // Touching client triggers that one-time setup.
        client
    }

    @Test
    fun guestLoginIsStoredAsTheUserAndTheSessionKeepsIt() = runBlocking {
        // The true argument asks for a new login; the server should then hold exactly this user.
        UserRepository.getInstance().autoLogin(true)
        val user = UserManager.getUser()!!
        assertEquals(listOf(user.userId), server.userIds())
        assertTrue(UserManager.userSession.isNotBlank())
        // The stored session signs the app in as the same user: no second guest account.
        UserRepository.getInstance().autoLogin()
        assertEquals(listOf(user.userId), server.userIds())
        val myInfo = UserRepository.getInstance().getMyInfo() as RequestResult.Success
        // The invite link ends with the user id in base 36; for example id 100 gives "code=2s".
        assertTrue(myInfo.value!!.inviteFriendsLink.endsWith("code=" + user.userId.toString(36)))
    }

    @Test
    fun theSignatureCoversTheBody() {
        fun post(changeBodyAfterSigning: Boolean): String {
            val client = OkHttpClient.Builder().addInterceptor(CDHttpHeaderInterceptor()).apply {
                // Added after the header interceptor, so it runs after signing and swaps the body
                // {"x":1} for {"x":2}.
                if (changeBodyAfterSigning) addInterceptor(Interceptor { chain ->
                    chain.proceed(chain.request().newBuilder().post("{\"x\":2}".toRequestBody()).build())
                })
            }.build()
            val request = Request.Builder().url(server.baseUrl() + "c3/v1/config/getConfig")
                .post("{\"x\":1}".toRequestBody()).build()
            // The body is read as text; !! fails if there is no body.
            return client.newCall(request).execute().body!!.string()
        }
        // With the body unchanged, the server answers with its OK status code.
        assertTrue(post(false).contains("\"StatusCode\":${StubServer.OK}"))
        // With the body changed after signing, the server answers with its bad-signature status
        // code.
        assertTrue(post(true).contains("\"StatusCode\":${StubServer.BAD_SIGN}"))
    }
}
