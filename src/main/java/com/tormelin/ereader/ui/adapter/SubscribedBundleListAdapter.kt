/*
 * Binds subscribed bundle rows in a popup list, showing each card's title and its expiry time as
 * given; exceptions while binding are printed instead of thrown.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ActiveCardInfo

class SubscribedBundleListAdapter :
    BaseQuickAdapter<ActiveCardInfo, BaseViewHolder>(R.layout.pop_window_subscribed_bundle_rv_item) {
    override fun convert(helper: BaseViewHolder, item: ActiveCardInfo) {
        try {
            // The title view id comes from com.appsflyer.R, not the app's R class.
            helper.setText(com.appsflyer.R.id.title, item.title)
            helper.setText(R.id.subTitle, item.expireTime)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
