/*
 * Shows reward gifts in three columns with at most one gift selected, where -1 means none.
 * setNewData preselects the first gift flagged isDefault, setSelectedPosition and clearSelection
 * change the choice, and each change rebinds the whole list so convert can mark the selected cell.
 * convert also aligns each cell's content to the left, middle or right of its column based on the
 * position modulo 3.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.RewardGiftInfo

class RewardGiftAdapter : BaseQuickAdapter<RewardGiftInfo, BaseViewHolder>(
    R.layout.reward_gift_list_item
) {

    /**
     * -1 means no gift is selected.
     */
    private var selectedPosition = -1

    fun setSelectedPosition(position: Int) {
        if (position == selectedPosition) {
            return
        }
        selectedPosition = position
        // A position past the end clears the selection rather than pointing at a missing item.
        if (position >= getItemCount()) {
            selectedPosition = -1
        }
        notifyDataSetChanged()
    }

    fun getSelectedPosition() = selectedPosition

    fun getSelectedItem() = getItem(selectedPosition)

    override fun convert(helper: BaseViewHolder, item: RewardGiftInfo) {
        val contentRootView = helper.getView<ViewGroup>(R.id.contentRootView)
        // Selected state is worked out from the bound position, so a rebind of all rows is needed
        // whenever selectedPosition changes.
        contentRootView.isSelected = helper.bindingAdapterPosition == selectedPosition
        val layoutParams = contentRootView.layoutParams
        if (layoutParams is FrameLayout.LayoutParams) {
            // Column alignment by position: 0 and 3 go to START, 1 and 4 are centred, 2 and 5 go
            // to END; position 7 gives 7 % 3 = 1, so it is centred.
            layoutParams.gravity = if (helper.bindingAdapterPosition % 3 == 0) {
                Gravity.START
            } else if (helper.bindingAdapterPosition % 3 == 2) {
                Gravity.END
            } else {
                Gravity.CENTER_HORIZONTAL
            }
        }

        helper.getView<ImageView>(R.id.sendGiftImageView).loadImage(
            item.giftIcon,
        )

        helper.setText(R.id.sendGiftNameView, item.giftName)

        helper.setText(R.id.sendGiftPayView, item.title)
        // Type 3 makes the price text pink; every other type uses grey.
        helper.setTextColor(
            R.id.sendGiftPayView,
            if (3 == item.type) Color.parseColor("#f450a1")
            else Color.parseColor("#666666")
        )
    }

    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    /**
     * Picks the first gift flagged isDefault == 1; for flags [0, 1, 1] selectedPosition becomes 1,
     * and null, empty or unflagged data leaves it at -1.
     */
    override fun setNewData(data: List<RewardGiftInfo>?) {
        selectedPosition = -1
        data?.takeIf { it.isNotEmpty() }?.let {
            for (index in it.indices) {
                if (it[index].isDefault == 1) {
                    selectedPosition = index
                    break
                }
            }
        }
        super.setNewData(data)
    }
}
