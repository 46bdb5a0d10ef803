/*
 * Provides the Firebase push service, registered with DRouter under IPushFirebaseService. When an
 * instance is constructed, it turns on export of delivery metrics to BigQuery. It also starts an
 * asynchronous token fetch and registers the token with PushManager if the fetch succeeds and the
 * token is not blank. getDeviceToken waits on the same token task by suspending.
 */
package com.tormelin.ereader.push.firebase

import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.push.base.thirdservice.IPushFirebaseService
import com.tormelin.ereader.push.base.thirdservice.IPushThirdService
import com.didi.drouter.annotation.Service
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 推送第三方服务实现：Firebase
 */
@Service(function = [IPushFirebaseService::class], cache = 2)
class PushFirebaseService : IPushFirebaseService {

    init {
        FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true)
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (!it.isSuccessful) return@addOnCompleteListener
            // A null result becomes an empty string, and the blank check then skips registration.
            val id = it.result ?: ""
            if (id.isNotBlank()) {
                PushManager.registerToken(id, getPushType())
            }
        }
    }

    override fun getPushType() = IPushThirdService.PUSH_TYPE_FIREBASE

    override suspend fun getDeviceToken(): String {
        val task = FirebaseMessaging.getInstance().token
        // The task is awaited; a failed fetch yields an empty string.
        return suspendCoroutine { cont ->
            task.addOnCompleteListener {
                // A successful task with a null result also resumes with an empty string, so
                // callers cannot tell it apart from a failed fetch.
                if (!it.isSuccessful) cont.resume("") else cont.resume(it.result ?: "")
            }
        }
    }

    /**
     * The body is empty, so calling this hook on the Firebase provider does nothing.
     */
    override fun umengPushOnAppStart() {
    }
}
