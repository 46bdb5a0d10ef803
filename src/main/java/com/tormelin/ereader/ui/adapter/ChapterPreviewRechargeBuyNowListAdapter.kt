/*
 * Shows recharge offers on the reading page and keeps track of which one is selected, so the
 * selected row can be styled and read back. setNewData picks the first offer marked isDefault
 * before the rows are bound. setSelectedPosition changes the choice and redraws every row, and
 * getSelectedItem returns the offer at the stored position.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ChapterPreviewRechargeBuyNowItem
import com.tormelin.ereader.readerengine.ReadBookControl

class ChapterPreviewRechargeBuyNowListAdapter : BaseQuickAdapter<ChapterPreviewRechargeBuyNowItem, BaseViewHolder>(R.layout.read_page_recharge_buy_now_list_item) {

    /**
     * Becomes −1 when the data is empty or null. Each bind compares it with the row's adapter
     * position.
     */
    private var selectedPosition: Int = 0

    private fun createReadBookControl() = ReadBookControl.getInstance()
    private val readBookControlLazy = lazy { createReadBookControl() }
    private val readBookControl: ReadBookControl
        get() = readBookControlLazy.value

    /**
     * A value at or past itemCount falls back to 0. A negative value is kept unchanged.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        if (selectedPosition >= itemCount) {
            selectedPosition = 0
        }
        notifyDataSetChanged()
    }

    fun getSelectedItem() = getItem(selectedPosition)

    /**
     * Example: if the offers at indexes 1 and 3 are both marked default, 1 is chosen. If none is
     * marked, selectedPosition keeps its previous value.
     */
    override fun setNewData(data: MutableList<ChapterPreviewRechargeBuyNowItem>?) {
        if (data.isNullOrEmpty()) {
            selectedPosition = -1
        } else {
            run loop@{
                data.forEachIndexed { index, option ->
                    if (option.isDefault) {
                        selectedPosition = index
                        return@loop
                    }
                }
            }
        }

        // Called after the default is chosen, because super.setNewData triggers the rebind that
        // reads selectedPosition.
        super.setNewData(data)
    }

    override fun convert(helper: BaseViewHolder, item: ChapterPreviewRechargeBuyNowItem) {
        try {
            // Night mode always applies here; there is no flag to turn it off.
            if (readBookControl.isNightMode) {
                helper.setBackgroundRes(R.id.rootView, R.drawable.read_page_recharge_buy_now_list_item_night_bg)
                helper.setTextColor(R.id.titleView, Color.WHITE)
                helper.setTextColor(R.id.subTitleView, Color.parseColor("#923061"))

                helper.setTextColor(R.id.discountView, Color.parseColor("#deffffff"))
                helper.setBackgroundRes(R.id.discountView, R.drawable.read_page_recharge_buy_now_list_item_discount_night_bg)
            } else {
                helper.setBackgroundRes(R.id.rootView, R.drawable.read_page_recharge_buy_now_list_item_bg)
                helper.setTextColor(R.id.titleView, mContext.resources.getColor(R.color.main_text_color))
                helper.setTextColor(R.id.subTitleView, Color.parseColor("#f450a1"))

                helper.setTextColor(R.id.discountView, Color.WHITE)
                helper.setBackgroundRes(R.id.discountView, R.drawable.read_page_recharge_buy_now_list_item_discount_bg)
            }

            // The selected state on the root view lets its background drawable show which offer is
            // chosen.
            helper.getView<ViewGroup>(R.id.rootView).isSelected = helper.adapterPosition == selectedPosition

            helper.setText(R.id.titleView, item.title)
            if (item.extReward.isNullOrBlank()) {
                helper.setGone(R.id.subTitleView, false)
            } else {
                helper.setGone(R.id.subTitleView, true)
                helper.setText(R.id.subTitleView, item.extReward)
            }
            if (item.percent.isNullOrBlank()) {
                helper.setGone(R.id.discountView, false)
            } else {
                helper.setGone(R.id.discountView, true)
                helper.setText(R.id.discountView, item.percent)
            }
        } catch (ex: Exception) {
            // Binding errors are ignored.
        }
    }

}
