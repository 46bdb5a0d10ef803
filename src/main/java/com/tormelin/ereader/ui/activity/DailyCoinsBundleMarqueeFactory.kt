/*
 * Turns each DailyCoinsBundleRaceInfo into one marquee row. The avatar is loaded from headImgUrl,
 * with default_user_head passed to loadImage. The text views show the nickname with the remark,
 * and the time string unchanged.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.DailyCoinsBundleRaceInfo
import com.gongwen.marqueen.MarqueeFactory

class DailyCoinsBundleMarqueeFactory(mContext: Context) :
    MarqueeFactory<LinearLayout, DailyCoinsBundleRaceInfo>(mContext) {

    private val inflater = LayoutInflater.from(mContext)

    override fun generateMarqueeItemView(data: DailyCoinsBundleRaceInfo): LinearLayout {
        val view =
            inflater.inflate(R.layout.daily_coins_bundle_marquee_item, null) as LinearLayout
        val iconView = view.findViewById<ImageView>(R.id.headView)
        iconView.loadImage(data.headImgUrl, R.drawable.default_user_head)
        val contentView = view.findViewById<TextView>(R.id.contentView)
        // Joins nickname and remark with four spaces, so nickname "reader1" and remark "won 50"
        // become "reader1    won 50".
        val rewardMsg = "${data.nickname}    ${data.remark}"
        contentView.text = rewardMsg
        val timeView = view.findViewById<TextView>(R.id.timeView)
        timeView.text = data.time
        return view
    }

}
