/*
 * The clicked view is ignored, and every span id is handed on without any check.
 */
package com.tormelin.ereader.pay

import android.view.View
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.web.OnSpanClickListener

/**
 * Forwards clicks on spans in the pay help hint to the service item handler, passing the span id.
 */
class PayHelpHintSpanClickListener : OnSpanClickListener {

    override fun onSpanClick(v: View, id: Int) {
        AppBizUtils.onServiceItemClick(id)
    }

}
