/*
 * Binds each library category row to its title and subtitle, plus up to two covers from the
 * category's image list. The first image goes into the large cover and the second into the small
 * one.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.VipsMembershipVipLibraryCategory

class VipsMembershipLibraryCategoryListAdapter : BaseQuickAdapter<VipsMembershipVipLibraryCategory, BaseViewHolder>(R.layout.vips_membership_library_category_list_item) {
    public override fun convert(helper: BaseViewHolder, item: VipsMembershipVipLibraryCategory) {
        // Images after the second are ignored. With only one image, the small cover is not loaded,
        // and an empty list loads neither cover, so those views keep whatever they showed before.
        if (item.imagesList.isNotEmpty()) {
            if (item.imagesList.size > 0) {
                (helper.getView<View>(R.id.bigBookCoverView) as ImageView).loadImage(item.imagesList[0].img, R.drawable.default_book_cover_icon)
            }

            if (item.imagesList.size > 1) {
                (helper.getView<View>(R.id.smallBookCoverView) as ImageView).loadImage(item.imagesList[1].img, R.drawable.default_book_cover_icon)
            }
        }

        helper.setText(R.id.titleView, item.title)
        helper.setText(R.id.subTitleView, item.subTitle)
    }
}
