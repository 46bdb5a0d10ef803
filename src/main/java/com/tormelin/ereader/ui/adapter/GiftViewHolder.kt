/*
 * Binds one gift reward image inside a grid cell for DailyCoinsBundleExtGiftAdapter. It combines
 * the adapter's enableNightTheme flag with the reader's global night-mode state to choose a dark
 * overlay and a matching placeholder.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.ExtCardRewards
import com.tormelin.ereader.readerengine.ReadBookControl

class GiftViewHolder(itemView: View, val adapter: DailyCoinsBundleExtGiftAdapter) :
    RecyclerView.ViewHolder(itemView) {
    val imageView = itemView.findViewById<RoundCornerImageView>(R.id.giftItemImageView)
    val maskView = itemView.findViewById<View>(R.id.maskView)

    fun bindData(data: ExtCardRewards, position: Int) {
        // Night styling needs both conditions: the adapter must allow it and ReadBookControl must
        // report night mode. Otherwise the day mask and placeholder are used.
        val isNightMode =
            adapter.enableNightTheme && ReadBookControl.getInstance().isNightMode
        maskView.visibility = if (isNightMode) View.VISIBLE else View.GONE
        val placeholder = if (isNightMode) {
            R.drawable.daily_coins_bundle_gift_item_default_night_bg
        } else {
            R.drawable.daily_coins_bundle_gift_item_default_bg
        }
        // The scale type is set before loading, so both the placeholder and the loaded image fit
        // inside the view without cropping.
        imageView.scaleType = android.widget.ImageView.ScaleType.CENTER_INSIDE
        imageView.loadImage(
            data.imageUrl,
            placeholder = placeholder
        )
    }
}
