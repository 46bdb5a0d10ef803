/*
 * Shows a row of ad-watching tasks for the reading-page popup. Each row is drawn in one of three
 * states from its hasWatched and hasGetReward flags. setNewData records the first
 * watched-but-unclaimed row before passing the list to the base adapter. claimWatchedRewards marks
 * every such row as claimed in place and redraws. Both methods test the same pair of flags.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ReadPagePopupTaskItem

/**
 * 阅读页弹窗的观看广告任务列表
 */
class ReadPagePopupWatchAdTaskListAdapter : BaseQuickAdapter<ReadPagePopupTaskItem, BaseViewHolder>(
    R.layout.read_page_popup_watch_ad_task_list_item
) {

    /**
     * 第一个未领取奖励的item的下标
     */
    var firstUnclaimedIndex = -1
        /**
         * Stays -1 when no row qualifies or the list is null; only setNewData and
         * claimWatchedRewards change it.
         */
        private set

    /**
     * 领取已看过广告的奖励
     */
    fun claimWatchedRewards() {
        // Changes the flags on the item objects themselves; rows that were never watched are left
        // as they are.
        data.forEach {
            if (it.hasWatched && !it.hasGetReward) {
                it.hasGetReward = true
            }
        }
        // After this pass no row is watched and unclaimed, so -1 is the matching value.
        firstUnclaimedIndex = -1
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: ReadPagePopupTaskItem) {
        val lineView = helper.getView<View>(R.id.lineView)
        // The connector line is hidden on the last row only.
        if (helper.adapterPosition == itemCount - 1) {
            lineView.visibility = View.GONE
        } else {
            lineView.visibility = View.VISIBLE
        }
        val iconView = helper.getView<ImageView>(R.id.iconView)

        // Watched and claimed rows turn gray with the finished icon, and watched but unclaimed
        // rows turn pink with the reward icon. Everything else, including unwatched rows, stays
        // pink with the normal icon.
        val textColor = when {
            item.hasWatched && item.hasGetReward -> {
                lineView.setBackgroundResource(R.drawable.read_page_popup_watch_ad_task_item_line_gray)
                iconView.setImageResource(R.drawable.read_page_popup_watch_ad_task_item_icon_finished)
                Color.parseColor("#c2c2c2")
            }
            item.hasWatched && !item.hasGetReward -> {
                lineView.setBackgroundResource(R.drawable.read_page_popup_watch_ad_task_item_line_pink)
                iconView.setImageResource(R.drawable.read_page_popup_watch_ad_task_item_icon_reward)
                Color.parseColor("#f450a1")
            }
            else -> {
                lineView.setBackgroundResource(R.drawable.read_page_popup_watch_ad_task_item_line_pink)
                iconView.setImageResource(R.drawable.read_page_popup_watch_ad_task_item_icon_normal)
                Color.parseColor("#bbaca6")
            }
        }
        helper.setTextColor(R.id.indexNameView, textColor)
        // Pads one-character values with a leading zero, so needValue 5 shows "05" and 12 shows
        // "12".
        val text = if (item.needValue.toString().length == 1) "0${item.needValue}" else "${item.needValue}"
        helper.setText(R.id.indexNameView, text)
    }

    override fun setNewData(data: MutableList<ReadPagePopupTaskItem>?) {
        // The labeled run lets return@breaking leave the loop at the first match; for [claimed,
        // unclaimed, unclaimed] the index is 1.
        run breaking@ {
            firstUnclaimedIndex = -1
            data?.forEachIndexed { index, item ->
                if (item.hasWatched && !item.hasGetReward && firstUnclaimedIndex == -1) {
                    firstUnclaimedIndex = index
                    return@breaking
                }
            }
        }
        // The index is already set when the base adapter binds the new rows.
        super.setNewData(data)
    }
}
