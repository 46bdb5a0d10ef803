/*
 * Shows each benefit as a row with an icon loaded from its URL and its title text.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.DailyCoinsBundleBenefitItem

class DailyCoinsBundleBenefitListAdapter : BaseQuickAdapter<DailyCoinsBundleBenefitItem, BaseViewHolder>(
    R.layout.daily_coins_bundle_benefit_list_item
) {
    override fun convert(helper: BaseViewHolder, item: DailyCoinsBundleBenefitItem) {

        // Loads the image from iconUrl into the recycled icon view on every bind.
        helper.getView<ImageView>(R.id.iconView).loadImage(item.iconUrl)
        helper.setText(R.id.contentView, item.title)
    }
}
