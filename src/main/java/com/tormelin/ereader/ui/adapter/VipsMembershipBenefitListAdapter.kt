/*
 * Binds each membership benefit row to its text and to an icon loaded from the item's URL. The
 * default benefit drawable is passed to the loader as the placeholder.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.VipsMembershipBenefit

class VipsMembershipBenefitListAdapter : BaseQuickAdapter<VipsMembershipBenefit, BaseViewHolder>(R.layout.vips_membership_benefit_list_item) {
    public override fun convert(helper: BaseViewHolder, item: VipsMembershipBenefit) {
        (helper.getView<View>(R.id.benefitItemIcon) as ImageView).loadImage(item.iconUrl, R.drawable.vips_membership_benefit_item_default_icon)
        helper.setText(R.id.benefitItemText, item.text)
    }
}
