package com.tormelin.ereader.pay

import android.view.View
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.web.OnLinkClickListener

/**
 * Passes only the link index to AppBizUtils.onServiceItemClick; the clicked view is ignored and may be null.
 */
class CoinShopBLinkClickListener : OnLinkClickListener {

    override fun onItemClick(view: View?, index: Int) {
        AppBizUtils.onServiceItemClick(index)
    }

}
