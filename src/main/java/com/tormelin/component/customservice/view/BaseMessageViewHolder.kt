/*
 * Base for a chat-row RecyclerView holder; each subclass fills its item view from one stored
 * customer-service message in bind.
 */
package com.tormelin.component.customservice.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.db.CustomServiceDbMsg

/** 会话中一行消息 */
abstract class BaseMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(msg: CustomServiceDbMsg)
}
