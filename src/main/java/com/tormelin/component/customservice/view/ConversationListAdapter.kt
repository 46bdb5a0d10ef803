/*
 * Shows one row per conversation from messageList, which callers fill or replace directly. The
 * adapter only reads that list by position. Each row is labeled from the other party's side: when
 * the latest message is the user's own, the recipient's name and avatar are shown instead of the
 * sender's.
 */
package com.tormelin.component.customservice.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil3.load
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.util.CustomServiceUtils

/** 会话列表：每个会话一行，显示对方、最后一条消息和时间 */
class ConversationListAdapter : RecyclerView.Adapter<ConversationViewHolder>() {
    @JvmField
    var listener: MessageListHelper? = null
    @JvmField
    var messageList: ArrayList<CustomServiceDbMsg> = ArrayList()

    override fun getItemCount() = messageList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ConversationViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.cdc_cs_conversation_list_item, parent, false), this
    )

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        val msg = messageList[position]
        val context = holder.itemView.context
        holder.nameText.text = if (msg.beMyMsgType) msg.toNickname else msg.nickname
        // A blank URL is swapped for the default head drawable resource, so Coil receives an Int
        // resource instead of an empty string.
        holder.avatarView.load((if (msg.beMyMsgType) msg.toHeadUrl else msg.headUrl).ifBlank { R.drawable.cdc_cs_default_user_head })
        holder.latestMsgText.text = if (msg.msg.msgType == ChatViewModel.TYPE_IMAGE) {
            context.getString(R.string.cdc_cs_picture_message)
        } else {
            msg.msg.content.ifBlank { msg.msg.title }
        }
        holder.timeText.text = CustomServiceUtils.formatDateTime(context, msg.timestampInMillis)
        // The unread dot shows only for received messages that are not yet read. The user's own
        // latest message never shows it.
        holder.unreadIconView.visibility = if (msg.hasRead || msg.beMyMsgType) View.GONE else View.VISIBLE
    }
}
