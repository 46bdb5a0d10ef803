/*
 * Hands RemoteMessages to the app's Firebase messaging service and collects every PushMessage
 * posted on the "pushMessageReceived" bus channel. The service passes the message on from a
 * background scope, so the helper waits in real time while it runs the main looper. A full data
 * map should arrive as one PushMessage with its string fields parsed, and an empty map should post
 * nothing.
 */
package com.tormelin.ereader.services

import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.push.base.PushMessage
import com.tormelin.ereader.push.firebase.CDFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A message handed to the Firebase service reaches the app as a PushMessage; an empty one doesn't. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PushReceiveTest {

    /**
     * Subscribes before the service exists so no message is missed; observeForever needs no
     * lifecycle owner to receive.
     */
    private fun receive(data: Map<String, String>): List<PushMessage> {
        val received = mutableListOf<PushMessage>()
        LiveEventBus.get("pushMessageReceived", PushMessage::class.java).observeForever { received += it }
        val service = Robolectric.buildService(CDFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("app@push").setData(data).build())
        // the service hands the message over on its IO scope; the bus delivers on the main thread
        repeat(50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Returns an empty list when nothing was posted within that second.
        return received
    }

    @Test
    fun dataMessageBecomesThePushMessage() {
        // The map's values are strings; "2" and "3" must come back as the ints checked below.
        val got = receive(mapOf("msgid" to "m1", "title" to "New chapter", "act" to "ndaction:readonline(bookid=42)",
            "push_style" to "2", "badge" to "3"))
        assertEquals(1, got.size)
        val m = got[0]
        assertEquals("m1", m.msgId)
        assertEquals("ndaction:readonline(bookid=42)", m.act)
        assertEquals(2, m.pushStyle)
        assertEquals(3, m.badge)
        assertTrue(m.isNewTypePush)
    }

    @Test
    fun emptyMessageIsDropped() {
        // Zero means nothing was posted during the whole polling window.
        assertEquals(0, receive(emptyMap()).size)
    }
}
