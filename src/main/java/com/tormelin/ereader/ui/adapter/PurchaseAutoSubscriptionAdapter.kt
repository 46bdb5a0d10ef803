/*
 * Quick-adapter list of auto-subscribed books. Each row shows the cover, name and author, and
 * exposes two clickable child views to the host.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.PurchaseAutoSubscription

/**
 * 自动订阅列表的 Adapter
 */
class PurchaseAutoSubscriptionAdapter :
    BaseQuickAdapter<PurchaseAutoSubscription, BaseViewHolder>(R.layout.purchase_auto_subscription_list_item) {

    override fun convert(helper: BaseViewHolder, item: PurchaseAutoSubscription) {
        val bookCoverView = helper.getView<ImageView>(R.id.bookCoverView)
        bookCoverView.loadImage(item.bookImgUrl, placeholder = R.drawable.default_book_cover_icon)
        helper.setText(R.id.bookNameView, item.bookName)
        helper.setText(R.id.bookAuthorView, item.authorName)

        // Registered child ids are reported through the adapter's item-child click callback, so
        // the host tells the option and cancel buttons apart by view id.
        helper.addOnClickListener(R.id.optionView, R.id.cancelSubsView)
    }

}
