/*
 * Same tile list as the regular recommendation adapter, but for the SVIP layout and with no night
 * theme, so tile background and badge text color come from the layout. Selection, corner badges
 * and count-based widths work the same way, with a narrower 77dp default tile. setItemWidth only
 * stores the value, so it needs to run before rows are bound.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.updateLayoutParams

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.PaymentTypeInfo

class ReturnReadRechargeRecommendSVIPPaymentListAdapter(
    ) :
    BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(
        R.layout.return_read_recharge_recommend_svip_payment_list_item
    ) {

    /**
     * Index of the selected tile; starts at the first one.
     */
    private var selectedPosition = 0

    private var smallWidth = getDp(77)
    private var largeWidth = getDp(147)
    private var itemWidth = smallWidth
    private val translucentWhiteColor = Color.parseColor("#deffffff")

    /**
     * Any position below 0, or at or above itemCount, becomes 0, and then every row is rebound.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        if (position < 0 || position >= itemCount) {
            selectedPosition = 0
        }
        notifyDataSetChanged()
    }

    fun setItemWidth(width: Int) {
        // Takes the width minus 2 × 11dp and 2 × 3dp and halves it; with getDp(n) = n, 360 gives
        // (360 - 28) / 2 = 166.
        itemWidth = (width - getDp(11) * 2 - getDp(3) * 2) / 2
    }

    fun getSelectedPosition() = selectedPosition

    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        try {
            val iconGroupView = helper.getView<ViewGroup>(R.id.iconGroupView)
            val iconImageView = helper.getView<ImageView>(R.id.iconView)
            val cornerView = helper.getView<TextView>(R.id.cornerView)

            // Only the selected flag is set on the tile; its background comes from the layout.
            iconGroupView.isSelected = helper.adapterPosition == selectedPosition

            iconImageView.loadImage(item.imgUrl)

            // Clearing text and background as well as hiding the badge keeps recycled tiles from
            // showing a stale tip.
            if (item.tip.isNullOrBlank()) {
                cornerView.gone()
                cornerView.text = ""
                cornerView.background = null
            } else {
                cornerView.visible()
                cornerView.text = item.tip

                // uiStyle 2 gets the hot badge in bold, and every other value gets the plain badge
                // with the default typeface.
                if (item.uiStyle == 2) {
                    cornerView.setBackgroundResource(R.drawable.recharge_shop_payment_list_item_corner_hot_bg)
                    cornerView.typeface = Typeface.DEFAULT_BOLD
                } else {
                    cornerView.setBackgroundResource(R.drawable.recharge_shop_payment_list_item_corner_bg)
                    cornerView.typeface = Typeface.DEFAULT
                }
            }

            // One tile uses 147dp, two use the stored itemWidth, and three or more use the narrow
            // width.
            when (itemCount) {
                1 -> {
                    iconGroupView.updateLayoutParams {
                        width = largeWidth
                    }
                }

                2 -> {
                    iconGroupView.updateLayoutParams {
                        width = itemWidth
                    }
                }

                else -> {
                    iconGroupView.updateLayoutParams {
                        width = smallWidth
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

}
