/*
 * Holds the active push provider and the last known token, reports tokens to the server, and posts
 * incoming push payloads on an event bus. initPushService has to run first, because
 * tryRegisterToken and umengPushOnAppStart do nothing while thirdPartyService is null.
 * registerToken stores its token before reporting it, so a later tryRegisterToken reuses that
 * token instead of asking the provider. The launching methods run their network calls on an IO
 * coroutine scope and print exceptions rather than rethrowing them.
 */
package com.tormelin.ereader.push.base

import com.tormelin.component.router.CDRouter
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.push.base.thirdservice.IPushFirebaseService
import com.tormelin.ereader.push.base.thirdservice.IPushThirdService
import com.tormelin.ereader.push.base.thirdservice.IPushUmengService
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch

object PushManager {

    //第三方推送服务引用
    @JvmField
    var thirdPartyService: IPushThirdService? = null

    //推送Token
    @JvmField
    var pushToken = ""

    //初始化第三方推送服务
    fun initPushService(type: Int) {
        // Type 1 selects the Umeng router service and type 2 the Firebase one. Any other value
        // clears the reference, which turns off the provider-backed methods.
        thirdPartyService = when (type) {
            1 -> CDRouter.invokeRouterService(IPushUmengService::class.java)
            2 -> CDRouter.invokeRouterService(IPushFirebaseService::class.java)
            else -> null
        }
    }

    suspend fun realReportToken(token: String?, pushType: Int) {
        // Null, empty or whitespace-only tokens are dropped without sending a request.
        if (token.isNullOrBlank()) return
        //推送类型为2(Firebase)时上报1，其余上报0
        val deviceType = if (pushType == 2) 1 else 0
        // The same token fills both ClientId and MacToken. AuthorizationFlag is 1 when
        // NotificationUtil reports notifications enabled for the app context, otherwise 0.
        val requestParams = hashMapOf<String, Any>(
            Pair("ClientId", token),
            Pair("MacToken", token),
            Pair("tokentype", deviceType),
            Pair(
                "AuthorizationFlag",
                if (NotificationUtil.areNotificationsEnabled2(CDApplication.appContext)) 1 else 0
            )
        )
        ReaderHttpRequest.httpExecute {
            CDHttpRequest.getApiService(PushApiService::class.java)
                .registerToken(CDHttpRequest.createRequestBody(requestParams))
        }
    }

    fun handleReceivedPushMessage(pushMessageJsonStr: String) {
        try {
            // A payload that parses to null posts nothing; parse exceptions are caught and
            // printed.
            GsonUtil.fromJson2(pushMessageJsonStr, PushMessage::class.java)?.apply {
                LiveEventBus.get<PushMessage>("pushMessageReceived").post(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //注册第三方推送Token
    fun registerToken(token: String, pushType: Int) {
        // The token is stored before the launch, so tryRegisterToken can reuse it even if this
        // report fails.
        pushToken = token
        CoroutineUtil.ioCoroutineScope().launch {
            try {
                realReportToken(token, pushType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun tryRegisterToken() {
        thirdPartyService ?: return
        CoroutineUtil.ioCoroutineScope().launch {
            try {
                var token: String = ""
                // The field is read again inside the coroutine because initPushService may have
                // changed it after the early check.
                val service = thirdPartyService ?: return@launch
                // A token cached by registerToken takes priority over asking the provider. A null
                // token from the provider becomes empty and stops the report.
                if (pushToken.isNotEmpty()) {
                    token = pushToken
                } else {
                    token = service.getDeviceToken() ?: ""
                }
                if (token.isEmpty()) return@launch
                // The type comes from the provider, and realReportToken turns pushType 2 into
                // tokentype 1 and any other value into 0.
                realReportToken(token, service.getPushType())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun umengPushOnAppStart() {
        try {
            thirdPartyService?.umengPushOnAppStart()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun resetPushUnreadCount() {
        // The request always sends a count of 0, and any failure is only printed.
        CoroutineUtil.ioCoroutineScope().launch {
            try {
                val requestParams = hashMapOf<String, Any>(
                    Pair("count", 0)
                )
                ReaderHttpRequest.httpExecute {
                    CDHttpRequest.getApiService(PushApiService::class.java)
                        .postPushUnreadCount(CDHttpRequest.createRequestBody(requestParams))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
