/*
 * Binds a ChapterDiscountInfo into one tile of the bulk-buy list on the reader's pay-hint guide
 * screen; BaseQuickAdapter runs this for every visible or recycled row. The item supplies the
 * chapter count, the current and old price, the discount label and the isDefault flag. That flag
 * marks the tile selected, insets the coin area and highlights the price. The theme is read from
 * ReadBookControl.instance on each bind, and both branches set every view they touch, so reused
 * holders carry nothing over.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpannableStrUtil

/**
 * 阅读器批量购买引导界面批量购买列表适配器
 */
class ReadPagePayHintCBulkBuyListAdapter : BaseQuickAdapter<ChapterDiscountInfo, BaseViewHolder>(R.layout.read_page_pay_hint_c_bulk_buy_list_item) {

    /**
     * Any exception during binding is printed and the row is left as far as it got.
     */
    override fun convert(helper: BaseViewHolder, item: ChapterDiscountInfo) {
        try {
            val rootView = helper.getView<ViewGroup>(R.id.rootView)

            rootView.isSelected = item.isDefault

            helper.setText(R.id.chapterCountView, item.value)
            // Only the exact string "1" picks the singular chapter label. Any other value,
            // including empty or "01", picks the plural one.
            if (item.value == "1") {
                helper.setText(R.id.chapterCountHintView, R.string.read_page_pay_hint_bulk_buy_chapter)
            } else {
                helper.setText(R.id.chapterCountHintView, R.string.read_page_pay_hint_bulk_buy_chapters)
            }
            helper.setText(R.id.coinView, AppBizUtils.getFormattedString(CDApplication.appContext,R.string.money_suffix,item.coin.toString()))
            // An originCoin of 0 makes the old price invisible but keeps its space. Otherwise the
            // amount goes through the same money_suffix format as the current price, e.g. 300 is
            // formatted like a coin value of 300, and is then passed to strikeNumbers.
            if (item.originCoin == 0) {
                helper.setVisible(R.id.originCoinView, false)
            } else {
                helper.setVisible(R.id.originCoinView, true)
                val originMoneyText = AppBizUtils.getFormattedString(
                    CDApplication.appContext,
                    R.string.money_suffix,
                    item.originCoin.toString()
                )
                helper.setText(R.id.originCoinView, SpannableStrUtil.strikeNumbers(originMoneyText))
            }
            // 折扣
            if (item.discount.isNullOrEmpty() || item.discount == "0") {
                // A null, empty or "0" discount removes the badge with GONE and clears its text,
                // so a reused holder shows no stale label.
                helper.setGone(R.id.discountView, false)
                helper.setText(R.id.discountView,"")
            } else {
                helper.setGone(R.id.discountView, true)
                helper.setText(R.id.discountView,item.discount)
            }
            // 选中后增加左、右、下间距
            val spacing = 2.dp
            val coinGroupView = helper.getView<ViewGroup>(R.id.coinGroupView)
            val lp = coinGroupView.layoutParams
            (lp as? LinearLayout.LayoutParams)?.let {
                if (item.isDefault) {
                    it.setMargins(spacing, 0, spacing, spacing)
                } else {
                    it.setMargins(0, 0, 0, 0)
                }
                // Assigning the params back makes the view lay out again, so the changed margins
                // take effect.
                coinGroupView.layoutParams = it
            }
            //UI
            if (ReadBookControl.instance.isNightMode) {
                rootView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_night_bg)

                helper.setTextColor(R.id.chapterCountView, Color.parseColor("#deffffff"))
                helper.setTextColor(R.id.chapterCountHintView, Color.parseColor("#61ffffff"))
                coinGroupView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_coin_night_bg)
                if (item.isDefault) {
                    helper.setTextColor(R.id.coinView, Color.parseColor("#ea328d"))
                } else {
                    helper.setTextColor(R.id.coinView, Color.parseColor("#ddffffff"))
                }
                helper.setTextColor(R.id.originCoinView, Color.parseColor("#61ffffff"))

                val discountView = helper.getView<TextView>(R.id.discountView)
                discountView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_tip_night_bg)
                discountView.setTextColor(Color.parseColor("#deffffff"))
            } else {
                rootView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_bg)

                helper.setTextColor(R.id.chapterCountView, Color.parseColor("#333333"))
                helper.setTextColor(R.id.chapterCountHintView, Color.parseColor("#999999"))
                coinGroupView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_coin_bg)
                if (item.isDefault) {
                    helper.setTextColor(R.id.coinView, Color.parseColor("#ea328d"))
                } else {
                    helper.setTextColor(R.id.coinView, Color.parseColor("#333333"))
                }
                helper.setTextColor(R.id.originCoinView, Color.parseColor("#999999"))

                val discountView = helper.getView<TextView>(R.id.discountView)
                discountView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_tip_bg)
                discountView.setTextColor(Color.WHITE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
