/*
 * Holds the state of a chat with one customer-service agent. Outgoing messages are built from the
 * two user records and stored through the DAO. They are appended to messagesLiveData on the main
 * thread and sent from the IO dispatcher. Loading, voting, quick-help tips and text sending are
 * handed to helper objects that take this view model. Those helpers report back to the screen
 * through the LiveData fields.
 */
package com.tormelin.component.customservice.view

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.CustomServiceUser
import com.tormelin.component.customservice.model.PullMsgContent
import com.tormelin.component.customservice.model.QuickHelpItem
import com.tormelin.ereader.core.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 与一位客服（user）的会话；userInfo 为当前用户。消息先入库再发送，列表从数据库加载。
 */
class ChatViewModel(val userInfo: CustomServiceUser, val user: CustomServiceUser) : BaseViewModel() {

    /** 加载的条数，加载更多时每次加 20 */
    var pageSize = 20

    val messagesLiveData = MutableLiveData<ArrayList<CustomServiceDbMsg>>()
    val loadedLiveData = MutableLiveData<ArrayList<CustomServiceDbMsg>>()
    val evaluateStateLiveData = MutableLiveData<Boolean>()
    val quickHelpLiveData = MutableLiveData<ArrayList<QuickHelpItem>>()
    val closeVisibleLiveData = MutableLiveData<Boolean>()

    /**
     * Opened only on first read, from the component's application context, so a chat that never
     * reads it never opens the preferences file.
     */
    val prefs: Lazy<SharedPreferences> = lazy {
        CDComponent.context.getSharedPreferences("cdc_custom_service", Context.MODE_PRIVATE)
    }

    fun loadMessages(loadMore: Boolean) {
        // Runs on the IO dispatcher; the helper gets loadMore together with this view model, whose
        // pageSize it can read.
        launchOnIO { LoadMessagesLambda(loadMore, this@ChatViewModel)() }
    }

    fun createMessage(content: String) = newMessage(content, TYPE_TEXT)

    fun buildMessage(imagePath: String) = newMessage(imagePath, TYPE_IMAGE)

    /**
     * The message goes from userInfo to user and is filed under the agent's id as threadId. It is
     * marked as the current user's own and already read, since this device wrote it.
     */
    private fun newMessage(content: String, type: Int) = CustomServiceDbMsg().apply {
        threadId = user.userId
        uid = userInfo.userId
        nickname = userInfo.nickname
        headUrl = userInfo.headUrl
        headFrameUrl = userInfo.headFrameUrl
        toUid = user.userId
        toNickname = user.nickname
        toHeadUrl = user.headUrl
        toHeadFrameUrl = user.headFrameUrl
        timestampInMillis = System.currentTimeMillis()
        msg = PullMsgContent(content = content, msgType = type)
        beMyMsgType = true
        hasRead = true
        // showTime is set when nothing is on screen yet or the gap to the last shown message
        // exceeds five minutes (300000 ms). For example, a message at 10:06 after one at 10:00
        // shows its time; one at 10:04 does not.
        val last = messagesLiveData.value?.lastOrNull()
        showTime = last == null || timestampInMillis - last.timestampInMillis > 5 * 60 * 1000L
    }

    /** 把消息加到界面列表末尾 */
    suspend fun notifyMessages(msg: CustomServiceDbMsg) = withContext(Dispatchers.Main) {
        // A new list is posted rather than the current one being changed, so observers receive a
        // different value; a null list becomes a one-item list.
        messagesLiveData.value = ArrayList(messagesLiveData.value.orEmpty()).apply { add(msg) }
    }

    /** 存入数据库 */
    fun addMessage(msg: CustomServiceDbMsg) {
        // Blocking database write; callers in this view model reach it from IO coroutines.
        CDCustomService.dbDao.insert(msg)
    }

    /** 发给服务端；内容是本地图片时发图片 */
    suspend fun sendMessage(msg: CustomServiceDbMsg) {
        sendImageMessage(msg, this)
    }

    fun resendMessage(msg: CustomServiceDbMsg) {
        launchOnIO { sendMessage(msg) }
    }

    fun submitVote(msg: CustomServiceDbMsg, upvote: Boolean) {
        launchOnIO { VoteSubmitJob(msg, upvote, this@ChatViewModel).run() }
    }

    fun saveQuickHelpTip(name: String) {
        launch { SaveQuickHelpTipLambda(this@ChatViewModel, name)() }
    }

    fun sendText(content: String) {
        launchOnIO { SendMessageLambda(this@ChatViewModel, content)() }
    }

    companion object {
        /**
         * Local type codes for outgoing text and image messages, chosen by createMessage and
         * buildMessage.
         */
        const val TYPE_TEXT = 99999
        const val TYPE_IMAGE = 99998
    }
}
