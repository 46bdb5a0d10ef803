/*
 * Binds one Comment to a list row of BaseQuickAdapter: avatar and optional avatar frame, sender
 * name, content, star rating, relative send time, reply and like counts, and up to three badge
 * icons. Taps on the dislike and like views are registered as child clicks, so whoever listens for
 * child clicks on this adapter handles them. Rows are reused, so image slots are cleared before
 * each bind and every optional view is explicitly shown or hidden.
 */
package com.tormelin.ereader.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.widget.StarRatingView

class BookDetailCommentListAdapter :
    BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.book_detail_comment_list_item) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Comment) {
        // These are registered on every bind, and the library reports them through the adapter's
        // child-click callback together with the row position.
        helper.addOnClickListener(R.id.dislikeView)
        helper.addOnClickListener(R.id.supportCountView)

        helper.getView<ImageView>(R.id.headView)
            .loadImage(item.headUrl, R.drawable.default_user_head)

        // Clearing the frame first stops a reused row from showing the previous comment's frame,
        // both while the new one loads and when there is none.
        helper.setImageDrawable(R.id.headFrameView, null)
        if (!item.headFrameUrl.isNullOrBlank()) {
            helper.setGone(R.id.headFrameView, true)
            helper.getView<ImageView>(R.id.headFrameView).loadImage(item.headFrameUrl)
        } else {
            helper.setGone(R.id.headFrameView, false)
        }
        helper.setText(R.id.nameView, item.senderName)

        helper.setText(R.id.contentView, item.emojiContent)
        // A score of 0 counts as no rating, and the stars are removed from the layout. Any other
        // score, for example 4, is drawn as 4.0 stars.
        if (item.score == 0) {
            helper.setGone(R.id.ratingView, false)
        } else {
            helper.setGone(R.id.ratingView, true)
            helper.getView<StarRatingView>(R.id.ratingView).setRating(item.score.toFloat())
        }
        helper.setText(
            R.id.timeView, AppBizUtils.formatRelativeTime(item.sendTime)
        )
        // The signed-in user's id, as a string, is compared with senderId, and the dislike button
        // is hidden on that user's own comments. When no one is signed in, the button is always
        // shown.
        if (UserManager.getUser() != null && UserManager.getUser()?.userId.toString() == item.senderId) {
            helper.setGone(R.id.dislikeView, false)
        } else {
            helper.setGone(R.id.dislikeView, true)
        }
        helper.setText(R.id.replyCountView, item.commentCount.toString())
        val supportCountView = helper.getView<TextView>(R.id.supportCountView)
        supportCountView.text = item.supportCount.toString()
        // The icon and the text colour both follow hasSupport: a filled icon and a highlight
        // colour when the user has liked the comment, the grey icon and a grey colour otherwise.
        val supportIconRes = if (item.hasSupport) {
            R.drawable.comment_list_item_like_count_full
        } else {
            R.drawable.comment_list_item_like_count_gray
        }
        val supportIconDrawable = mContext.getDrawable(supportIconRes)
        supportCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            supportIconDrawable,
            null,
            null,
            null
        )
        supportCountView.setTextColor(
            if (item.hasSupport) Color.parseColor("#ea328d") else Color.parseColor(
                "#b0b0b0"
            )
        )

        // Up to three icons from iconUrlList fill the three slots in order, and a missing or blank
        // entry hides its slot. A hidden first slot is made invisible and keeps its space, while a
        // hidden second or third slot is removed from the layout.
        helper.setImageDrawable(R.id.icon1View, null)
        helper.setImageDrawable(R.id.icon2View, null)
        helper.setImageDrawable(R.id.icon3View, null)
        val iconUrl1 = item.iconUrlList.getOrNull(0)
        if (!iconUrl1.isNullOrBlank()) {
            helper.setVisible(R.id.icon1View, true)
            helper.getView<ImageView>(R.id.icon1View).loadImage(iconUrl1)
        } else {
            helper.setVisible(R.id.icon1View, false)
        }

        val iconUrl2 = item.iconUrlList.getOrNull(1)
        if (!iconUrl2.isNullOrBlank()) {
            helper.setVisible(R.id.icon2View, true)
            helper.getView<ImageView>(R.id.icon2View).loadImage(iconUrl2)
        } else {
            helper.setGone(R.id.icon2View, false)
        }
        val iconUrl3 = item.iconUrlList.getOrNull(2)
        if (!iconUrl3.isNullOrBlank()) {
            helper.setVisible(R.id.icon3View, true)
            helper.getView<ImageView>(R.id.icon3View).loadImage(iconUrl3)
        } else {
            helper.setGone(R.id.icon3View, false)
        }
    }
}
