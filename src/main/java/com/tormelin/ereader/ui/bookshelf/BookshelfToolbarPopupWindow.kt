/*
 * Shows a small dropdown from the bookshelf toolbar with three buttons and a tip marker. The
 * buttons do not act themselves. Each posts Unit on its own LiveEventBus key, closes the popup and
 * then records the click, so whatever observes those keys opens read history, customer service or
 * edit mode. The caller can show or hide the tip marker at any time after construction.
 */
package com.tormelin.ereader.ui.bookshelf

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.tormelin.app.ereader.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class BookshelfToolbarPopupWindow(context: Context) : PopupWindow(context) {

    private val customServiceTipView: View

    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // With both focus and outside touches enabled, a tap outside the popup dismisses it.
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val rootView = LayoutInflater.from(context).inflate(R.layout.bookshelf_toolbar_popup_view, null)
        customServiceTipView = rootView.findViewById(R.id.customServiceTipView)

        rootView.findViewById<View>(R.id.readHistoryBtn).setOnClickListener {
            // Each key string must match exactly the key its observer subscribes to, otherwise the
            // event reaches nobody.
            LiveEventBus.get<Unit>("bookshelfToolbarPopupReadHistory").post(Unit)
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        rootView.findViewById<View>(R.id.customServiceBtn).setOnClickListener {
            LiveEventBus.get<Unit>("bookshelfToolbarPopupShowCustomService").post(Unit)
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        rootView.findViewById<View>(R.id.bookshelfEditBtn).setOnClickListener {
            LiveEventBus.get<Unit>("bookshelfToolbarPopupEdit").post(Unit)
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        contentView = rootView
    }

    fun setCustomServiceTipVisible(isVisible: Boolean) {
        try {
            if (isVisible) {
                customServiceTipView.visibility = View.VISIBLE
            } else {
                customServiceTipView.visibility = View.GONE
            }
        } catch (e: Exception) {

        }
    }

}
