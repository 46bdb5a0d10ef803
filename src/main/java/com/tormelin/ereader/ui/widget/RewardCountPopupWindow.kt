/*
 * Shows a drop-down list for picking a gift count inside the reward dialog, backed by
 * RewardCountPopupAdapter. setGiftCountList rebuilds the list so that it ends with exactly one
 * custom entry (type 1). updateCustomValue and resetCustomValue change that entry's value and move
 * the adapter's selection. Tapping a row reports the item and its position to the OnSelectListener
 * and closes the popup, and getSelectedItem reads the selection back from the adapter.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.model.RewardGiftCountInfo
import com.tormelin.ereader.ui.adapter.RewardCountPopupAdapter

/**
 * 打赏弹窗内数量选择PopupWindow
 */
internal class RewardCountPopupWindow(context: Context) : PopupWindow(context) {

    private lateinit var recyclerView: RecyclerView
    /**
     * Created on first use, which happens in init.
     */
    private val countAdapter by lazy { RewardCountPopupAdapter() }

    private var listener: OnSelectListener? = null

    init {
        width = getDp(112)
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        isOutsideTouchable = true // 外部点击自动dismiss
        isFocusable = true
        // A transparent background leaves only the inflated layout visible.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val view =
            LayoutInflater.from(context).inflate(R.layout.reward_gift_count_popup_view, null, false)
        recyclerView = view.findViewById(R.id.countRecyclerView)

        // Rows the adapter cannot resolve are ignored, so the listener is not called and the popup
        // stays open.
        countAdapter.setOnItemClickListener { _, _, i ->
            val item: RewardGiftCountInfo = countAdapter.getItem(i) ?: return@setOnItemClickListener
            listener?.onSelect(item, i)
            dismiss()
        }
        recyclerView.adapter = countAdapter

        contentView = view
    }

    fun setOnSelectListener(listener: OnSelectListener?) {
        this.listener = listener
    }

    fun getSelectedItem(): RewardGiftCountInfo? {
        return countAdapter.getSelectedItem()
    }

    /**
     * Works on a copy, so the caller's list is left untouched. For example, [1, 10, custom(5)]
     * becomes [1, 10, custom(0)]: old type-1 entries are removed and a fresh one with value 0 is
     * appended last.
     */
    fun setGiftCountList(giftCountList: ArrayList<RewardGiftCountInfo>) {
        val originList = giftCountList.toMutableList()
        val iterator = originList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (1 == item.type) {
                iterator.remove()
            }
        }
        originList.add(RewardGiftCountInfo(value = 0, type = 1))
        countAdapter.setNewData(originList)
    }

    /**
     * Only the first type-1 entry is changed and selected, and if none exists nothing happens.
     */
    fun updateCustomValue(value: Int) {
        var index = 0
        for (item in countAdapter.data) {
            if (1 == item.type) {
                item.value = value
                countAdapter.setSelectedPosition(index, true)
                break
            }
            index++
        }
    }

    /**
     * Zeroes every custom entry and moves the selection back to the first row.
     */
    fun resetCustomValue() {
        for (item in countAdapter.data) {
            if (1 == item.type) {
                item.value = 0
            }
        }

        countAdapter.setSelectedPosition(0, true)
    }

    fun selectItem(position: Int) {
        countAdapter.setSelectedPosition(position)
    }

    fun interface OnSelectListener {
        fun onSelect(info: RewardGiftCountInfo, position: Int)
    }

}
