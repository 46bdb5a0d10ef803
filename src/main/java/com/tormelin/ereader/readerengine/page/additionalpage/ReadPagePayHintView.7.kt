package com.tormelin.ereader.readerengine.page.additionalpage

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.util.SpannableStrUtil

/**
 * Pay hint shown on a read page; every view field is lateinit and must be bound before initView
 * runs, or the first access throws UninitializedPropertyAccessException.
 */
class ReadPagePayHintView : ReadPagePayHintBaseView() {
    lateinit var adClickArea: View
    lateinit var adFirstLineView: TextView
    lateinit var adSecondLineView: TextView
    lateinit var watchAdIcon: ImageView
    lateinit var paymentTagDividerView: View
    lateinit var payment1View: View
    lateinit var bulkBuyArrowIconView: ImageView
    lateinit var bulkBuyCheckIconView: ImageView
    lateinit var bulkBuyCountView: TextView
    lateinit var payment2View: View
    lateinit var bulkBuyBadgeIconView: ImageView
    lateinit var bulkBuyDiscountIconView: ImageView
    lateinit var bulkBuyOriginalPriceView: TextView
    lateinit var payment3View: View
    lateinit var bulkBuySelectIconView: ImageView
    lateinit var bulkBuyIconView: ImageView
    lateinit var bulkBuyHint: TextView
    lateinit var dailyCoinsBundleMaskView: View
    lateinit var footLink1Button: TextView
    lateinit var footLink2Button: TextView
    lateinit var coinShopBadge: TextView

    lateinit var coinShop1ContentGroup: View
    lateinit var coinShop1TipText: TextView
    lateinit var coinShop1Button: TextView
    lateinit var coinShop2ContentGroup: View
    lateinit var coinShop2HotImage: ImageView
    lateinit var autoBulkBuyButton: ImageView

    lateinit var coinShop1CoinValueText: TextView
    lateinit var coinShop1ExtValueText: TextView
    lateinit var coinShop1ExtPercentText: TextView
    lateinit var coinShop2CoinValueText: TextView
    lateinit var coinShop2ExtValueText: TextView
    lateinit var coinShop2ExtPercentText: TextView
    lateinit var balanceText: TextView
    lateinit var autoBulkBuyHintText: TextView
    lateinit var autoBulkBuyCheckboxImage: ImageView
    lateinit var bulkBuyHintText: TextView
    lateinit var dividerBulkBuyView: View
    lateinit var autoBuyNextChapterImage: ImageView
    lateinit var autoBuyNextChapterHintText: TextView
    lateinit var coinShopBonusRootView: View
    lateinit var chargeTipView: TextView
    lateinit var buyButtonText: TextView
    lateinit var accentText: TextView
    lateinit var chargeTip2View: TextView
    lateinit var svipCardMaskView: View
    lateinit var promoContainer: View
    lateinit var bottomTipText: TextView
    lateinit var coinShopIconView: ImageView
    lateinit var balanceHintText: TextView
    lateinit var balanceCoinText: TextView
    lateinit var balanceDivider: View
    lateinit var balanceGiftText: TextView
    lateinit var bottomHintText: TextView
    lateinit var chargeTipSection: View
    lateinit var coinShop2TipText: TextView
    lateinit var rollingDescView: TextView
    /**
     * Only used to choose the bottom hint colour; when null the newbie check is false and the
     * reader's primary colour is used.
     */
    var previewPage: ChapterPreviewPage? = null

