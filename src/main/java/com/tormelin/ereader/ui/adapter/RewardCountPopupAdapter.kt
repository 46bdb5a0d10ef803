/*
 * Lists reward count choices in a popup and keeps exactly one position marked as selected.
 * setSelectedPosition changes the mark and rebinds the whole list, convert compares each row's
 * position with it, and setNewData moves the mark back to the first row.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.RewardGiftCountInfo

class RewardCountPopupAdapter : BaseQuickAdapter<RewardGiftCountInfo, BaseViewHolder>(
    R.layout.reward_gift_count_popup_list_item
) {

    /**
     * Starts at 0, so the first choice is selected until something else is picked.
     */
    private var selectedPosition = 0

    fun setSelectedPosition(position: Int, forceRefresh: Boolean = false) {
        // A repeat of the current position does nothing unless forceRefresh asks for a rebind
        // anyway.
        if (position == selectedPosition && !forceRefresh) {
            return
        }
        selectedPosition = position
        // A position past the end falls back to the first row instead of leaving no row selected.
        if (position >= getItemCount()) {
            selectedPosition = 0
        }
        notifyDataSetChanged()
    }

    fun getSelectedItem() = getItem(selectedPosition)


    override fun convert(helper: BaseViewHolder, item: RewardGiftCountInfo) {
        val countView = helper.getView<TextView>(R.id.countView)
        // The selected state lets the count view's background or text react to which row is
        // chosen.
        countView.isSelected = helper.bindingAdapterPosition == selectedPosition
        // Type 0 shows the item's own content; any other type shows the localized custom-amount
        // label instead.
        countView.text = if (item.type == 0) {
            item.content
        } else {
            CDApplication.appContext.resources.getString(R.string.book_detail_reward_alert_custom)
        }
    }

    override fun setNewData(data: List<RewardGiftCountInfo>?) {
        selectedPosition = 0
        super.setNewData(data)
    }
}
