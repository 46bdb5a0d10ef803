/*
 * Lists coupons with single selection and collapsible descriptions. setSelectedPosition stores the
 * chosen row, updates each item's isSelected flag and redraws, and convert ticks the checkbox at
 * that position. Each item caches its one-line short description and needExpand flag on first
 * bind.
 */
package com.tormelin.ereader.ui.adapter

import android.text.Layout
import android.text.StaticLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.CouponItem
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpannableStrUtil

class CouponListAdapter : BaseQuickAdapter<CouponItem, BaseViewHolder>(R.layout.coupon_list_item) {

    @JvmField
    var selectedPosition = -1

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        data.forEachIndexed { index, item ->
            item.isSelected = index == position
        }
        notifyDataSetChanged()
    }

    fun getSelectedItem(): CouponItem? {
        return getItem(selectedPosition)
    }

    override fun convert(helper: BaseViewHolder, item: CouponItem) {
        helper.addOnClickListener(
            R.id.contentGroupView,
            R.id.descGroupView,
        )
        helper.setText(
            R.id.priceView,
            SpannableStrUtil.sizeNumbers(
                mContext.resources.getString(R.string.price_unit) + item.money,
                28
            )
        )
        helper.setText(R.id.typeNameView, item.name)
        helper.setText(R.id.titleView, item.extText)
        helper.setText(
            R.id.timeView,
            mContext.resources.getString(R.string.valid_until) + AppBizUtils.formatUtcDateTimeLegacy(
                item.endTime, fullDateTime = false
            )
        )
        // The two-character \r\n escape is replaced first, since replacing \n first would leave a
        // literal backslash-r before the newline.
        val desc = item.desc
            .replace("\\r\\n", "\r\n")
            .replace("\\n", "\n")
        val descTextView = helper.getView<TextView>(R.id.descView)
        // Computed only while shortDesc is null or blank, so later binds reuse the cached values.
        item.shortDesc.let { shortDesc ->
            if (shortDesc.isNullOrBlank()) {
                // The short description is the part of the text that fits on the first line
                val staticLayout = StaticLayout(
                    desc, descTextView.paint, descTextView.maxWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false
                )
                // getLineEnd(0) is the offset past the first wrapped line, trailing newline
                // included, which is then stripped; "Valid for all books\nNot combinable" gives
                // "Valid for all books", so needExpand is true.
                val newShortDesc = desc.substring(0, staticLayout.getLineEnd(0)).replace("\n", "")
                item.shortDesc = newShortDesc
                item.needExpand = desc != item.shortDesc
            }
        }
        if (item.needExpand) {
            helper.setGone(R.id.expandIconView, true)
            if (item.expanded) {
                descTextView.text = desc
                helper.setImageResource(
                    R.id.expandIconView, R.drawable.coupon_list_item_collapse_icon
                )
            } else {
                descTextView.text = item.shortDesc
                helper.setImageResource(
                    R.id.expandIconView, R.drawable.coupon_list_item_expand_icon
                )
            }
        } else {
            helper.setGone(R.id.expandIconView, false)
            descTextView.text = desc
        }
        // Compared by position rather than isSelected; setSelectedPosition keeps both in step.
        helper.getView<TextView>(R.id.checkboxView).isSelected =
            helper.adapterPosition == selectedPosition
    }
}
