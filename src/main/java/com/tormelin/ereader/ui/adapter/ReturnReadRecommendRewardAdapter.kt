/*
 * Binds one reward entry per row (icon, name and remark), with day or night colours chosen from
 * ReadBookControl's night flag. The chosen highlight colour is passed along with the remark to
 * SpannableStrUtil.colorNumbers, so the remark's colouring also follows the theme.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.ReturnReadRecommendRewardInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.SpannableStrUtil

class ReturnReadRecommendRewardAdapter :BaseQuickAdapter<ReturnReadRecommendRewardInfo, BaseViewHolder>(R.layout.return_read_recommend_reward_item) {
    override fun convert(helper: BaseViewHolder, item: ReturnReadRecommendRewardInfo) {
        var isNight = ReadBookControl.getInstance().isNightMode

        val nameView = helper.getView<TextView>(R.id.nameView)
        val remarkView = helper.getView<TextView>(R.id.remarkView)

        // Assigned in both branches before use: pink-magenta by day, a darker shade by night.
        var remarkHighLightColor: Int
        if(isNight){
            helper.setBackgroundRes(R.id.rootView,R.drawable.return_read_recommend_reward_list_item_bg_night)
            helper.setTextColor(R.id.nameView,android.graphics.Color.parseColor("#ffffff"))
            helper.setTextColor(R.id.remarkView,android.graphics.Color.parseColor("#999999"))
            remarkHighLightColor = android.graphics.Color.parseColor("#923061")
        }else{
            helper.setBackgroundRes(R.id.rootView,R.drawable.return_read_recommend_reward_list_item_bg)
            helper.setTextColor(R.id.nameView,android.graphics.Color.parseColor("#333333"))
            helper.setTextColor(R.id.remarkView,android.graphics.Color.parseColor("#333333"))
            remarkHighLightColor = android.graphics.Color.parseColor("#ea328d")
        }

        nameView.text = item.name
        // The remark text goes through SpannableStrUtil.colorNumbers with the theme's highlight
        // colour instead of being set directly.
        remarkView.text = SpannableStrUtil.colorNumbers(item.remark,remarkHighLightColor)
        // The alpha is set inside also, which returns the same view, so the dimming is applied
        // before the image load is chained on.
        helper.getView<RoundCornerImageView>(R.id.iconView).also { view->
            if(isNight) {
                view.alpha = 0.4f
            }else{
                view.alpha = 1.0f
            }
        }.loadImage(
            item.imgUrl,
            dontAnimate = true
        )
    }
}
