/*
 * Binds payment channels (PaymentTypeInfo) into the payment list of the reader's purchase guide.
 * It marks one row as selected and can show a corner tip on a row. The day/night choice is fixed
 * when the adapter is built. The selection lives in selectedPosition, whose setter rebinds every
 * row so the old and new selected rows both redraw. Icons are requested from CDImageLoader on each
 * bind and are set only in the success callback.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import coil3.Image
import coil3.asDrawable
import coil3.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.PaymentTypeInfo

/**
 * 阅读器购买引导界面支付渠道列表适配器
 */
class ReadPagePayHintDPaymentListAdapter(isNightTheme: Boolean) : BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.read_page_pay_hint_d_payment_list_item) {

    /**
     * Fixed for the adapter's lifetime, since nothing reassigns it after construction.
     */
    private val nightTheme = isNightTheme

    private val nightTextColor = Color.parseColor("#deffffff")

    // 选中的item
    var selectedPosition: Int = 0
        set(value) {
            field = value
            // Out-of-range values fall back to 0, e.g. with 3 items both 5 and -1 become 0. With
            // no data, every value becomes 0.
            if (field < 0 || field >= itemCount) {
                field = 0
            }
            // Rebinding all rows lets convert recompute isSelected for both the previous and the
            // new selection.
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        try {
            val iconGroupView = helper.getView<ViewGroup>(R.id.iconGroupView)
            val iconImageView = helper.getView<ImageView>(R.id.iconView)
            val cornerTextView = helper.getView<TextView>(R.id.cornerView)
            //UI
            if (nightTheme) {
                iconGroupView.setBackgroundResource(R.drawable.recharge_shop_payment_item_bg_night)
            } else {
                iconGroupView.setBackgroundResource(R.drawable.recharge_shop_payment_item_bg)
            }
            // The selection is compared with adapterPosition, so selectedPosition must use the
            // same positions the adapter reports.
            iconGroupView.isSelected = helper.adapterPosition == selectedPosition

            // 图标
            CDImageLoader.enqueue(helper.itemView.context, item.imgUrl, target = object : Target {
                // Only success is handled: the loaded image replaces the icon, and any error while
                // converting it is printed.
                override fun onSuccess(result: Image) {
                    try {
                        iconImageView.setImageDrawable(result.asDrawable(iconImageView.context.resources))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

            // tip
            val tip = item.tip
            // A null or blank tip hides the corner label and clears its text and background, so a
            // reused holder drops the previous tip.
            if (tip.isNullOrBlank()) {
                cornerTextView.gone()
                cornerTextView.text = ""
                cornerTextView.background = null
            } else {
                cornerTextView.visible()
                cornerTextView.text = item.tip
                if (nightTheme) {
                    cornerTextView.setTextColor(nightTextColor)
                } else {
                    cornerTextView.setTextColor(Color.WHITE)
                }
                // A uiStyle of 2 picks the hot background and bold text. Any other value uses the
                // plain background and resets to the default typeface, which a reused holder needs
                // after showing a bold row.
                if (item.uiStyle == 2) {
                    if (nightTheme) {
                        cornerTextView.setBackgroundResource(R.drawable.recharge_shop_payment_list_item_corner_hot_bg_night)
                    } else {
                        cornerTextView.setBackgroundResource(R.drawable.recharge_shop_payment_list_item_corner_hot_bg)
                    }
                    cornerTextView.typeface = Typeface.DEFAULT_BOLD
                } else {
                    if (nightTheme) {
                        cornerTextView.setBackgroundResource(R.drawable.recharge_shop_payment_list_item_corner_bg_night)
                    } else {
                        cornerTextView.setBackgroundResource(R.drawable.recharge_shop_payment_list_item_corner_bg)
                    }
                    cornerTextView.typeface = Typeface.DEFAULT
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
