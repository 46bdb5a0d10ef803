/*
 * Shows daily coin bundle cards in a RecyclerView and passes buy-button taps to a listener.
 * setItems replaces the list and triggers a full rebind. onBindViewHolder hands each item to the
 * holder, which picks a palette from the item's type and fills the coin, hint, price and corner
 * texts. The holder keeps a reference to its adapter, so each tap reads whatever cardClickListener
 * is set at that moment.
 */
package com.tormelin.ereader.pay

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.model.CoinShopDailyCoinsBundleItem
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpanBuilder
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader3.tww.R
import java.util.ArrayList

class CoinShopBundleCardAdapter : RecyclerView.Adapter<CoinShopBundleCardAdapter.CoinShopBundleCardAdapterViewHolder>() {

    /**
     * Starts empty, so the card count is 0 until setItems is called.
     */
    private var items = ArrayList<CoinShopDailyCoinsBundleItem>()

    var cardClickListener: OnCardClickListener? = null

    fun setItems(items: ArrayList<CoinShopDailyCoinsBundleItem>?) {
        // A null argument becomes a new empty list; otherwise the caller's list is stored by
        // reference.
        this.items = items ?: arrayListOf()
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    fun getItems() = items

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CoinShopBundleCardAdapterViewHolder {
        return CoinShopBundleCardAdapterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.coin_shop_bundle_card_list_item, parent, false),
            this
        )
    }

    override fun onBindViewHolder(holder: CoinShopBundleCardAdapterViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    /**
     * Positions outside the list, including -1, return null instead of throwing.
     */
    fun getItem(position: Int) = try {
        items[position]
    } catch (e: Exception) {
        null
    }

    class CoinShopBundleCardAdapterViewHolder(
        view: View,
        private val adapter: CoinShopBundleCardAdapter
    ) :
        RecyclerView.ViewHolder(view) {

        val coinValueView: TextView = view.findViewById(R.id.coinValueView)

        val hint1View: TextView = view.findViewById(R.id.hint1View)

        val hint2View: TextView = view.findViewById(R.id.hint2View)

        val buyBtn: TextView = view.findViewById(R.id.buyBtn)

        val cornerView: TextView = view.findViewById(R.id.cornerView)

        init {
            // The listener is registered once per holder, not on every bind. adapterPosition is
            // read at tap time and can be -1 while the item is being removed, so listeners should
            // check it, for example through getItem.
            buyBtn.setOnClickListener {
                adapter.cardClickListener?.onCardClick(adapter, it, adapterPosition)
            }
        }

        @SuppressLint("RestrictedApi")
        fun bind(item: CoinShopDailyCoinsBundleItem) {

            // Type 3 selects the plus palette, and every other value uses the normal one. Both
            // branches set the same views, so a recycled holder never keeps the previous card's
            // colors. Eight-digit colors are #AARRGGBB, so the e6 prefix means about 90% opacity.
            if (item.type == 3) {
                itemView.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_bg_plus)
                coinValueView.setTextColor(Color.parseColor("#ffd3a6"))
                hint1View.setTextColor(Color.parseColor("#e6ffd3a6"))
                hint2View.setTextColor(Color.parseColor("#e6ffd3a6"))
                buyBtn.setTextColor(Color.parseColor("#b32a2932"))
                buyBtn.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_btn_bg_plus)
                cornerView.setTextColor(Color.parseColor("#ffd3a6"))
                cornerView.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_corner_plus)
            } else {
                itemView.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_bg_normal)
                coinValueView.setTextColor(Color.parseColor("#4b2f62"))
                hint1View.setTextColor(Color.parseColor("#e64b2f62"))
                hint2View.setTextColor(Color.parseColor("#e64b2f62"))
                buyBtn.setTextColor(Color.parseColor("#b34b2f62"))
                buyBtn.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_btn_bg_normal)
                cornerView.setTextColor(Color.parseColor("#ffffff"))
                cornerView.setBackgroundResource(R.drawable.coin_shop_bundle_card_list_item_corner_normal)
            }

            coinValueView.text = SpannableStrUtil.formatBracketText(
                item.coinsAllGet,
                17
            )

            // Both hint strings go through AppBizUtils.setHtmlSpanWithImage, so they are rendered
            // as HTML with inline images rather than as plain text.
            AppBizUtils.setHtmlSpanWithImage(hint1View, item.coinsImmediatelyAvailable)

            AppBizUtils.setHtmlSpanWithImage(hint2View, item.coinsDailyGet)

            // Builds the button label from the item's id, title and code, with the price formatted
            // as a subscription.
            val btnText = PayBizManager.formatPrice(item.itemId, item.btnTitle, code = item.code, isSubs = true)

            // The bracket highlight color follows the same type 3 split as the palette above, at
            // 17sp converted to pixels.
            if (item.type == 3) {
                buyBtn.text =
                    SpanBuilder.applyBracketStyles(btnText, Color.parseColor("#2a2932"), false, false, DisplayUtil.spToPx(itemView.context, 17f))
            } else {
                buyBtn.text =
                    SpanBuilder.applyBracketStyles(btnText, Color.parseColor("#4b2f62"), false, false, DisplayUtil.spToPx(itemView.context, 17f))
            }

            cornerView.text = item.tip

            // Adds one trailing space after the tip; a null tip leaves the corner showing just
            // that space.
            cornerView.text = "${cornerView.text} "

        }

    }

    /**
     * Called with the owning adapter, the tapped button and its current adapter position.
     */
    interface OnCardClickListener {
        fun onCardClick(cardAdapter: CoinShopBundleCardAdapter, view: View, position: Int)
    }

}
