/*
 * Two assistant chat rows built on the shared bubble. One shows an optional picture above text and
 * opens the picture when tapped. The other shows a recommended book's cover, name and author. Both
 * call the base bind first, so the time, title, avatars and resend state are set before their own
 * content views.
 */
package com.tormelin.component.customservice.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil3.load
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg

/** 类型 1：图片加文字，点图片看大图 */
class AssistantImageTextViewHolder(view: View, adapter: ConversationAdapter) : BubbleMessageViewHolder(view, adapter) {
    private val imageView: ImageView = view.findViewById(R.id.imageView)
    private val contentView: TextView = view.findViewById(R.id.contentView)

    init {
        imageView.setOnClickListener {
            // The message is looked up again by the holder's current position when the picture is
            // tapped. Nothing opens when that position has no message, the picture is blank or the
            // adapter has no opener.
            adapter.getMessageAt(adapterPosition)?.msg?.picture?.takeIf { it.isNotBlank() }?.let {
                adapter.pictureOpener?.openPicture(it)
            }
        }
    }

    override fun bind(msg: CustomServiceDbMsg) {
        super.bind(msg)
        imageView.visibility = if (msg.msg.picture.isBlank()) View.GONE else View.VISIBLE
        imageView.load(msg.msg.picture.ifBlank { null })
        contentView.text = msg.msg.content
    }
}

/** 类型 2：推荐一本书（封面、书名、作者），点击走消息的链接 */
class AssistantBookViewHolder(view: View, adapter: ConversationAdapter) : BubbleMessageViewHolder(view, adapter) {
    private val imageView: ImageView = view.findViewById(R.id.imageView)
    private val nameView: TextView = view.findViewById(R.id.nameView)
    private val contentView: TextView = view.findViewById(R.id.contentView)

    override fun bind(msg: CustomServiceDbMsg) {
        super.bind(msg)
        imageView.load(msg.msg.bookPic.ifBlank { null })
        nameView.text = msg.msg.bookName
        contentView.text = msg.msg.authorName
    }
}
