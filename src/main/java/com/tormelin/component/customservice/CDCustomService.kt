/*
 * Entry point for the customer-service chat: it opens the chat screens, pulls new messages from
 * the server into a local Room database and tells listeners when they arrive. pullMessage and
 * fetchNewMessages both launch on a background IO scope and run pull under one mutex. pull asks
 * the repository for messages after the highest stored server id, keeps only those from other
 * users, inserts them and posts their count on EVENT_NEW_MESSAGES. The database opens lazily with
 * CDComponent.context, so CDComponent.init must run before dbDao is first used.
 */
package com.tormelin.component.customservice

import android.content.Context
import android.content.Intent
import androidx.room.Room
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.db.CustomServiceDb
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.db.CustomServiceMsgDao
import com.tormelin.component.customservice.model.PullMsg
import com.tormelin.component.customservice.repository.CustomServiceRepository
import com.tormelin.component.customservice.view.ConversationIntentFactory
import com.tormelin.component.customservice.view.MessageListActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 客服组件入口：消息存在本机数据库，新消息从服务端收取后入库，再通知界面刷新
 */
object CDCustomService {

    const val INTENT_KEY_SEND_ID = "sendId"

    /** 收到新消息后发出，界面据此从数据库重新加载 */
    const val EVENT_NEW_MESSAGES = "pullMessageInterval_cdc_cs"

    /**
     * Host callbacks. When this is null, fetchNewMessages still pulls but reports the unread count
     * to no one.
     */
    var onCustomServiceListener: OnCustomServiceListener? = null

    /** 客服界面在前台时为 true（推送到达时不再弹通知） */
    var isInCustomServiceModule = false

    val dbDao: CustomServiceMsgDao by lazy {
        Room.databaseBuilder(CDComponent.context, CustomServiceDb::class.java, "cdc_custom_service.db")
            .addMigrations(CustomServiceDb.MIGRATION).build().getDao()
    }

    val customServiceRepository by lazy { CustomServiceRepository() }

    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later pulls still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises pulls so two concurrent calls cannot both read the same highest server id and
     * insert the same messages twice.
     */
    private val pullLock = Mutex()

    /** 打开会话列表 */
    fun showConversationView(context: Context) {
        context.startActivity(Intent(context, MessageListActivity::class.java).apply {
            // Starting an activity from a non-Activity context such as the Application requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    fun generateConversationNotificationIntent(
        context: Context, uid: String, nickname: String, headUrl: String, headFrameUrl: String, sendId: String,
    ): Intent? = ConversationIntentFactory.createIntent(context, uid, nickname, headUrl, headFrameUrl, sendId)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** 收取新消息 */
    fun pullMessage() {
        scope.launch { pull() }
    }

    /** 收取新消息，并通知未读数 */
    fun fetchNewMessages() {
        scope.launch {
            pull()
            // countUnread gives null only when the query yields no row, and that case is reported
            // as 0. The listener is called on an IO thread, not the main thread.
            val count = dbDao.countUnread() ?: 0
            onCustomServiceListener?.onUnreadMessage(count)
        }
    }

    private suspend fun pull() = pullLock.withLock {
        // With no signed-in user, nothing is pulled.
        val myId = CDComponent.getInstance().userId
        if (myId.isNullOrBlank()) return@withLock
        val result = customServiceRepository.pullMessage(dbDao.maxServerMsgId())
        // Network errors and non-success statuses end the pull quietly. The next pull asks again
        // from the same id.
        if (result !is RequestResult.Success) return@withLock
        // 自己发的消息本地已有，只收别人发来的
        val received = result.value?.msgList.orEmpty().filter { it.uid != myId }
        // Messages are inserted one at a time, so toDbMsg for each one already sees the previous
        // message of the batch when it decides showTime.
        received.forEach { dbDao.insert(toDbMsg(it)) }
        if (received.isNotEmpty()) {
            LiveEventBus.get<Int>(EVENT_NEW_MESSAGES).post(received.size)
        }
    }

    /**
     * threadId is the sender's uid, so each conversation is keyed by the other party. localMsgId
     * stays 0, which lets the DAO have SQLite assign it.
     */
    private fun toDbMsg(pull: PullMsg) = CustomServiceDbMsg().apply {
        serverMsgId = pull.msgId
        threadId = pull.uid
        uid = pull.uid
        nickname = pull.nickname
        headUrl = pull.headUrl
        headFrameUrl = pull.headFrameUrl
        toUid = pull.toUid
        timestampInMillis = pull.timestampInMillis
        timestampStr = pull.timestampStr
        msg = pull.msg
        ndActionStr = pull.ndActionStr
        beVip = pull.isVip == 1
        cdTrackPosition = pull.cdTrackPosition
        // 与上一条相隔超过 5 分钟才显示时间
        val last = dbDao.loadMessages(threadId, 1).firstOrNull()
        // Example: the previous message at 1,000,000 ms and a new one at 1,300,001 ms differ by
        // 300,001 ms, which is more than 300,000, so the time is shown. A gap of exactly 300,000
        // ms does not show it, and a thread's first message always does.
        showTime = last == null || timestampInMillis - last.timestampInMillis > 5 * 60 * 1000L
    }

    interface OnCustomServiceListener {
        fun onLinkClick(link: String)
        fun openHelpView()
        fun onContactServiceBtnClick()
        fun onUnreadMessage(count: Int)
    }
}
