/*
 * Binds each coin package row of the coin shop list. setNewData pre-selects the packages flagged
 * as default, and convert then lays out one row from its CoinShopItem: it sizes the row by
 * selection state and shows the subtitle, coupon, tip and tag text only when they are present.
 * Subtitle and coupon icons load asynchronously through Coil into small Target classes, which set
 * the loaded drawable as the text view's left compound drawable. Selection lives in each item's
 * isSelected flag, so code that changes it must rebind the rows for the heights and tags to
 * follow.
 */
package com.tormelin.ereader.pay

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader3.tww.R

class CoinShopCoinListAdapter : BaseQuickAdapter<CoinShopItem, BaseViewHolder>(R.layout.coin_shop_coin_list_item) {

    /**
     * Sizes are converted from dp once per adapter, using the application context: 12dp gap, 105dp
     * selected height, 88dp unselected height.
     */
    private val gapPx = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 12f)

    private val selectHeightPx = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 105f)

    private val unSelectHeightPx = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 88f)

    /**
     * Only sets isSelected to true on default items and never clears it on the others, so flags
     * already set on incoming items stay, and several defaults would all end up selected.
     */
    override fun setNewData(data: MutableList<CoinShopItem>?) {
        // 默认选中
        data?.takeIf { it.isNotEmpty() }?.forEach {
            if (it.isDefault) {
                it.isSelected = true
            }
        }
        super.setNewData(data)
    }

    override fun convert(helper: BaseViewHolder, item: CoinShopItem) {
        // Any exception while binding is caught and dropped, leaving the row with whatever views
        // were already set.
        runCatching {
            val rootView = helper.getView<ViewGroup>(R.id.rootView)
            val contentRootView = helper.getView<ViewGroup>(R.id.contentRootView)
            contentRootView.isSelected = item.isSelected
            helper.setText(R.id.titleView, item.detail)
            helper.setText(R.id.priceView, PayBizManager.formatPrice(item.itemId, item.title, code = item.code))

            // With BaseViewHolder.setGone, true makes the view VISIBLE and false makes it GONE, so
            // this branch shows the subtitle.
            if (!item.extStr.isNullOrEmpty()) {
                helper.setGone(R.id.subTitleView, true)
                helper.setText(R.id.subTitleView, item.extStr)
                // 加载icon
                val request = ImageRequest.Builder(mContext)
                    .data(item.extIconUrl)
                    .size(36)
                    .target(SubTitleIconTarget(helper))
                    .allowHardware(false)
                    .build()
                // The request asks for a 36 px, non-hardware image. The drawable arrives later
                // through SubTitleIconTarget, after convert has returned.
                val imageLoader = Coil.imageLoader(mContext)
                imageLoader.enqueue(request)
            } else {
                helper.setGone(R.id.subTitleView, false)
                helper.setText(R.id.subTitleView, "")
                // Rows are recycled, so the icon left by an earlier item is cleared here along
                // with the text.
                helper.getView<TextView>(R.id.subTitleView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            if (!item.couponRemark.isNullOrBlank()) {
                helper.setGone(R.id.couponExtView, true)
                helper.setText(R.id.couponExtView, item.couponRemark)
                // 加载icon
                val request = ImageRequest.Builder(mContext)
                    .data(item.couponExtIconUrl)
                    .size(36)
                    .target(CouponIconTarget(helper))
                    .allowHardware(false)
                    .build()
                val imageLoader = Coil.imageLoader(mContext)
                imageLoader.enqueue(request)
            } else {
                helper.setGone(R.id.couponExtView, false)
                helper.setText(R.id.couponExtView, "")
                // Same reset as for the subtitle, so a recycled row drops the previous coupon
                // icon.
                helper.getView<TextView>(R.id.couponExtView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            // Selected rows: the content is 105dp tall, and the root is 105dp, or 117dp (105 + 12
            // gap) when a tip exists, because the tip moves from tipView to hotView.
            if (item.isSelected) {
                // 调整选中状态的高度
                contentRootView.layoutParams.height = selectHeightPx

                helper.setGone(R.id.tipView, false)
                helper.setText(R.id.tipView, "")

                if (!item.tip.isNullOrBlank()) {
                    rootView.layoutParams.height = selectHeightPx + gapPx
                    helper.setGone(R.id.hotView, true)
                    helper.setText(R.id.hotView, item.tip)
                } else {
                    rootView.layoutParams.height = selectHeightPx
                    helper.setGone(R.id.hotView, false)
                    helper.setText(R.id.hotView, "")
                }

                // The charge tag is shown only on the selected row.
                if (!item.chargeItemTag.isNullOrBlank()) {
                    helper.setGone(R.id.chargeItemTagView, true)
                    helper.setText(R.id.chargeItemTagView, item.chargeItemTag)
                } else {
                    helper.setGone(R.id.chargeItemTagView, false)
                    helper.setText(R.id.chargeItemTagView, "")
                }
            } else {
                // Unselected rows keep both root and content at 88dp and show the tip in tipView,
                // while hotView and chargeItemTagView stay hidden.
                rootView.layoutParams.height = unSelectHeightPx
                contentRootView.layoutParams.height = unSelectHeightPx
                if (!item.tip.isNullOrEmpty()) {
                    helper.setGone(R.id.tipView, true)
                    helper.setText(R.id.tipView, item.tip)
                } else {
                    helper.setGone(R.id.tipView, false)
                    helper.setText(R.id.tipView, "")
                }

                helper.setGone(R.id.hotView, false)
                helper.setText(R.id.hotView, "")

                helper.setGone(R.id.chargeItemTagView, false)
                helper.setText(R.id.chargeItemTagView, "")
            }
        }
    }

    /**
     * Coil target that holds the row's view holder. On success it places the icon left of the
     * subtitle text; start and error do nothing, so a failed load leaves no icon.
     */
    private class SubTitleIconTarget(private val holder: BaseViewHolder) : Target {
        override fun onStart(placeholder: Drawable?) {

        }

        override fun onError(error: Drawable?) {

        }

        override fun onSuccess(result: Drawable) {
            // 使用 runCatching，加载成功后操作 View
            runCatching {
                holder.getView<TextView>(R.id.subTitleView).setCompoundDrawablesWithIntrinsicBounds(result, null, null, null)
            }

        }
    }

    /**
     * Works like SubTitleIconTarget but for the coupon text view.
     */
    private class CouponIconTarget(private val holder: BaseViewHolder) : Target {
        override fun onStart(placeholder: Drawable?) {

        }

        override fun onError(error: Drawable?) {

        }

        override fun onSuccess(result: Drawable) {
            // 使用 runCatching，加载成功后操作 View
            runCatching {
                holder.getView<TextView>(R.id.couponExtView).setCompoundDrawablesWithIntrinsicBounds(result, null, null, null)
            }

        }
    }
}
