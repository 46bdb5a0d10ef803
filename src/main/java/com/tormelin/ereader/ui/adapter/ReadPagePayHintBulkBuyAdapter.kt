/*
 * Binds one bulk-purchase option (ChapterDiscountInfo) into a row of the reader's pay-hint screen
 * through BaseQuickAdapter.convert, which runs for each visible row and again whenever a recycled
 * holder is reused. Row state comes from the item: selection, paid status, prices and discount.
 * Colours and backgrounds come from the shared ReadBookControl instance, which is read on every
 * bind, so a day/night change shows once the list is rebound.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpannableStrUtil

/**
 * 阅读器批量购买界面适配器
 */
class ReadPagePayHintBulkBuyAdapter : BaseQuickAdapter<ChapterDiscountInfo, BaseViewHolder>(R.layout.read_page_pay_hint_bulk_buy_item) {

    /**
     * Any exception thrown while binding is caught and printed, so a failing row stays partly
     * bound instead of stopping the list.
     */
    override fun convert(helper: BaseViewHolder, item: ChapterDiscountInfo) {
        try {
            // Only a batchBuyStatus of exactly 4 sets isPaid. A paid row is disabled and drawn
            // with dimmed colours, while any other value leaves it enabled.
            val isPaid = item.batchBuyStatus == 4

            val contentView = helper.getView<ViewGroup>(R.id.contentView)
            val discountView = helper.getView<TextView>(R.id.discountView)

            // Selection and enabled state are reassigned on every bind so a recycled holder does
            // not keep the previous row's state.
            contentView.isSelected = item.isDefault
            contentView.isEnabled = !isPaid
            discountView.isEnabled = !isPaid

            helper.setText(R.id.chapterView, SpannableStrUtil.absoluteSizeNumbers(item.name, 17))
            helper.setText(R.id.coinView, AppBizUtils.getFormattedString(CDApplication.appContext,R.string.money_suffix,item.coin.toString()))
            // An originCoin of 0 hides the old price with setVisible, which makes it INVISIBLE and
            // keeps its space. Otherwise the text is the number in parentheses plus the money
            // string, e.g. originCoin 120 gives "(120)" followed by that string, passed to
            // strikeNumbers.
            if (item.originCoin == 0) {
                helper.setVisible(R.id.originCoinView, false)
            } else {
                helper.setVisible(R.id.originCoinView, true)
                helper.setText(R.id.originCoinView, SpannableStrUtil.strikeNumbers("(" + item.originCoin + ")" + mContext.resources.getString(R.string.money)))
            }
            // 折扣
            if (item.discount.isNullOrEmpty() || item.discount == "0") {
                // A null, empty or "0" discount collapses the badge with GONE. Clearing its text
                // as well keeps an old discount out of a reused holder.
                helper.setGone(R.id.discountView, false)
                helper.setText(R.id.discountView,"")
            } else {
                helper.setGone(R.id.discountView, true)
                helper.setText(R.id.discountView,item.discount)
            }
            val readBookControl = ReadBookControl.instance
            // A 20%-alpha copy of the reader text colour, used for the chapter and old-price text
            // of paid rows in both themes.
            val textAlpha20Color = CommonUtil.withAlpha(readBookControl.textColor, 0.2f)
            // ui
            if (readBookControl.isNightMode) {
                contentView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_btn_night_bg)
                // Each theme has its own row background and coin colour. Paid rows swap to the
                // dimmed set, and unpaid rows use the full reader text colour.
                if (isPaid) {
                    helper.setTextColor(R.id.chapterView, textAlpha20Color)
                    helper.setTextColor(R.id.coinView, Color.parseColor("#4d91265c"))
                    helper.setTextColor(R.id.originCoinView, textAlpha20Color)
                } else {
                    helper.setTextColor(R.id.chapterView, readBookControl.textColor)
                    helper.setTextColor(R.id.coinView, Color.parseColor("#91265c"))
                    helper.setTextColor(R.id.originCoinView, readBookControl.textColor)
                }

                discountView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_tip_night_bg)
                discountView.setTextColor(Color.parseColor("#c3aead"))
            } else {
                contentView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_btn_bg)

                if (isPaid) {
                    helper.setTextColor(R.id.chapterView, textAlpha20Color)
                    helper.setTextColor(R.id.coinView, Color.parseColor("#4df450a1"))
                    helper.setTextColor(R.id.originCoinView, textAlpha20Color)
                } else {
                    helper.setTextColor(R.id.chapterView, readBookControl.textColor)
                    helper.setTextColor(R.id.coinView, Color.parseColor("#f450a1"))
                    helper.setTextColor(R.id.originCoinView, readBookControl.textColor)
                }

                discountView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_tip_bg)
                discountView.setTextColor(mContext.resources.getColor(R.color.white))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
