/*
 * Turns push payloads into in-app actions and system notifications. toPushJson reads an incoming
 * push Bundle into a PushMessage and serializes it to JSON. tryHandlePushMessage either runs that
 * JSON through handleMessageJson at once or stores it under "msg" in the "pushPrefs" preferences,
 * where handleCachedMessage later replays it and deletes it. dispatchPushAction parses the
 * message's act string and picks a notification builder: the reader for "readonline", the
 * customer-service conversation for "readmsg"/"talktoxiaoan", and the splash screen for anything
 * else. New-type pushes download their images on IO before posting on Main, and putPushExtras
 * writes the same keys that toPushJson reads.
 */
package com.tormelin.ereader.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.tormelin.app.ereader.R
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.getDpFloat
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.push.base.PushMessage
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.random.Random

object PushMessageHandlerUtil {

    /**
     * 接收到云推送的flag
     */
    var cachedFlag = false

    /**
     * A null bundle gives false. An empty "msgid" string still counts as present, because only
     * null is rejected.
     */
    fun hasMsgId(pushBundle: Bundle?): Boolean {
        return pushBundle?.getString("msgid") != null
    }

    /**
     * 立即处理推送消息，或先缓存起来稍后处理
     */
    fun tryHandlePushMessage(activity: FragmentActivity, pushBundle: Bundle, handleImmediate: Boolean) {
        // An empty result means either no msgid or a failed serialization, and in both cases the
        // push is dropped silently.
        val pushMessageJsonStr = pushBundle.toPushJson()
        if (pushMessageJsonStr.isNotBlank()) {
            if (handleImmediate) {
                // The immediate path always passes the default jump2BookStore = false to
                // handleMessageJson.
                handleMessageJson(activity, pushMessageJsonStr)
            } else {
                // Only one message is kept: a later deferred push overwrites the earlier one under
                // the same "msg" key. The write runs on the global IO scope, so it may finish
                // after this method returns.
                CoroutineUtil.globalIOCoroutineScope.launch {
                    val cachedPrefs = SharedPrefsHelper(activity.applicationContext, "pushPrefs")
                    cachedPrefs.putString("msg", pushMessageJsonStr)
                }
            }
        }
    }

