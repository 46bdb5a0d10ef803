/*
 * Checks the customer-service message DAO on a Room database built with its migration under
 * Robolectric. Five messages go into two conversations, and the test then checks a newest-first
 * load of one conversation, an update found by timestamp, and the unread count before and after
 * marking read.
 */
package com.tormelin.component.customservice.db

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.tormelin.component.customservice.model.PullMsgContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CustomServiceDbTest {

    /**
     * The thread id is the other party, and only messages from "me" start read, so the three
     * messages from "agent" and "other" are the unread ones.
     */
    private fun msg(from: String, to: String, time: Long, text: String) = CustomServiceDbMsg().apply {
        uid = from
        toUid = to
        threadId = if (from == "me") to else from
        timestampInMillis = time
        msg = PullMsgContent(content = text)
        hasRead = from == "me"
    }

    @Test
    fun messagesAreStoredAndReadBackNewestFirstPerConversation() {
        val db = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), CustomServiceDb::class.java, "cs.db")
            .addMigrations(CustomServiceDb.MIGRATION).allowMainThreadQueries().build()
        val dao = db.getDao()
        dao.insert(msg("me", "agent", 2000, "hello"))
        dao.insert(msg("agent", "me", 1000, "welcome"))
        dao.insert(msg("agent", "me", 3000, "how can I help"))
        dao.insert(msg("other", "me", 4000, "elsewhere"))
        // This message shares timestamp 3000 with the agent's third message, and the expected list
        // below puts it first.
        val picture = msg("me", "agent", 3000, "/cache/1.jpg").apply { msg.msgType = 99998; sendSuccess = false }
        dao.insert(picture)

        // Thread "agent" holds four messages; the limit of 3 drops "welcome" at 1000, and
        // "elsewhere" belongs to thread "other".
        assertEquals(
            listOf("/cache/1.jpg", "how can I help", "hello"),
            dao.loadMessages("agent", 3).map { it.msg.content }
        )
        picture.sendSuccess = true
        dao.updateMsg(picture)
        // The newest row must be the picture, the only one with type 99998, and sendSuccess true
        // shows that updateMsg rewrote it.
        val stored = dao.getMsgByTimestampDesc("me", 1).single()
        assertEquals(99998 to true, stored.msg.msgType to stored.sendSuccess)

        assertEquals(3, dao.countUnread())
        // All three unread rows were addressed to "me", so the count falls to 0 across both
        // conversations.
        dao.markRead("me")
        assertEquals(0, dao.countUnread())
        db.close()
    }
}
