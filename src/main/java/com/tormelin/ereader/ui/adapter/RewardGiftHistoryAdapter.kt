/*
 * Fills one row of the reward gift history: book name, gift icon, gift name with its count, cost
 * text, and the time the gift was added.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.RewardHistory
import com.tormelin.ereader.util.AppBizUtils

class RewardGiftHistoryAdapter :
    BaseQuickAdapter<RewardHistory, BaseViewHolder>(R.layout.reward_gift_history_list_item) {

    override fun convert(helper: BaseViewHolder, item: RewardHistory) {
        helper.setText(R.id.bookNameView, item.resName)

        helper.getView<ImageView>(R.id.giftView).loadImage(
            item.giftIcon
        )

        // Name and count are joined with " x", so a gift named Rose with giftNum 3 shows "Rose
        // x3".
        helper.setText(R.id.subNameView, item.giftName + " x" + item.giftNum)
        helper.setText(R.id.costView, item.rewardNumStr)
        // The add time is formatted with hour, minute and second included, not only the date.
        helper.setText(
            R.id.timeView,
            AppBizUtils.formatLocalizedDateTime(
                item.addTime,
                needHour = true,
                needMinute = true,
                needSecond = true
            )
        )
    }
}
