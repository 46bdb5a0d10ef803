/*
 * Routes taps on activity-zone list rows to static pay handlers on ReadPagePayHintDView, passing
 * the hint view given at construction. Each callback looks up the row by position, does nothing
 * when the row is null, and forwards at most one field of the entity.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.view.View

import com.tormelin.ereader.ui.adapter.ReadPagePayHintDActivityZoneListAdapter

class ReadPagePayHintDActivityZoneListAdapterListener(val hintView: ReadPagePayHintDView) :
    ReadPagePayHintDActivityZoneListAdapter.AdapterListener {
    override fun onCoinClick(adapter: ReadPagePayHintDActivityZoneListAdapter, view: View, position: Int) {
        when (val entity = adapter.getItem(position)) {
            null -> {}
            else -> {
                when (entity) {
                    else -> {
                        // A row without a coin shop item is ignored.
                        entity.coinShopItem?.let {
                            ReadPagePayHintDView.onCoinItemPay(hintView, it)
                        }
                        return
                    }
                }
            }
        }
    }

    override fun onSvipCardClick(adapter: ReadPagePayHintDActivityZoneListAdapter, view: View, position: Int) {
        when (val entity = adapter.getItem(position)) {
            null -> {}
            else -> {
                when (entity) {
                    else -> {
                        // An svip card takes precedence, so vip is sent with the flag true only
                        // when svip is null.
                        if (entity.svipCardInfo != null) {
                            ReadPagePayHintDView.onSvipCardPay(hintView, entity.svipCardInfo, false)
                            return
                        }
                        entity.vipCardInfo?.let {
                            ReadPagePayHintDView.onSvipCardPay(hintView, it, true)
                        }
                        return
                    }
                }
            }
        }
    }

    override fun onNewBonusClick(adapter: ReadPagePayHintDActivityZoneListAdapter, view: View, position: Int) {
        val entity = adapter.getItem(position)
        when {
            entity == null -> {}
            // Rows with no new bonus info match no branch, so nothing happens.
            entity.newBonusInfo != null -> entity.newBonusInfo.let {
                ReadPagePayHintDView.onNewBonusPay(hintView, it)
            }
        }
    }
}
