/*
 * Binds each recommended book row to its name and to a cover loaded from the item's URL, with the
 * default book cover drawable passed as the placeholder. This adapter registers no click listeners
 * in convert.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.VipsMembershipRecommendBook

class VipsMembershipRecommendBookListAdapter : BaseQuickAdapter<VipsMembershipRecommendBook, BaseViewHolder>(R.layout.vips_membership_recommend_book_list_item) {
    public override fun convert(helper: BaseViewHolder, item: VipsMembershipRecommendBook) {
        (helper.getView<View>(R.id.bookCoverView) as ImageView).loadImage(item.coverUrl, R.drawable.default_book_cover_icon)
        helper.setText(R.id.bookNameView, item.name)
    }
}
