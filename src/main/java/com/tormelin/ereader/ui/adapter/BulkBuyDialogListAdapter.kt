/*
 * Shows bulk-buy options in a dialog list and keeps one selection, stored as an adapter position.
 * setSelectedPosition stores the position and rebinds every row, and convert marks the row whose
 * position matches. getSelectedItem reads the item at that position. setNewData clears the
 * selection so it does not carry over to a new list. Night colors apply only when the adapter was
 * built with enableNightTheme and ReadBookControl reports night mode at bind time.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.BulkBuyInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.AppBizUtils

class BulkBuyDialogListAdapter(private val enableNightTheme: Boolean = false) :
    BaseQuickAdapter<BulkBuyInfo, BaseViewHolder>(R.layout.bulk_buy_dialog_list_item) {
    /**
     * -1 means nothing is selected. getSelectedItem passes it straight to getItem and returns that
     * nullable result.
     */
    private var selectedPosition = -1

    /**
     * Because the && in convert short-circuits, this is only evaluated when enableNightTheme is
     * true.
     */
    private val readBookControlLazy by lazy {
        getReadBookControl()
    }

    private fun getReadBookControlInstance(): ReadBookControl {
        return readBookControlLazy
    }

    private fun getReadBookControl(): ReadBookControl {
        return ReadBookControl.getInstance()
    }

    /**
     * Positions at or past itemCount become -1. For example, with 5 items, 5 becomes -1. Negative
     * values are stored as given. A full refresh is needed so the previously selected row is
     * rebound and loses its selected state.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        if (position >= itemCount) {
            selectedPosition = -1
        }
        notifyDataSetChanged()
    }

    fun getSelectedItem(): BulkBuyInfo? {
        return this.getItem(selectedPosition)
    }

    override fun convert(helper: BaseViewHolder, item: BulkBuyInfo) {

        try {
            helper.getView<ViewGroup>(R.id.rootView)
                .isSelected = (helper.adapterPosition == selectedPosition)
            helper.setText(R.id.titleView, item.name)
            // setGone shows the view when its flag is true, so a null or blank discount removes
            // the label and its space.
            if (item.discount.isNullOrBlank()) {
                helper.setGone(R.id.discountView, false)
            } else {
                helper.setGone(R.id.discountView, true)
                helper.setText(R.id.discountView, item.discount)
            }
            helper.setText(
                R.id.priceValueView,
                AppBizUtils.getFormattedString(
                    CDApplication.appContext,
                    R.string.money_suffix,
                    item.coin.toString()
                )
            )

            // An originCoin of 0 means there is no original price to show. setVisible(false) hides
            // the view but keeps its space.
            if (item.originCoin == 0) {
                helper.setVisible(R.id.priceOriginalValueView, false)
            } else {
                helper.setVisible(R.id.priceOriginalValueView, true)
                helper.setText(
                    R.id.priceOriginalValueView,
                    AppBizUtils.getFormattedString(
                        CDApplication.appContext,
                        R.string.money_suffix,
                        item.originCoin.toString()
                    )
                )
                val originalPriceView = helper.getView<TextView>(R.id.priceOriginalValueView)
                // The strike-through flag is OR-ed into the existing flags, marking this as the
                // price that coin replaces.
                originalPriceView.paintFlags =
                    originalPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

            // Both branches set every background and color, so a recycled row never keeps the
            // other theme's styling.
            if (enableNightTheme && getReadBookControlInstance().isNightMode) {
                helper.setBackgroundRes(R.id.rootView, R.drawable.bulk_buy_list_item_night_bg)
                helper.setTextColor(R.id.titleView, Color.parseColor("#deffffff"))
                helper.setTextColor(R.id.discountView, Color.parseColor("#ddffffff"))
                helper.setBackgroundRes(R.id.discountView, R.drawable.bulk_buy_list_item_discount_night_bg)
                helper.setTextColor(R.id.priceValueView, Color.parseColor("#923061"))
                helper.setTextColor(R.id.priceOriginalValueView, Color.parseColor("#bdbdbd"))
            } else {
                helper.setBackgroundRes(R.id.rootView, R.drawable.bulk_buy_list_item_bg)
                helper.setTextColor(
                    R.id.titleView,
                    mContext.resources.getColor(R.color.main_text_color)
                )
                helper.setTextColor(
                    R.id.discountView,
                    mContext.resources.getColor(R.color.white)
                )
                helper.setBackgroundRes(R.id.discountView, R.drawable.bulk_buy_list_item_discount_bg)
                helper.setTextColor(R.id.priceValueView, Color.parseColor("#f450a1"))
                helper.setTextColor(R.id.priceOriginalValueView, Color.parseColor("#bdbdbd"))
            }
        } catch (e: Exception) {

        }
    }

    override fun setNewData(data: MutableList<BulkBuyInfo>?) {
        // The selection is reset before super binds the new rows, so no row of the new data shows
        // as selected.
        selectedPosition = -1
        super.setNewData(data)
    }
}
