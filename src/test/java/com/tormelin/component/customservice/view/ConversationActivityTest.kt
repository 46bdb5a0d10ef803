/*
 * Runs ConversationActivity under Robolectric against a StubServer and the custom-service
 * database. The tests check that a text and a picture are stored, shown and sent in order, that an
 * unreadable picture leaves no trace, and that a reply takes only one vote. Setup signs the
 * components in, points CDHttpRequest at the server and clears the database tables. The checks
 * then wait through waitFor, which runs the main looper until the asynchronous database, network
 * and UI work has happened.
 */
package com.tormelin.component.customservice.view

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceMsgDaoImpl
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.http.CDHttpHeaderInterceptor
import com.tormelin.ereader.start.StartDriver
import com.tormelin.stubserver.StubServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.PullMsgContent
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConversationActivityTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    /**
     * Runs up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds in
     * all. A timeout returns silently, so the assertions that follow are what fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    /**
     * Reversed so that the stored rows line up with the adapter's messages in the comparisons
     * below.
     */
    private fun stored() = runBlocking(Dispatchers.IO) { CDCustomService.dbDao.loadMessages("37535164", 10).reversed() }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: StubServer

    @Before
    fun signInAgainstTheStandInServer() {
        CDComponent.init(app, CDComponentConfigs().setUserId("42").setUserNickname("Me").setAppKey("key"))
        CDConfigs.init(app)
        CDApplication.appContext = app
        // The server is given the same app key that CDComponent was initialized with.
        server = StubServer { "key" }
        CDHttpRequest.init(server.baseUrl(), false)
        // The companion field outlives each test instance, so the header interceptor is added only
        // once across the tests.
        if (interceptor == null) interceptor = CDHttpHeaderInterceptor().also { CDHttpRequest.addInterceptor(it) }
        // Each test starts with an empty database, which the counts in the assertions rely on.
        runBlocking(Dispatchers.IO) { (CDCustomService.dbDao as CustomServiceMsgDaoImpl).database.clearAllTables() }
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun textAndPictureAreStoredShownInOrderAndThePictureOpens() {
        val activity = Robolectric.buildActivity(ConversationActivity::class.java).setup().get()

        activity.inputView.setText("hello")
        activity.sendView.performClick()
        // Waiting for the text before picking the picture fixes their order as text, then image.
        waitFor { activity.messageAdapter.messages.size == 1 }
        val picture = File(app.cacheDir, "pick.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        activity.pickImageFromGallery()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Answers the gallery request with the file's URI, as a successful pick would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        waitFor {
            // Both rows must be sent and stamped, and the adapter must show the same content in
            // the same order.
            stored().count { it.sendSuccess && it.timestampStr.isNotEmpty() } == 2 &&
                activity.messageAdapter.messages.map { it.msg.content } == stored().map { it.msg.content }
        }

        val stored = stored()
        assertEquals(listOf(ChatViewModel.TYPE_TEXT, ChatViewModel.TYPE_IMAGE), stored.map { it.msg.msgType })
        assertEquals("hello", stored[0].msg.content)
        // the stand-in server kept both, the picture as picture data
        val kept = (runBlocking { CDCustomService.customServiceRepository.pullMessage(0) } as RequestResult.Success).value!!.msgList
        // On the server, the picture message has empty content and carries the image as a JPEG
        // data URI.
        assertEquals(listOf("hello", ""), kept.map { it.msg.content })
        assertEquals(true, kept[1].msg.picture.startsWith("data:image/jpeg;base64,"))

        // Opening the stored content starts ViewPictureActivity with that content as its
        // pictureUrl extra.
        activity.messageAdapter.pictureOpener.openPicture(stored[1].msg.content)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ViewPictureActivity::class.java.name, opened.component?.className)
        assertEquals(stored[1].msg.content, opened.getStringExtra("pictureUrl"))
    }

    @Test
    fun aPictureThatCannotBeReadIsNeitherStoredNorSent() {
        val activity = Robolectric.buildActivity(ConversationActivity::class.java).setup().get()
        // The file is never written, so the copy cannot read it.
        val gone = Uri.fromFile(File(app.cacheDir, "gone.jpg"))
        // Runs the copy directly and waits for its job instead of going through the gallery
        // result.
        val copy = activity.viewModel.launchOnIO { CopyImageCoroutine(activity, gone, activity.viewModel).copy() }
        waitFor { copy.isCompleted }

        assertEquals(0, stored().size)
        assertEquals(0, activity.messageAdapter.messages.size)
        val kept = (runBlocking { CDCustomService.customServiceRepository.pullMessage(0) } as RequestResult.Success).value!!.msgList
        assertEquals(0, kept.size)
    }

    @Test
    fun aReplyTakesOneVote() {
        // Inserted before the activity starts, so the list loads it from the database as its only
        // row.
        val reply = CustomServiceDbMsg().apply {
            uid = "37535164"; toUid = "42"; threadId = uid; timestampInMillis = 1000
            msg = PullMsgContent(content = "Try this", msgType = 100, replyId = 7)
        }
        runBlocking(Dispatchers.IO) { CDCustomService.dbDao.insert(reply) }
        val activity = Robolectric.buildActivity(ConversationActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.conversationListView)
        waitFor { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.usefulView).performClick()
        // Waits until the useful vote has been saved.
        waitFor { stored().single().voteStatus != 0 }
        // a voted reply takes no other vote
        list.getChildAt(0).findViewById<View>(R.id.uselessView).performClick()
        // There is no change to wait for, so the looper is simply idled for about half a second to
        // let any wrong second vote land.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

        // The status set by the first vote is still there.
        assertEquals(1, stored().single().voteStatus)
    }

    companion object {
        private var interceptor: CDHttpHeaderInterceptor? = null
    }
}
