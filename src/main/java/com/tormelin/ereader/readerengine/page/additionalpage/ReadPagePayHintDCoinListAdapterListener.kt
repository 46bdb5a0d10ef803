/*
 * Forwards coin-list events to ReadPagePayHintDView: the more button opens the coin shop, a row
 * tap pays for that item, and expiry reuses the countdown-finished handler.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View

import com.tormelin.ereader.ui.adapter.ReadPagePayHintDCoinListAdapter

class ReadPagePayHintDCoinListAdapterListener(val hintView: ReadPagePayHintDView) :
    ReadPagePayHintDCoinListAdapter.AdapterListener {
    override fun onMoreClick() {
        ReadPagePayHintDView.onCoinShopRequest(hintView)
    }

    override fun onItemClick(adapter: ReadPagePayHintDCoinListAdapter, view: View, position: Int) {
        // A position with no item returns before the pay call.
        ReadPagePayHintDView.onCoinItemPay(hintView, adapter.getItem(position) ?: return)
    }

    override fun onExpired() {
        ReadPagePayHintDView.onCountdownFinishedRequest(hintView)
    }
}
