/*
 * Binds the payment method list. It highlights the one row whose adapter position equals
 * selectedPosition and loads each method's icon with Coil directly into its ImageView.
 */
package com.tormelin.ereader.pay

import android.view.ViewGroup
import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader3.tww.R

class CoinShopPaymentListAdapter : BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.coin_shop_payment_list_item) {

    /**
     * Out-of-range values fall back to 0; for example, 5 with three items becomes 0, as does any
     * value while the list is empty. Every set rebinds all rows so the highlight moves.
     */
    var selectedPosition: Int = 0
        set(value) {
            field = value
            if (value < 0 || value >= itemCount) {
                field = 0
            }

            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        runCatching {
            helper.getView<ViewGroup>(R.id.rootView).isSelected = helper.adapterPosition == selectedPosition

            val imageView = helper.getView<ImageView>(R.id.iconView)
            val url = item.imgUrl
            // 加载 url
            Coil.imageLoader(imageView.context).enqueue(
                ImageRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .build()
            )

            // setGone with true shows the corner label; false hides it and clears any stale text
            // from a recycled row.
            if (!item.tip.isNullOrBlank()) {
                helper.setGone(R.id.cornerView, true)
                helper.setText(R.id.cornerView, item.tip)
            } else {
                helper.setGone(R.id.cornerView, false)
                helper.setText(R.id.cornerView, "")
            }
        }
    }
}
