/*
 * Builds one row view for each marquee message in the daily coins bundle banner. The message text
 * is styled by SpannableStrUtil.formatBracketText with a fixed highlight color and a 12sp size.
 * Rows flagged showIcon also show two card icons. The icons take their state from the single
 * SignCardBundleInfoGain passed to the constructor, so every icon row from one factory shows the
 * same progress.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.MarqueeMsg
import com.tormelin.ereader.model.SignCardBundleInfoGain
import com.tormelin.ereader.util.SpannableStrUtil
import com.gongwen.marqueen.MarqueeFactory

class DailyCoinsBundleBMarqueeFactory(
    mContext: Context,
    private val signCardBundleInfoGain: SignCardBundleInfoGain
) : MarqueeFactory<LinearLayout, MarqueeMsg>(mContext) {

    private val inflater = LayoutInflater.from(mContext)

    override fun generateMarqueeItemView(data: MarqueeMsg): LinearLayout {
        val view =
            inflater.inflate(R.layout.daily_coins_bundle_b_marquee_item, null) as LinearLayout
        val cardTaskGroup = view.findViewById<ViewGroup>(R.id.cardTaskGroup)
        val taskIcon1View = view.findViewById<ImageView>(R.id.taskIcon1)
        val taskIcon2View = view.findViewById<ImageView>(R.id.taskIcon2)
        val contentView = view.findViewById<TextView>(R.id.contentView)
        val rewardMsg = SpannableStrUtil.formatBracketText(
            data.content, Color.parseColor("#ea328d"), true, true,
            DisplayUtil.spToPx(mContext, 12f)
        )
        contentView.text = rewardMsg
        if (data.showIcon) {
            cardTaskGroup.visibility = View.VISIBLE
            // The first icon becomes active once buyNum reaches 1 and the second once it reaches
            // 2. So buyNum 0 gives two inactive icons, 1 gives active then inactive, and 3 gives
            // two active icons.
            var resId = if (signCardBundleInfoGain.buyNum > 0) {
                R.drawable.limit_card_free_coin_card_activation
            } else {
                R.drawable.limit_card_free_coin_card_inactivated
            }
            taskIcon1View.setImageResource(resId)
            resId = if (signCardBundleInfoGain.buyNum > 1) {
                R.drawable.limit_card_free_coin_card_activation
            } else {
                R.drawable.limit_card_free_coin_card_inactivated
            }
            taskIcon2View.setImageResource(resId)
        } else {
            // GONE rather than INVISIBLE, so rows without icons reserve no space for them.
            cardTaskGroup.visibility = View.GONE
        }
        return view
    }

}
