/*
 * Maps subscription-list events onto ReadPagePayHintDView's static pay and countdown handlers,
 * using the hint view held from construction. Row taps look up the entity by position and ignore
 * null rows.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View

import com.tormelin.ereader.ui.adapter.ReadPagePayHintDSubsListAdapter

class ReadPagePayHintDSubsListAdapterListener(val hintView: ReadPagePayHintDView) :
    ReadPagePayHintDSubsListAdapter.AdapterListener {
    override fun onItemClick(adapter: ReadPagePayHintDSubsListAdapter, view: View, position: Int) {
        when (val entity = adapter.getItem(position)) {
            null -> {}
            else -> {
                // Only the new bonus offer is paid from a plain row tap; rows without one do
                // nothing.
                entity.newBonus?.let {
                    ReadPagePayHintDView.onNewBonusPay(hintView, it)
                }
            }
        }
    }

    override fun onSVIPItemClick(adapter: ReadPagePayHintDSubsListAdapter, view: View, position: Int) {
        when (val entity = adapter.getItem(position)) {
            null -> {}
            else -> {
                when (entity) {
                    else -> {
                        // svip wins over vip, and the last argument is true only for the vip
                        // fallback.
                        if (entity.svip != null) {
                            ReadPagePayHintDView.onSvipCardPay(hintView, entity.svip, false)
                            return
                        }
                        entity.vip?.let {
                            ReadPagePayHintDView.onSvipCardPay(hintView, it, true)
                        }

                    }
                }
            }
        }
    }

    /**
     * Countdown end uses the same request as the coin list's expiry and the activity-zone
     * countdown.
     */
    override fun onCountdownFinished() {
        ReadPagePayHintDView.onCountdownFinishedRequest(hintView)
    }
}
