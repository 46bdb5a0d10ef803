/*
 * Checks the conversation list from start to end under Robolectric. It sets the current user to
 * 42, empties the message database and stores one message each way between that user and one other
 * uid, then opens the list through the service's own entry point. The single row must show the
 * other party's nickname, the newer text and the unread mark. Tapping its content starts the
 * conversation for that uid, and tapping delete empties both the list and the thread's stored
 * messages. Loading happens off the main thread, so every check polls through waitFor.
 */
package com.tormelin.component.customservice.view

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceMsgDaoImpl
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.PullMsgContent
import com.tormelin.ereader.start.StartDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageListActivityTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    /**
     * Makes up to 300 tries, about 10 ms apart, and runs the main looper's pending tasks before
     * each check so posted results reach the views. On timeout it returns without error, and the
     * assertions that follow are what fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    /**
     * Builds a stored text message. The thread id is always the uid that is not 42, so both
     * messages below fall into one thread. The own-message flag and both nicknames follow from
     * whether 42 sent it.
     */
    private fun msg(from: String, to: String, time: Long, text: String) = CustomServiceDbMsg().apply {
        uid = from
        toUid = to
        threadId = if (from == "42") to else from
        nickname = if (from == "42") "Me" else "Annie"
        toNickname = if (from == "42") "Annie" else "Me"
        beMyMsgType = from == "42"
        timestampInMillis = time
        msg = PullMsgContent(content = text, msgType = ChatViewModel.TYPE_TEXT)
    }

    @Test
    fun eachConversationShowsItsLatestMessageOpensAndDeletes() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // User 42 here is the side that msg treats as the current user.
        CDComponent.init(app, CDComponentConfigs().setUserId("42").setUserNickname("Me"))
        // Blocks the test until the tables are cleared and both rows are in, so rows left by other
        // tests cannot add conversations.
        runBlocking(Dispatchers.IO) {
            (CDCustomService.dbDao as CustomServiceMsgDaoImpl).database.clearAllTables()
            CDCustomService.dbDao.insert(msg("42", "37535164", 1000, "hello"))
            // The reply is 1000 ms newer than the greeting, so it is the text the row must show as
            // latest.
            CDCustomService.dbDao.insert(msg("37535164", "42", 2000, "how can I help"))
        }
        // The entry point only starts an activity on the application. The intent is taken from the
        // shadow and the activity is built from it, so its extras reach the screen.
        CDCustomService.showConversationView(app)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(MessageListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as ConversationListAdapter
        // One adapter item means both messages were grouped into one conversation. The childCount
        // check also waits until the row is laid out.
        waitFor { adapter.messageList.size == 1 && list.childCount == 1 }

        val row = list.getChildAt(0)
        assertEquals("Annie", row.findViewById<android.widget.TextView>(R.id.nameView).text.toString())
        assertEquals("how can I help", row.findViewById<android.widget.TextView>(R.id.latestMsgView).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.unreadIconView).visibility)

        row.findViewById<View>(R.id.contentGroupView).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, opened.component?.className)
        // The conversation is opened for the other party's uid, passed as the "uid" extra.
        assertEquals("37535164", opened.getStringExtra("uid"))

        row.findViewById<View>(R.id.deleteView).performClick()
        // Deletion is asynchronous, so the test waits until the adapter's list is empty.
        waitFor { adapter.messageList.isEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
        // Loading up to 10 messages of the thread returns none, which shows delete removed the
        // stored thread and not just the row.
        assertEquals(0, runBlocking(Dispatchers.IO) { CDCustomService.dbDao.loadMessages("37535164", 10).size })
    }
}
