/*
 * Checks comment rules through CommentRepository alone, with no screens: likes and reports on a
 * StubServer, plus emoji names. Before every test, setUp points the app context, configs, user
 * manager, components and HTTP client at the server's base URL, adding the header interceptor.
 * Each test then calls the repository inside runBlocking and unwraps results with value().
 */
package com.tormelin.ereader.comments

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.emoji.EmojiManager
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.http.CDHttpHeaderInterceptor
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules under the comments, through the app's repository against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentsTest {
    companion object {
        /**
         * Created on first access and shared by every test in the class. The server is given the
         * app key through a lambda.
         */
        val server by lazy { StubServer { CDConfigs.APP_KEY } }
    }

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CDApplication.appContext = app
        CDConfigs.init(app)
        UserManager.init()
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConfigs.APP_KEY))
        CDHttpRequest.init(server.baseUrl(), false)
        CDHttpRequest.addInterceptor(CDHttpHeaderInterceptor())
    }

    /**
     * Unwraps a result: the cast throws ClassCastException for any result other than Success, and
     * !! throws when the value is null.
     */
    private fun <T> RequestResult<T>.value() = (this as RequestResult.Success).value!!

    @Test
    fun aLikeCountsOncePerUserAndAReportedCommentIsNoLongerListed() = runBlocking {
        val repository = CommentRepository()
        assertTrue(repository.commitBookComment("b1", "Loved it", 5f) is RequestResult.Success)
        // single() throws unless book b1 has exactly one comment, so the list must hold only this
        // one.
        val comment = repository.getCommentList("b1", 0).value().commentList.single()
        repository.supportComment(comment.commentId, true)
        // The same user likes twice, and the count must stay at 1.
        repository.supportComment(comment.commentId, true)
        assertEquals(1, repository.getCommentList("b1", 0).value().commentList.single().supportCount)

        // value() is called so that a failed report fails the test.
        repository.reportComment(comment.commentId).value()
        assertTrue(repository.getCommentList("b1", 0).value().commentList.isEmpty())
    }

    @Test
    fun theEmojiBoardNamesEachLanguageApart() {
        val manager = EmojiManager.getInstance(ApplicationProvider.getApplicationContext())
        assertNotEquals(manager.getEmojiName(0, EmojiManager.LANG_ZH), manager.getEmojiName(0, EmojiManager.LANG_EN))
    }
}
