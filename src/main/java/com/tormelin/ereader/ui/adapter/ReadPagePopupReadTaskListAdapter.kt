/*
 * Draws each reading task of the reader popup as one step of a track made of line segments, with a
 * state icon, the required value and a formatted time label. The state comes from the hasWatched
 * and hasGetReward flags on ReadPagePopupTaskItem. The item's position decides which segment gets
 * the rounded end, so the first and last steps close off the track. Binding runs for every visible
 * or recycled row, and each branch sets all of its views so nothing carries over.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.ReadPagePopupTaskItem
import com.tormelin.ereader.util.AppBizUtils

/**
 * 阅读器阅读任务列表适配器
 */
class ReadPagePopupReadTaskListAdapter : BaseQuickAdapter<ReadPagePopupTaskItem, BaseViewHolder>(R.layout.read_page_popup_read_task_list_item) {

    override fun convert(helper: BaseViewHolder, item: ReadPagePopupTaskItem) {

        val lineLeftView = helper.getView<View>(R.id.lineLeftView)
        val lineRightView = helper.getView<View>(R.id.lineRightView)
        val iconImageView = helper.getView<ImageView>(R.id.iconView)
        val valueTextView = helper.getView<TextView>(R.id.valueView)

        // With a single item, isFirst and isLast are both true, but isFirst is tested first, so
        // only the left segment is rounded. With 4 items, position 0 is rounded on the left,
        // position 3 on the right, and positions 1 and 2 use plain lines.
        val isFirst = helper.adapterPosition == 0
        val isLast = helper.adapterPosition == itemCount - 1
        // 根据任务状态计算名称颜色
        val nameColor: Int
        // Watched with the reward taken: pink lines, the finished icon and a grey name. The value
        // becomes INVISIBLE, so the row keeps its layout.
        if (item.hasWatched && item.hasGetReward) {
            if (isFirst) {
                // 第一项，左边圆角
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink_with_corner)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
            } else if (isLast) {
                // 最后一项，右边圆角
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink_with_corner)
            } else {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
            }
            iconImageView.setImageResource(R.drawable.read_page_popup_read_task_item_icon_finished)
            valueTextView.visibility = View.INVISIBLE
            nameColor = Color.parseColor("#c2c2c2")
        } else if (item.hasWatched && !item.hasGetReward) {
            if (isFirst) {
                // 第一项，左边圆角
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink_with_corner)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
            } else if (isLast) {
                // 最后一项，右边圆角
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink_with_corner)
            } else {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_pink)
            }
            iconImageView.setImageResource(R.drawable.read_page_popup_read_task_item_icon_reward)
            valueTextView.visibility = View.VISIBLE
            nameColor = Color.parseColor("#f450a1")
        } else {
            if (isFirst) {
                // 第一项，左边圆角
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray_with_corner)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray)
            } else if (isLast) {
                // 最后一项，右边圆角
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray_with_corner)
            } else {
                lineLeftView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray)
                lineRightView.setBackgroundResource(R.drawable.read_page_popup_read_task_item_line_gray)
            }
            iconImageView.setImageResource(R.drawable.read_page_popup_read_task_item_icon_normal)
            valueTextView.visibility = View.VISIBLE
            nameColor = Color.parseColor("#bbaca6")
        }
        // needValue fills both the value view and the read_time_real format for the name, e.g. 30
        // gives "30" and that format string filled with "30".
        helper.setText(R.id.valueView, item.needValue.toString())
        // 多少分钟
        helper.setTextColor(R.id.minNameView, nameColor)
        // 多少分钟
        helper.setText(R.id.minNameView, AppBizUtils.getFormattedString(CDApplication.appContext,R.string.read_time_real,item.needValue.toString()))
    }

    /**
     * Only forwards to the base implementation, which replaces the list and refreshes the rows.
     */
    override fun setNewData(newData: MutableList<ReadPagePopupTaskItem>?) {
        super.setNewData(newData)
    }
}
