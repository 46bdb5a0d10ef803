/*
 * Fills each reward book row with its cover, name and author, and sets the claim button from two
 * separate flags. One flag controls whether the button is enabled and the other picks its label.
 * Clicks on the cover and the button are registered as child clicks, so the screen holding this
 * adapter handles them through its item child click listener.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.VipTaskBook

/**
 * VIP任务奖励书籍列表适配器
 */
class VipTaskRewardBookListAdapter : BaseQuickAdapter<VipTaskBook, BaseViewHolder>(R.layout.vip_task_reward_book_list_item) {
    public override fun convert(helper: BaseViewHolder, item: VipTaskBook) {
        (helper.getView<View>(R.id.bookCoverView) as ImageView).loadImage(item.coverImgUrl, R.drawable.default_book_cover_icon)

        helper.setText(R.id.bookNameView, item.bookName)
        helper.setText(R.id.authorView, item.author)

        // Only 0 disables the button; any other value, such as 1 or 2, enables it, whatever
        // hadReceive says.
        if (item.canReceive == 0) {
            helper.setEnabled(R.id.collectRewardBtn, false)
        } else {
            helper.setEnabled(R.id.collectRewardBtn, true)
        }

        if (item.hadReceive == 0) {
            helper.setText(R.id.collectRewardBtn, mContext.resources.getString(R.string.collect))
        } else {
            helper.setText(R.id.collectRewardBtn, mContext.resources.getString(R.string.has_collected))
        }

        helper.addOnClickListener(R.id.bookCoverView, R.id.collectRewardBtn)
    }
}
