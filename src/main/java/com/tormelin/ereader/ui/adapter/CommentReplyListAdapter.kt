/*
 * Binds one reply comment per row: avatar, optional avatar frame, sender name, content, relative
 * reply time, a like count styled by whether the user has liked it, and up to three badge icons.
 * Rows are recycled, so convert resets or sets every view on each bind. Taps on the dislike and
 * like-count views go to the adapter's child-click listener.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.ReplyComment
import com.tormelin.ereader.util.AppBizUtils

class CommentReplyListAdapter :
    BaseQuickAdapter<ReplyComment, BaseViewHolder>(R.layout.comment_reply_list_item) {

    override fun convert(helper: BaseViewHolder, item: ReplyComment?) {
        // A null item leaves the row showing its previous binding.
        item ?: return
        helper.addOnClickListener(R.id.dislikeView)
        helper.addOnClickListener(R.id.supportCountView)

        helper.getView<ImageView>(R.id.headView).loadImage(
            item.headUrl,
            R.drawable.default_user_head
        )
        // Cleared first so a recycled row never shows the previous item's frame while a new one
        // loads or when none is set.
        helper.setImageDrawable(R.id.headFrameView, null)
        if (item.headFrameUrl?.isNotBlank() == true) {
            // With this view holder, setGone(true) makes the view visible and setGone(false) sets
            // it GONE.
            helper.setGone(R.id.headFrameView, true)
            helper.getView<ImageView>(R.id.headFrameView).loadImage(item.headFrameUrl)
        } else {
            helper.setGone(R.id.headFrameView, false)
        }
        helper.getView<TextView>(R.id.supportCountView).let { textView ->
            textView.text = item.supportCount.toString()
            // One flag, hasSupport, chooses both the start-side drawable and the text colour, so
            // they always match.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                mContext.getDrawable(
                    if (item.hasSupport) R.drawable.comment_list_item_like_count_full else R.drawable.comment_list_item_like_count_gray
                ), null, null, null
            )
            textView.setTextColor(
                if (item.hasSupport) Color.parseColor("#ea328d") else Color.parseColor(
                    "#b0b0b0"
                )
            )
        }
        helper.setText(R.id.nameView, item.senderName)
        helper.setText(R.id.contentView, item.emojiContent)
        helper.setText(R.id.timeView, AppBizUtils.formatRelativeTime(item.replyTime))
        // Cleared for the same recycling reason; each slot is then filled from the matching index
        // of iconUrlList.
        helper.setImageDrawable(R.id.icon1View, null)
        helper.setImageDrawable(R.id.icon2View, null)
        helper.setImageDrawable(R.id.icon3View, null)
        item.iconUrlList.getOrNull(0).let { url ->
            if (url != null && url.isNotBlank()) {
                helper.setVisible(R.id.icon1View, true)
                helper.getView<ImageView>(R.id.icon1View).loadImage(url)
            } else {
                // A missing first icon goes INVISIBLE and keeps its space, while missing second
                // and third icons are set GONE; a one-URL list shows icon 1 and collapses the
                // rest.
                helper.setVisible(R.id.icon1View, false)
            }
        }
        item.iconUrlList.getOrNull(1).let { url ->
            if (url != null && url.isNotBlank()) {
                helper.setVisible(R.id.icon2View, true)
                helper.getView<ImageView>(R.id.icon2View).loadImage(url)
            } else {
                helper.setGone(R.id.icon2View, false)
            }
        }
        item.iconUrlList.getOrNull(2).let { url ->
            if (url != null && url.isNotBlank()) {
                helper.setVisible(R.id.icon3View, true)
                helper.getView<ImageView>(R.id.icon3View).loadImage(url)
            } else {
                helper.setGone(R.id.icon3View, false)
            }
        }
    }
}