    /**
     * 处理保存的推送消息
     */
    fun handleCachedMessage(activity: FragmentActivity, jump2BookStore: Boolean) {
        CoroutineUtil.globalIOCoroutineScope.launch {
            val cachedPrefs = SharedPrefsHelper(activity.applicationContext, "pushPrefs")
            try {
                val messageJsonStr = cachedPrefs.getString("msg")
                if (!messageJsonStr.isNullOrBlank()) {
                    // The stored message is handed to the main thread because handleMessageJson
                    // opens actions against the activity.
                    withContext(Dispatchers.Main) {
                        handleMessageJson(activity, messageJsonStr, jump2BookStore)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Removal runs in finally, after withContext has returned. A stored message is
                // therefore consumed once even when it is blank, malformed or its handling throws.
                cachedPrefs.remove("msg")
            }
        }
    }

    /**
     * Parses the JSON back into a PushMessage, opens its act with source "push" and the given
     * bookstore flag, and then reports a "pushClick" event built from sensorsdata. The outer catch
     * discards any failure without logging, so an unparsable message does nothing.
     */
    private fun handleMessageJson(activity: FragmentActivity, pushMessageJsonStr: String, jump2BookStore: Boolean = false) {
        try {
            val pushMessage = GsonUtil.fromJson2(pushMessageJsonStr, PushMessage::class.java)
            pushMessage?.let {

                val act = it.act

                if (!act.isNullOrBlank()) {
                    //处理点击跳转
                    NdActionUtil.openAction(activity, act, LocalNdActionExtraParams(from = "push", bookstoreFlag = jump2BookStore))
                }
                //sensorsdata
                val sensorsData = it.sensorsdata
                if (!sensorsData.isNullOrBlank()) {
                    try {
                        // JSONObject throws on malformed text. The inner catch keeps a bad
                        // analytics payload from reaching the outer handler, and the action has
                        // already been opened by this point.
                        val jsonObject = JSONObject(sensorsData)
                        SensorsDataHelper.trackEvent("pushClick", jsonObject)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Returns "" when the bundle has no msgid. Each missing key falls back to a default: strings
     * become "", "isvip" becomes "0", "badge" becomes 0, "push_style" becomes -1 and
     * "isRealtimeAct" becomes false.
     */
    private fun Bundle.toPushJson(): String {
        if (!hasMsgId(this)) {
            return ""
        }
        try {
            val msgid = this.getString("msgid", "")
            val uid = this.getString("uid", "")
            val touid = this.getString("touid", "")
            val nick = this.getString("nick", "")
            val head = this.getString("head", "")
            val title = this.getString("title", "")
            val msg = this.getString("msg", "")
            val newMsg = this.getString("newMsg", "")
            val ts = this.getString("ts", "")
            val type = this.getString("type", "")
            val act = this.getString("act", "")
            val ts2 = this.getString("ts2", "")
            val source = this.getString("source", "")
            val isVip = this.getString("isvip", "0")
            val badge = this.getInt("badge", 0)
            val image = this.getString("image", "")
            val icon = this.getString("icon", "")
            val btn = this.getString("btn", "")
            val tag = this.getString("tag", "")
            val sensorsdata = this.getString("sensorsdata", "")
            val pushStyle= this.getInt("push_style", -1)
            val isRealtimeAct = this.getBoolean("isRealtimeAct", false)
            // The arguments are positional. They must follow PushMessage's constructor order,
            // which takes nick and head before touid even though the reads above list touid first.
            val pushMessage = PushMessage(
                msgid, uid, nick, head, touid, title, msg, newMsg,
                ts, type, act, ts2, source, isVip, badge,
                image, icon, btn, tag, sensorsdata, pushStyle, isRealtimeAct)
            return GsonUtil.toJson2(pushMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Writes the same key names that toPushJson reads, so a bundle built from these extras can be
     * serialized back into the same message. Any exception is swallowed, leaving the intent with
     * whatever extras were already written.
     */
    private fun putPushExtras(intent: Intent, pushMessage: PushMessage) {
        try {
            intent.putExtra("msgid", pushMessage.msgId)
            intent.putExtra("uid", pushMessage.uid)
            intent.putExtra("touid", pushMessage.toUid)
            intent.putExtra("nick", pushMessage.nick)
            intent.putExtra("head", pushMessage.head)
            intent.putExtra("title", pushMessage.title)
            intent.putExtra("msg", pushMessage.msg)
            intent.putExtra("newMsg", pushMessage.newMsg)
            intent.putExtra("ts", pushMessage.ts)
            intent.putExtra("type", pushMessage.type)
            intent.putExtra("act", pushMessage.act)
            intent.putExtra("ts2", pushMessage.ts2)
            intent.putExtra("source", pushMessage.source)
            intent.putExtra("isvip", pushMessage.isVip)
            intent.putExtra("badge", pushMessage.badge)
            intent.putExtra("image", pushMessage.image)
            intent.putExtra("icon", pushMessage.icon)
            intent.putExtra("btn", pushMessage.btn)
            intent.putExtra("tag", pushMessage.tag)
            intent.putExtra("sensorsdata", pushMessage.sensorsdata)
            intent.putExtra("push_style", pushMessage.pushStyle)
            intent.putExtra("isRealtimeAct", pushMessage.isRealtimeAct)
        } catch (e: Exception) {

        }
    }

    /**
     * A blank act, or one NdActionUtil cannot parse, shows no notification at all.
     */
    fun dispatchPushAction(context: Context, pushMessage: PushMessage) {
        val act = pushMessage.act
        if (act.isNullOrBlank()) return
        val ndAction = NdActionUtil.parseAction(act) ?: return
        when (ndAction.actionName) {
            "readonline" -> {
                handleNotifyReadBook(context, ndAction, pushMessage)
            }
            "readmsg", "talktoxiaoan" -> {
                // The conversation notification is skipped while the user is already inside the
                // customer-service module. New messages are fetched in both cases.
                if (!CDCustomService.isInCustomServiceModule) {
                    handleNotifyCustomService(context, ndAction, pushMessage)
                }
                //收到客服消息推送的时候进行收取新消息
                CDCustomService.fetchNewMessages()
            }
            else -> {
                handleNotifyNormal(context, ndAction, pushMessage)
            }
        }
    }

    private fun handleNotifyReadBook(context: Context, ndAction: NDAction, pushMessage: PushMessage) {
        // All action params are read as strings. A missing or non-numeric chapterindex becomes -1,
        // and a bad pageindex becomes 0. For example, chapterindex "abc" gives -1, which makes the
        // code use the stored reading record instead.
        val bookId = ndAction.parsedActionParamsMap["bookid"] as String? ?: ""
        val chapterIndex = try { (ndAction.parsedActionParamsMap["chapterindex"] as String?)?.toInt() ?: -1 } catch (e: Exception) { -1 }
        val pageIndex = try { (ndAction.parsedActionParamsMap["pageindex"] as String?)?.toInt() ?: 0 } catch (e: Exception) { 0 }
        // A blank bookId stops here, before any database or network work starts.
        if (bookId.isNullOrBlank()) return

        val sendId = ndAction.parsedActionParamsMap["sendid"] as String? ?: ""
        CoroutineUtil.globalIOCoroutineScope.launch {
            val readRecord = ReadBookDataManager.getReadRecordFromDB(bookId)
            // An explicit chapter takes precedence. For example, chapterindex "3" with no
            // pageindex gives (bookId, "", 3, 0). Otherwise the last position stored in the
            // database is used, and failing that chapter 0, page 0.
            val readIntentionData = if (chapterIndex > -1) {
                ReadIntentionData(bookId, "", chapterIndex, pageIndex)
            } else {
                if (readRecord != null) {
                    ReadIntentionData(bookId, readRecord.bookName, readRecord.chapterIndex, readRecord.chapterPageIndex)
                } else {
                    ReadIntentionData(bookId, "", 0, 0)
                }
            }

            val imagePath = pushMessage.image
            // Images are downloaded only for new-type pushes, one after the other: first the large
            // image, then the icon. Either one can be null if its path is empty or the download
            // fails.
            val bigImageBitmap = if (!imagePath.isNullOrEmpty() && pushMessage.isNewTypePush) {
                getPushImage(imagePath)
            } else {
                null
            }
            val iconPath = pushMessage.icon
            val iconBitmap = if (!iconPath.isNullOrEmpty() && pushMessage.isNewTypePush) {
                getPushImage(iconPath)
            } else {
                null
            }
            withContext(Dispatchers.Main) {
                // If the reader intent cannot be created, the notification is not shown.
                val intent = ReadBookActivity.createIntent(
                    context,
                    readIntentionData,
                    fromSc = "push",
                    sendid = sendId
                ) ?: return@withContext

                // Each notification gets a fresh random request code.
                val requestCode = Random.nextInt()
                // The title falls back to a common string resource, and the content prefers newMsg
                // over msg. These same rules are repeated in the other two builders.
                val title = if (!pushMessage.title.isNullOrBlank()) {
                    pushMessage.title
                } else {
                    context.resources.getString(R.string.push_notify_common_title)
                }
                val content = if (!pushMessage.newMsg.isNullOrBlank()) pushMessage.newMsg else pushMessage.msg
                // New-type pushes get the rich message notification with tag, button, images and
                // style, posted through the application context. Older pushes get a badge
                // notification titled with the built-in app name and carrying the badge count.
                if (pushMessage.isNewTypePush) {
                    NotificationUtil.showMessageNotification(
                        CDApplication.appContext, requestCode,
                        R.mipmap.ic_launcher, title, content, pushMessage.tag,
                        pushMessage.btn, intent, bigImageBitmap, iconBitmap, pushMessage.pushStyle
                    )
                } else {
                    NotificationUtil.showBadgeNotification(
                        context, requestCode,
                        R.mipmap.ic_launcher,
                        context.resources.getString(R.string.built_in_app_name), title, content,
                        intent, pushMessage.badge
                    )
                }
            }
        }
    }

    /**
     * Downloads at 69×92 dp with hardware bitmaps disabled, then rounds the corners by 4 dp.
     * Recycling rawBitmap right afterwards relies on toRoundedCorners returning a separate bitmap.
     * Any exception yields null, so the notification is posted without that image.
     */
    private suspend fun getPushImage(imagePath: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                val rawBitmap = CDImageLoader.downloadAsBitmap(CDApplication.appContext, imagePath,
                    disableHardware = true, width = getDp(69), height = getDp(92))
                val resultBitmap = ImageUtil.toRoundedCorners(rawBitmap, getDpFloat(4))
                rawBitmap?.recycle()
                return@withContext resultBitmap
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * A tap opens SplashActivity carrying the full push extras plus handleImmediate = true.
     */
    private fun handleNotifyNormal(context: Context, ndAction: NDAction, pushMessage: PushMessage) {
        val intent = Intent(context, SplashActivity::class.java)
        putPushExtras(intent, pushMessage)
        intent.putExtra("handleImmediate", true)

        val requestCode = Random.nextInt()
        val title = if (!pushMessage.title.isNullOrBlank()) {
            pushMessage.title
        } else {
            context.resources.getString(R.string.push_notify_common_title)
        }
        val content = if (!pushMessage.newMsg.isNullOrBlank()) pushMessage.newMsg else pushMessage.msg
        if (pushMessage.isNewTypePush) {
            // Only the new-type branch is asynchronous, because it downloads images on IO before
            // posting on Main. The badge branch below posts synchronously on the caller's thread.
            CoroutineUtil.globalIOCoroutineScope.launch {
                val imagePath = pushMessage.image
                val bigPicBitmap = if (!imagePath.isNullOrEmpty() && pushMessage.isNewTypePush) {
                    getPushImage(imagePath)
                } else {
                    null
                }
                val iconPath = pushMessage.icon
                val iconBitmap = if (!iconPath.isNullOrEmpty() && pushMessage.isNewTypePush) {
                    getPushImage(iconPath)
                } else {
                    null
                }
                withContext(Dispatchers.Main) {
                    NotificationUtil.showMessageNotification(
                        CDApplication.appContext, requestCode,
                        R.mipmap.ic_launcher,
                        title, content, pushMessage.tag, pushMessage.btn,
                        intent, bigPicBitmap, iconBitmap, pushMessage.pushStyle
                    )
                }
            }
        } else {
            NotificationUtil.showBadgeNotification(
                context, requestCode,
                R.mipmap.ic_launcher,
                context.resources.getString(R.string.built_in_app_name), title, content,
                intent, pushMessage.badge
            )
        }
    }

    /**
     * The conversation parameters userid, nick, headurl, headFrameUrl and sendid each default to
     * "". If CDCustomService cannot build a conversation intent, no notification is shown.
     */
    private fun handleNotifyCustomService(context: Context, ndAction: NDAction, pushMessage: PushMessage) {
        val userId = ndAction.parsedActionParamsMap["userid"] as String? ?: ""
        val userNick = ndAction.parsedActionParamsMap["nick"] as String? ?: ""
        val headUrl = ndAction.parsedActionParamsMap["headurl"] as String? ?: ""
        val headFrameUrl = ndAction.parsedActionParamsMap["headFrameUrl"] as String? ?: ""
        val sendId = ndAction.parsedActionParamsMap["sendid"] as String? ?: ""
        val intent = CDCustomService.generateConversationNotificationIntent(context,
            userId, userNick, headUrl, headFrameUrl, sendId) ?: return

        val requestCode = Random.nextInt()
        val title = if (!pushMessage.title.isNullOrBlank()) {
            pushMessage.title
        } else {
            context.resources.getString(R.string.push_notify_common_title)
        }
        val content = if (!pushMessage.newMsg.isNullOrBlank()) pushMessage.newMsg else pushMessage.msg
        // This builder follows the same new-type and badge split as handleNotifyNormal, differing
        // only in the target intent.
        if (pushMessage.isNewTypePush) {
            CoroutineUtil.globalIOCoroutineScope.launch {
                val imagePath = pushMessage.image
                val bigPicBitmap = if (!imagePath.isNullOrEmpty() && pushMessage.isNewTypePush) {
                    getPushImage(imagePath)
                } else {
                    null
                }
                val iconPath = pushMessage.icon
                val iconBitmap = if (!iconPath.isNullOrEmpty() && pushMessage.isNewTypePush) {
                    getPushImage(iconPath)
                } else {
                    null
                }
                withContext(Dispatchers.Main) {
                    NotificationUtil.showMessageNotification(
                        CDApplication.appContext, requestCode,
                        R.mipmap.ic_launcher,
                        title, content, pushMessage.tag, pushMessage.btn, intent,
                        bigPicBitmap, iconBitmap, pushMessage.pushStyle
                    )
                }
            }
        } else {
            NotificationUtil.showBadgeNotification(
                context, requestCode,
                R.mipmap.ic_launcher,
                context.resources.getString(R.string.built_in_app_name),
                title, content, intent, pushMessage.badge
            )
        }
    }

    /**
     * Only messages flagged isRealtimeAct get this notification. Like handleNotifyNormal, a tap
     * routes through SplashActivity with handleImmediate = true.
     */
    fun handleRealtimeActivityNotification(pushMessage: PushMessage) {
        if (!pushMessage.isRealtimeAct) return

        val intent = Intent(CDApplication.appContext, SplashActivity::class.java)
        putPushExtras(intent, pushMessage)
        intent.putExtra("handleImmediate", true)

        // This runs on the main scope, and only the image download is moved to IO. The image is
        // 42×56 dp, smaller than the 69×92 dp used by getPushImage.
        CoroutineUtil.globalMainCoroutineScope.launch {
            var bitmap: Bitmap? = null
            val imagePath = pushMessage.image
            // This check uses isNullOrBlank, unlike the isNullOrEmpty checks above, so a
            // whitespace-only path is skipped here. A failed download leaves bitmap null.
            if (!imagePath.isNullOrBlank()) {
                withContext(Dispatchers.IO) {
                    bitmap = try {
                        val rawBitmap = CDImageLoader.downloadAsBitmap(CDApplication.appContext, imagePath, disableHardware = true, width = getDp(42), height = getDp(56))
                        val resultBitmap = ImageUtil.toRoundedCorners(rawBitmap, getDpFloat(4))
                        rawBitmap?.recycle()
                        resultBitmap
                    } catch (e: Exception) {
                        null
                    }
                }
            }

            withContext(Dispatchers.Main) {
                // Title and msg are passed as they are, without the fallback title or the newMsg
                // preference used by the other builders, and the layout is selected by
                // realtimeActType.
                NotificationUtil.showLivingActiveNotification(
                    CDApplication.appContext,
                    R.mipmap.ic_launcher,
                    pushMessage.realtimeActType,
                    pushMessage.title,
                    pushMessage.msg,
                    pushMessage.btn,
                    bitmap,
                    intent
                )
            }
        }
    }
}
