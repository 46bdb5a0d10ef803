/*
 * Binds user comments into rows with avatar and frame, name, text, star rating, relative time,
 * reply and like counts, and up to three badge icons. Clicks on the dislike and like views are
 * registered as child clicks, so the list's owner handles them. Every image view is cleared before
 * loading, so a recycled row never shows a picture from an earlier comment. The dislike view is
 * hidden only when the signed-in user wrote the comment.
 */
package com.tormelin.ereader.ui.adapter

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

class CommentListAdapter : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.comment_list_item) {

    override fun convert(helper: BaseViewHolder, item: Comment) {
        // Registers these child views so that taps on them reach the adapter's item-child click
        // listener instead of the row click.
        helper.addOnClickListener(R.id.dislikeView)
        helper.addOnClickListener(R.id.supportCountView)

        helper.getView<ImageView>(R.id.headView).loadImage(item.headUrl, R.drawable.default_user_head)

        // Clears the frame first so a recycled row drops the old frame even when this comment has
        // none.
        helper.setImageDrawable(R.id.headFrameView, null)
        if(item.headFrameUrl.isNullOrBlank()){
            helper.setGone(R.id.headFrameView, false)
        } else {
            helper.setGone(R.id.headFrameView, true)
            helper.getView<ImageView>(R.id.headFrameView).loadImage(item.headFrameUrl)
        }

        helper.setText(R.id.nameView, item.senderName)

        helper.setText(R.id.contentView, item.emojiContent)

        // A score of 0 is treated as no rating and hides the stars.
        if (item.score == 0) {
            helper.setGone(R.id.ratingView, false)
        } else {
            helper.setGone(R.id.ratingView, true)
            helper.getView<StarRatingView>(R.id.ratingView).setRating(item.score.toFloat())
        }

        helper.setText(R.id.timeView, AppBizUtils.formatRelativeTime(item.sendTime))

        // Hidden only when the current user id, as a string, equals senderId. With no signed-in
        // user the comparison is not true, so the view stays shown.
        if (UserManager.getUser()?.userId?.toString()?.equals(item.senderId) == true) {
            helper.setGone(R.id.dislikeView, false)
        } else {
            helper.setGone(R.id.dislikeView, true)
        }
        helper.setText(R.id.replyCountView, item.commentCount.toString())
        val supportCountView = helper.getView<TextView>(R.id.supportCountView)
        supportCountView.text = item.supportCount.toString()
        // The liked state picks both the drawable and the text colour set just below.
        supportCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (item.hasSupport)
                    mContext.getDrawable(R.drawable.comment_list_item_like_count_full)
                else
                    mContext.getDrawable(R.drawable.comment_list_item_like_count_gray)
                , null, null, null)
        supportCountView.setTextColor(if (item.hasSupport) Color.parseColor("#ea328d") else Color.parseColor("#b0b0b0"))

        // All three icons are cleared before the checks below, so rows with fewer URLs don't keep
        // icons from an earlier bind.
        helper.setImageDrawable(R.id.icon1View, null)
        helper.setImageDrawable(R.id.icon2View, null)
        helper.setImageDrawable(R.id.icon3View, null)

        // A missing or blank first URL makes the slot invisible, so it keeps its space. The second
        // and third slots are removed from the layout instead.
        if (item.iconUrlList.getOrNull(0).isNullOrBlank()) {
            helper.setVisible(R.id.icon1View, false)
        } else {
            helper.setVisible(R.id.icon1View, true)
            helper.getView<ImageView>(R.id.icon1View).loadImage(item.iconUrlList.getOrNull(0))
        }

        // getOrNull makes lists shorter than three entries safe; each missing index is treated as
        // blank.
        if (item.iconUrlList.getOrNull(1).isNullOrBlank()) {
            helper.setGone(R.id.icon2View, false)
        } else {
            helper.setVisible(R.id.icon2View, true)
            helper.getView<ImageView>(R.id.icon2View).loadImage(item.iconUrlList.getOrNull(1))
        }

        if (item.iconUrlList.getOrNull(2).isNullOrBlank()) {
            helper.setGone(R.id.icon3View, false)
        } else {
            helper.setVisible(R.id.icon3View, true)
            helper.getView<ImageView>(R.id.icon3View).loadImage(item.iconUrlList.getOrNull(2))
        }
    }

}
