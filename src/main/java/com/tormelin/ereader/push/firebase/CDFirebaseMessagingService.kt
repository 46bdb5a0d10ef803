/*
 * Handles Firebase Cloud Messaging callbacks and passes them to PushManager. A message whose data
 * map is not empty is serialized to JSON and handled on the global IO coroutine scope. A new token
 * is registered under the Firebase push type.
 */
package com.tormelin.ereader.push.firebase

import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.push.base.thirdservice.IPushThirdService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.launch

class CDFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A message with an empty data map, such as one that only carries a notification, is
        // ignored here.
        if (remoteMessage.data.isNotEmpty()) {
            // Handling runs off the callback thread. Any exception from the JSON conversion or
            // from the handler is caught and only printed.
            CoroutineUtil.globalIOCoroutineScope.launch {
                try {
                    val message = GsonUtil.toJson2(remoteMessage.data)
                    PushManager.handleReceivedPushMessage(message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onNewToken(token: String) {
        // An empty token is dropped, so PushManager never receives an empty value.
        if (token.isEmpty()) return
        PushManager.registerToken(token, IPushThirdService.PUSH_TYPE_FIREBASE)
    }
}