    // Applies the night or day theme colours, drawables and visibility to the pay hint's views.
    override fun initView() {
        // Primary colour blended at 0.60 alpha, the secondary text tone shared by the rolling
        // description, balance hint and accent text.
        val mainPrimaryCapSub =
            CommonUtil.blendWithAlpha(mReadBookControl.getPrimaryColor(), 0.60f)
        // Primary colour blended at 0.38 alpha, the fainter tone shared by the bulk-buy and
        // auto-buy hint texts.
        val mainPrimaryCapTri =
            CommonUtil.blendWithAlpha(mReadBookControl.getPrimaryColor(), 0.38f)
        // Read once here but only used for the bonus root; later branches query isNightMode again,
        // so all branches agree only while the mode does not change during this call.
        val night = mReadBookControl.isNightMode()
        if (night) {
            // The coin shop bonus root, charge tip section, promo container and SVIP card mask are
            // shown only in night mode and hidden by day.
            coinShopBonusRootView.visibility = View.VISIBLE
        } else {
            coinShopBonusRootView.visibility = View.GONE
        }
        if (mReadBookControl.isNightMode()) {
            chargeTipSection.visibility = View.VISIBLE
        } else {
            chargeTipSection.visibility = View.GONE
        }
        rollingDescView.setTextColor(mainPrimaryCapSub)
        if (mReadBookControl.isNightMode()) {
            // Relative variant puts the first drawable at the start edge and the third at the end
            // edge, so the icons swap sides under right-to-left layouts.
            rollingDescView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_support_author_left_night_icon,
                0,
                R.drawable.read_page_pay_hint_support_author_right_night_icon,
                0
            )
        } else {
            rollingDescView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_support_author_left_icon,
                0,
                R.drawable.read_page_pay_hint_support_author_right_icon,
                0
            )
        }
        // Newbie pages take a fixed resource colour chosen by night mode; all other pages,
        // including a null preview page, follow the reader's primary colour.
        if(previewPage?.isNewbieStatus() == true) {
            if (mReadBookControl.isNightMode()) {
                // Resources.getColor(int) without a theme is deprecated on newer APIs but still
                // returns the colour.
                bottomHintText.setTextColor(
                    resources.getColor(R.color.main_primary_night_color)
                )
            } else {
                bottomHintText.setTextColor(resources.getColor(R.color.main_primary_color))
            }
        }else{
            bottomHintText.setTextColor(mReadBookControl.getPrimaryColor())
        }
        balanceHintText.setTextColor(mainPrimaryCapSub)
        balanceCoinText.setTextColor(mReadBookControl.getPrimaryColor())
        balanceDivider.setBackgroundColor(mReadBookControl.getPrimaryColor())
        // Alpha 128 of 255 is about half opacity. It changes the background drawable made by
        // setBackgroundColor just above, so this line must stay after that call.
        balanceDivider.background.alpha = 128
        balanceGiftText.setTextColor(mReadBookControl.getPrimaryColor())

        if (mReadBookControl.isNightMode()) {
            balanceCoinText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_coin_night_icon,
                0
            )
            balanceGiftText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_gift_night_icon,
                0
            )
        } else {
            balanceCoinText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_coin_icon,
                0
            )
            balanceGiftText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_gift_icon,
                0
            )
        }
        if (mReadBookControl.isNightMode()) {
            coinShopIconView.setImageResource(R.drawable.read_page_pay_hint_refresh_night)
        } else {
            coinShopIconView.setImageResource(R.drawable.read_page_pay_hint_refresh)
        }
        if (mReadBookControl.isNightMode()) {
            adClickArea.setBackgroundResource(R.drawable.read_page_pay_hint_watch_video_ad_btn_bg_night)
            watchAdIcon.setImageResource(R.drawable.read_page_pay_hint_watch_video_ad_night_icon)
            adFirstLineView.setTextColor(Color.parseColor("#a25b14"))
            adSecondLineView.setTextColor(Color.parseColor("#615c5f"))
            // Rebuilds the text with its numbers coloured, so it depends on the text already set
            // on the view. Because the coloured text replaces it, a second call recolours the
            // existing spans.
            adSecondLineView.setText(
                SpannableStrUtil.colorNumbers(
                    adSecondLineView.text,
                    Color.parseColor("#8c1e55")
                )
            )
            // The payment tag divider is visible only in night mode.
            paymentTagDividerView.visibility = View.VISIBLE
        } else {
            adClickArea.setBackgroundResource(R.drawable.read_page_pay_hint_watch_video_ad_btn_bg)
            watchAdIcon.setImageResource(R.drawable.read_page_pay_hint_watch_video_ad_icon)
            adFirstLineView.setTextColor(Color.parseColor("#d98f45"))
            adSecondLineView.setTextColor(Color.parseColor("#a29a9e"))
            adSecondLineView.setText(
                SpannableStrUtil.colorNumbers(
                    adSecondLineView.text,
                    Color.parseColor("#e56db0")
                )
            )
            paymentTagDividerView.visibility = View.GONE
        }

        if (mReadBookControl.isNightMode()) {
            bottomTipText.setBackgroundResource(R.drawable.read_page_pay_hint_coupon_unlock_btn_night_bg)
            bottomTipText.setTextColor(Color.parseColor("#89416a"))
        } else {
            bottomTipText.setBackgroundResource(R.drawable.read_page_pay_hint_coupon_unlock_btn_bg)
            bottomTipText.setTextColor(Color.parseColor("#e56db0"))
        }
        if (mReadBookControl.isNightMode()) {
            payment1View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_night_bg)
            bulkBuyArrowIconView.setImageResource(R.drawable.read_page_pay_hint_radiobox_night_bg)
            // Night mode dims the check, badge and bulk-buy icons to half opacity. Day mode resets
            // them to 1f, so calling this again after a mode switch restores full opacity.
            bulkBuyCheckIconView.alpha = (0.5f)
            bulkBuyCountView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_night_bg)
            bulkBuyCountView.setTextColor(Color.parseColor("#a31a27"))
            payment2View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_night_bg)
            bulkBuyDiscountIconView.setImageResource(R.drawable.read_page_pay_hint_radiobox_night_bg)
            bulkBuyBadgeIconView.alpha = 0.5f
            bulkBuyOriginalPriceView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_night_bg)
            bulkBuyOriginalPriceView.setTextColor(Color.parseColor("#a31a27"))
            payment3View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_night_bg)
            bulkBuySelectIconView.setImageResource(R.drawable.read_page_pay_hint_radiobox_night_bg)
            bulkBuyIconView.alpha = 0.5f
            bulkBuyHint.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_night_bg)
            bulkBuyHint.setTextColor(Color.parseColor("#a31a27"))
        } else {
            payment1View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_bg)
            bulkBuyArrowIconView.setImageResource(R.drawable.read_page_pay_hint_radiobox_bg)
            bulkBuyCheckIconView.alpha = 1f
            bulkBuyCountView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_bg)
            bulkBuyCountView.setTextColor(Color.parseColor("#ff2e43"))
            payment2View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_bg)
            bulkBuyDiscountIconView.setImageResource(R.drawable.read_page_pay_hint_radiobox_bg)
            bulkBuyBadgeIconView.alpha = 1f
            bulkBuyOriginalPriceView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_bg)
            bulkBuyOriginalPriceView.setTextColor(Color.parseColor("#ff2e43"))
            payment3View.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_bg)
            bulkBuySelectIconView.setImageResource(R.drawable.read_page_pay_hint_radiobox_bg)
            bulkBuyIconView.alpha = 1f
            bulkBuyHint.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_bg)
            bulkBuyHint.setTextColor(Color.parseColor("#ff2e43"))
        }

        if (mReadBookControl.isNightMode()) {
            promoContainer.visible()
        } else {
            promoContainer.gone()
        }
        if (mReadBookControl.isNightMode()) {
            buyButtonText.setBackgroundResource(R.drawable.read_page_pay_hint_buy_btn_night_bg)
            // Day mode uses the white colour resource for these texts where night mode uses fixed
            // greys.
            buyButtonText.setTextColor(Color.parseColor("#c3aead"))
            chargeTipView.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            chargeTipView.setTextColor(Color.parseColor("#a1a1a1"))
        } else {
            buyButtonText.setBackgroundResource(R.drawable.read_page_pay_hint_buy_btn_bg)
            buyButtonText.setTextColor(context.resources.getColor(R.color.white))
            chargeTipView.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_bg)
            chargeTipView.setTextColor(context.resources.getColor(R.color.white))
        }
        accentText.setTextColor(
            mainPrimaryCapSub
        )

        if (mReadBookControl.isNightMode()) {
            chargeTip2View.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            chargeTip2View.setTextColor(Color.parseColor("#a1a1a1"))
        } else {
            chargeTip2View.setBackgroundResource(R.drawable.read_page_pay_hint_pay_btn_tip_bg)
            chargeTip2View.setTextColor(context.resources.getColor(R.color.white))
        }
        // Foot links and the coin shop badge take the secondary colour in both modes; only their
        // backgrounds depend on the mode.
        footLink1Button.setTextColor(mReadBookControl.getSecondaryColor())
        footLink2Button.setTextColor(mReadBookControl.getSecondaryColor())
        coinShopBadge.setTextColor(mReadBookControl.getSecondaryColor())
        if (mReadBookControl.isNightMode()) {
            footLink1Button.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_night_bg)
            footLink2Button.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_night_bg)
            coinShopBadge.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_night_bg)
        } else {
            footLink1Button.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_bg)
            footLink2Button.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_bg)
            coinShopBadge.setBackgroundResource(R.drawable.read_page_pay_hint_link_btn_bg)
        }

        // The two coin shop entries are styled the same way in each mode. A change to one block
        // usually needs the same change to the other entry and to the other mode.
        if (mReadBookControl.isNightMode()) {
            coinShop1ContentGroup.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_content_night_bg)
            // Coin value text uses the secondary colour in both modes; only its leading icon
            // differs.
            coinShop1CoinValueText.setTextColor(mReadBookControl.getSecondaryColor())
            coinShop1CoinValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_coin_night_icon,
                0,
                0,
                0
            )
            coinShop1ExtValueText.setTextColor(Color.parseColor("#a31a27"))
            coinShop1ExtValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_gift_night_icon,
                0,
                0,
                0
            )
            coinShop1ExtPercentText.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_percent_night_bg)
            coinShop1ExtPercentText.setTextColor(Color.parseColor("#924f74"))
            coinShop1TipText.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_tip_night_bg)
            coinShop1TipText.setTextColor(Color.parseColor("#c3aead"))
            coinShop1Button.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_btn_night_bg)
            coinShop1Button.setTextColor(Color.parseColor("#969796"))
            coinShop2ContentGroup.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_content_night_bg)
            coinShop2CoinValueText.setTextColor(mReadBookControl.getSecondaryColor())
            coinShop2CoinValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_coin_night_icon,
                0,
                0,
                0
            )
            coinShop2ExtValueText.setTextColor(Color.parseColor("#a31a27"))
            coinShop2ExtValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_gift_night_icon,
                0,
                0,
                0
            )
            coinShop2ExtPercentText.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_percent_night_bg)
            coinShop2ExtPercentText.setTextColor(Color.parseColor("#924f74"))
            coinShop2TipText.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_tip_night_bg)
            coinShop2TipText.setTextColor(Color.parseColor("#c3aead"))
            coinShop2HotImage.setImageResource(R.drawable.read_page_pay_hint_coin_shop_hot_night_icon)
            // balanceText reuses the recharge button background, so it matches coinShop1Button in
            // each mode.
            balanceText.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_btn_night_bg)
            balanceText.setTextColor(Color.parseColor("#969796"))
            // Both the background and the arrow image are replaced, so the button matches the
            // current mode whichever mode was applied before.
            autoBulkBuyButton.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_night_bg)
            autoBulkBuyButton.setImageResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_arrow_night_icon)
        } else {
            coinShop1ContentGroup.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_content_bg)
            coinShop1CoinValueText.setTextColor(mReadBookControl.getSecondaryColor())
            coinShop1CoinValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_coin_icon,
                0,
                0,
                0
            )
            coinShop1ExtValueText.setTextColor(Color.parseColor("#f383c2"))
            coinShop1ExtValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_gift_icon,
                0,
                0,
                0
            )
            coinShop1ExtPercentText.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_percent_bg)
            coinShop1ExtPercentText.setTextColor(Color.parseColor("#f383c2"))
            coinShop1TipText.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_tip_bg)
            coinShop1TipText.setTextColor(context.resources.getColor(R.color.white))
            coinShop1Button.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_btn_bg)
            coinShop1Button.setTextColor(Color.parseColor("#fafbfa"))
            coinShop2ContentGroup.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_content_bg)
            coinShop2CoinValueText.setTextColor(mReadBookControl.getSecondaryColor())
            coinShop2CoinValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_coin_icon,
                0,
                0,
                0
            )
            coinShop2ExtValueText.setTextColor(Color.parseColor("#f383c2"))
            coinShop2ExtValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_coin_shop_gift_icon,
                0,
                0,
                0
            )
            coinShop2ExtPercentText.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_percent_bg)
            coinShop2ExtPercentText.setTextColor(Color.parseColor("#f383c2"))
            coinShop2TipText.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_tip_bg)
            coinShop2TipText.setTextColor(context.resources.getColor(R.color.white))
            coinShop2HotImage.setImageResource(R.drawable.read_page_pay_hint_coin_shop_hot_icon)
            balanceText.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_btn_bg)
            balanceText.setTextColor(Color.parseColor("#fafbfa"))
            autoBulkBuyButton.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_goto_bg)
            autoBulkBuyButton.setImageResource(R.drawable.read_page_pay_hint_coin_shop_goto_arrow_icon)

        }

        // #66000000 is black at 0x66/0xFF (about 40%) opacity, which darkens the bundle in night
        // mode. #00000000 is fully transparent, so the view shows no tint by day but is still set,
        // which clears any earlier night tint.
        if (mReadBookControl.isNightMode()) {
            dailyCoinsBundleMaskView.setBackgroundColor(
                Color.parseColor("#66000000")
            )
        } else {
            dailyCoinsBundleMaskView.setBackgroundColor(
                Color.parseColor("#00000000")
            )
        }

        // Primary colour blended at 0.2 alpha, the faintest tone used here, for the divider line.
        dividerBulkBuyView.setBackgroundColor(
            CommonUtil.blendWithAlpha(mReadBookControl.getPrimaryColor(), 0.2f)
        )
        bulkBuyHintText.setTextColor(mainPrimaryCapTri)
        if (mReadBookControl.isNightMode()) {
            // Both checkbox images get their drawable from the mode each time this runs. Any
            // checked state has to come from that drawable or be reapplied afterwards, since this
            // call resets the image.
            autoBuyNextChapterImage.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            autoBuyNextChapterImage.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
        }
        autoBuyNextChapterHintText.setTextColor(mainPrimaryCapTri)
        if (mReadBookControl.isNightMode()) {
            autoBulkBuyCheckboxImage.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            autoBulkBuyCheckboxImage.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
        }
        autoBulkBuyHintText.setTextColor(mainPrimaryCapTri)
        if (mReadBookControl.isNightMode()) {
            svipCardMaskView.visible()
        } else {
            svipCardMaskView.gone()
        }
    }
}
