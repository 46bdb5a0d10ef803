package com.tormelin.ereader.readerengine.page.additionalpage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil3.size.ViewSizeResolver
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterPreviewNewShopInfo
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.ChapterPreviewVipItemInfo
import com.tormelin.ereader.model.CoinShopDailyCoinsBundleItem
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.ReadPagePayHintBulkBuyAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.widget.RollingTextView
import com.tormelin.ereader.widget.ShimmerView
import com.google.android.flexbox.FlexboxLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.util.ArrayList
import java.util.HashMap

class ReadPagePayHintView(
    context: Context,
) : ReadPagePayHintBaseView(context) {
    lateinit var hintImageView1: ImageView
    lateinit var hintView1: View
    lateinit var hintTextView1: TextView
    lateinit var hintTextView2: TextView
    lateinit var hintView2: View
    lateinit var hintImageView2: ImageView
    lateinit var hintView3: View
    lateinit var hintView4: View
    lateinit var hintView5: View
    lateinit var hintTextView3: TextView
    lateinit var hintTextView4: TextView
    lateinit var hintTextView5: TextView
    lateinit var hintView6: View
    lateinit var hintTextView6: TextView
    lateinit var hintImageView3: ImageView
    lateinit var hintImageView4: ImageView
    lateinit var hintTextView7: TextView
    lateinit var hintImageView5: ImageView
    lateinit var hintImageView6: ImageView
    lateinit var hintTextView8: TextView
    lateinit var hintImageView7: ImageView
    lateinit var hintImageView8: ImageView
    lateinit var hintView7: View
    lateinit var hintView8: View
    lateinit var hintView9: View
    lateinit var hintView10: View
    lateinit var flexboxLayout: FlexboxLayout
    lateinit var hintTextView9: TextView
    lateinit var hintView11: View
    lateinit var hintTextView10: TextView
    lateinit var hintImageView9: ImageView
    lateinit var hintView12: View
    lateinit var watchAdProgressView: ReadPagePayHintWatchAdProgressView
    lateinit var hintTextView11: TextView
    lateinit var hintTextView12: TextView
    lateinit var hintImageView10: ImageView
    lateinit var hintView13: View
    lateinit var hintImageView11: ImageView
    lateinit var hintView14: View
    lateinit var hintTextView13: TextView
    lateinit var hintView15: View
    lateinit var hintTextView14: TextView
    lateinit var hintTextView15: TextView
    lateinit var hintView16: View
    lateinit var hintTextView16: TextView
    lateinit var hintImageView12: ImageView
    lateinit var hintView17: View
    lateinit var hintView18: View
    lateinit var hintView19: View
    lateinit var hintTextView17: TextView
    lateinit var hintTextView18: TextView
    lateinit var hintTextView19: TextView
    lateinit var hintImageView13: ImageView
    lateinit var hintView20: View
    lateinit var hintView21: View
    lateinit var hintView22: View
    lateinit var hintTextView20: TextView
    lateinit var hintTextView21: TextView
    lateinit var hintTextView22: TextView
    lateinit var hintTextView23: TextView
    lateinit var hintView23: View
    lateinit var hintView24: View
    var hintFlag1 = false
    var hintFlag2 = false
    var hintFlag3 = false
    lateinit var hintTextView24: TextView
    lateinit var hintTextView25: TextView
    lateinit var hintTextView26: TextView
    lateinit var hintTextView27: TextView
    lateinit var hintView25: View
    lateinit var hintTextView28: TextView
    lateinit var hintView26: View
    lateinit var hintTextView29: TextView
    lateinit var hintTextView30: TextView
    lateinit var hintTextView31: TextView
    lateinit var svipCardCountdownCover: View
    lateinit var svipCardCountdownView: SimpleCountdownView
    lateinit var svipCardCornerMarkCover: View
    lateinit var svipCardCornerMarkView: TextView
    lateinit var hintView27: View
    lateinit var svipCardRuleView: ImageView
    lateinit var hintView28: View
    lateinit var svipCardBgView: RoundCornerImageView
    lateinit var svipCardLayout: View
    var hintFlag4 = false
    var vipItemInfo: ChapterPreviewVipItemInfo? = null
    var svipCardInfo: SVIPCardInfo? = null
    var hintFlag5 = false
    lateinit var bulkBuyAdapter: ReadPagePayHintBulkBuyAdapter
    lateinit var hintTextView32: TextView
    lateinit var hintTextView33: TextView
    lateinit var hintTextView34: TextView
    lateinit var hintTextView35: TextView
    lateinit var hintView29: View
    lateinit var hintTextView36: TextView
    lateinit var hintView30: View
    lateinit var svipCardSubTitleView: TextView
    lateinit var svipCardTitleView: TextView
    lateinit var svipCardBuyView: TextView
    lateinit var hintImageView14: ImageView
    lateinit var hintView31: View
    lateinit var recyclerView: RecyclerView
    lateinit var hintTextView37: TextView
    lateinit var hintView32: View
    lateinit var hintView33: View
    lateinit var hintTextView38: TextView
    lateinit var hintImageView15: ImageView
    lateinit var hintView34: View
    lateinit var hintTextView39: TextView
    lateinit var hintView35: View
    lateinit var hintView36: View
    lateinit var shimmerView: ShimmerView
    lateinit var hintImageView16: ImageView
    lateinit var hintImageView17: ImageView
    lateinit var hintTextView40: TextView
    lateinit var hintView37: View
    lateinit var hintTextView41: TextView
    lateinit var vipCountdownView: SimpleCountdownView
    lateinit var hintTextView42: TextView
    lateinit var hintTextView43: TextView
    lateinit var hintTextView44: TextView
    lateinit var hintTextView45: TextView
    lateinit var rollingTextView: RollingTextView
    lateinit var hintView38: View
    lateinit var hintTextView46: TextView
    lateinit var hintTextView47: TextView
    lateinit var hintTextView48: TextView
    lateinit var chapterPreviewPage: ChapterPreviewPage
    lateinit var readPageChapterInfo: ReadPageChapterInfo
    lateinit var readPageBookInfo: ReadPageBookInfo

    /**
     * Starts with the default payment type until the user picks another one.
     */
    var paymentTypeInfo: PaymentTypeInfo = PaymentTypeInfo(isDefault = true)
    var coinShopItems: ArrayList<CoinShopItem> = ArrayList<CoinShopItem>()
    var dailyCoinsBundleItems: ArrayList<CoinShopDailyCoinsBundleItem> = ArrayList<CoinShopDailyCoinsBundleItem>()

    val isCoinShopUser: Boolean

    /**
     * isCoinShopUser is read once when the view is built, and a missing user counts as false. A
     * later change to the user is not picked up by this instance.
     */
    init {
        val user = UserManager.getUser()
        isCoinShopUser = user?.isCoinShopUser ?: false
        bindViews(context)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showRulePopupWindow(
        targetView: View,
        rule: String?,
    ) {
        // No popup is shown for a null or blank rule, so an empty bubble never appears.
        if (rule.isNullOrBlank()) {
            return
        }
        val location = IntArray(2)
        targetView.getLocationInWindow(location)
        val isRtl = targetView.isConfigurationRtl()

        // 让弹窗内容与targetView的结束边对齐
        val edgeOffset = if (isRtl) {
            location[0]
        } else {
            DisplayUtil.getScreenWidth(targetView.context) - location[0] - targetView.width
        }

        val tipViewRoot = LayoutInflater.from(targetView.context)
            .inflate(R.layout.pop_window_svip_card_view, null, false)
        tipViewRoot.setPadding(
            if (isRtl) edgeOffset else 0,
            0,
            if (isRtl) 0 else edgeOffset,
            0,
        )
        // The last argument makes the popup focusable, so a touch outside or the back key
        // dismisses it.
        val popupWindow = PopupWindow(
            tipViewRoot,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true,
        )
        tipViewRoot.findViewById<TextView>(R.id.ruleView).text = rule
        popupWindow.showAsDropDown(targetView)
    }

    private fun setupSinglePayment(
        position: Int, paymentRootView: View, paymentSelectView: ImageView, paymentIconView: ImageView,
        paymentBonusView: TextView, paymentInfo: PaymentTypeInfo?,
    ) {
        // A null payment entry hides its row and clears the selection and icon. A recycled row
        // then shows nothing from an earlier bind.
        if (paymentInfo == null) {
            paymentRootView.visibility = View.GONE
            paymentSelectView.isSelected = false
            paymentIconView.setImageDrawable(null)
            return
        }

        paymentRootView.visibility = View.VISIBLE
        paymentRootView.setOnClickListener {
            onPaymentItemClick(this, position, it)
        }
        // Exactly one row ends up selected: the one whose position equals the book's chosen
        // payment index.
        paymentSelectView.isSelected = readPageBookInfo.choosePaymentIndex == position
        // 支付奖励提示
        if (paymentInfo.tip.isNullOrBlank()) {
            paymentBonusView.visibility = View.GONE
        } else {
            paymentBonusView.visibility = View.VISIBLE
            paymentBonusView.text = paymentInfo.tip
        }

        // The URL is kept in the view's tag before the asynchronous load starts, so other code can
        // tell which image the view is meant to show.
        paymentIconView.tag = paymentInfo.imgUrl
        var imgWidth = 0
        var imgHeight = 0

        // 图片链接的size参数格式为 宽|高
        try {
            // Expects a query parameter like "size=width|height". A missing parameter, a
            // non-numeric part or fewer than two parts leaves the icon square instead of failing
            // the bind.
            val sizeParam = Uri.parse(paymentInfo.imgUrl).getQueryParameter("size")
            if (!sizeParam.isNullOrBlank()) {
                val size = sizeParam.split("|")
                imgWidth = size[0].toInt()
                imgHeight = size[1].toInt()
            } else {
                imgHeight = 0
                imgWidth = 0
            }
        } catch (e: Exception) {
            imgHeight = 0
        }

        paymentIconView.layoutParams.apply {
            if (imgWidth > 0 && imgHeight > 0) {
                // Scales the icon to the layout height while keeping the aspect ratio from the
                // "size" query parameter. For example, size=120|40 with a layout height of 60
                // gives a width of 120 * (60 / 40) = 180.
                width = (imgWidth * (height * 1.0f / imgHeight)).toInt()
            } else {
                // With no usable size, the icon is laid out as a square of the layout height. The
                // catch block resets only imgHeight, so after a parse failure the width > 0 &&
                // height > 0 test still lands here.
                width = height
            }
        }

        // The image is resolved against the view's own size, so the width set above must already
        // be in layoutParams when this call is made.
        CDImageLoader.loadImage(
            context = paymentIconView.context,
            modelWithValue = paymentInfo.imgUrl,
            useMemoryCache = true,
            target = ViewSizeResolver(paymentIconView),
            onResolve = {
                paymentIconView.setImageDrawable(it)
            },
        )
    }

    /**
     * Reads the svipCardInfo field once into a local, so a change to the field during this bind
     * cannot mix two cards. A null card hides the whole card layout.
     */
    private fun setupSvipCardView() {
        val svipCardInfo = this.svipCardInfo
        if (svipCardInfo == null) {
            svipCardLayout.gone()
            return
        }
        svipCardLayout.visible()
        val isFreeTrial = svipCardInfo.isFreeTrial
        // The free-trial card is taller (88 vs 75 on a 360-wide design) because its subtitle may
        // take two lines. Below, maxLines is set to match the card type.
        svipCardLayout.layoutParams.apply {
            // 背景样式设置
            if (!isFreeTrial) {
                height = DisplayUtil.dpToPxWithDesignWidth(svipCardLayout.context, 360, 75f)
                svipCardBgView.setImageDrawable(svipCardBgView.context.getDrawable(R.drawable.svip_card_view_chargeable_bg))
            } else {
                height = DisplayUtil.dpToPxWithDesignWidth(svipCardLayout.context, 360, 88f)
                svipCardBgView.setImageDrawable(svipCardBgView.context.getDrawable(R.drawable.svip_card_view_free_bg))
            }
        }.let { svipCardLayout.layoutParams = it }
        svipCardTitleView.text = svipCardInfo.title

        // When the subtitle is a price, the formatted price is followed by the period text.
        // Otherwise the raw subtitle is used. Bracketed parts are then highlighted at 12sp.
        val svipContent =
            if (svipCardInfo.subTitleIsPrice) PayBizManager.formatPrice(svipCardInfo.itemId, svipCardInfo.subTitle, svipCardInfo.originalPriceRatio, svipCardInfo.code) + svipCardInfo.pricePeriodStr else svipCardInfo.subTitle
        svipCardSubTitleView.text = SpannableStrUtil.formatBracketText(svipContent, Color.parseColor("#ffc703"), false, false, DisplayUtil.spToPx(svipCardSubTitleView.context, 12f))
        if (!isFreeTrial) {
            svipCardSubTitleView.maxLines = 1
        } else {
            svipCardSubTitleView.maxLines = 2
        }

        // 倒计时时间
        svipCardInfo.realActivityLeftTime().takeIf { it > 0 }?.let { target ->
            svipCardCountdownView.visible()
            svipCardCountdownView.setCountdownText(target)
        } ?: kotlin.run {
            svipCardCountdownView.visibility = View.GONE
        }
        // The corner mark and the countdown share one slot. The mark is shown only when the
        // countdown is hidden and the mark text is not blank.
        if (svipCardCountdownView.visibility != View.VISIBLE && !svipCardInfo.cornerMarkStr.isNullOrBlank()) {
            // 角标文案展示
            svipCardCornerMarkView.visible()
            svipCardCornerMarkView.text = svipCardInfo.cornerMarkStr
        } else {
            svipCardCornerMarkView.gone()
        }

        // 按钮文案
        val buyActionStr = if (svipCardInfo.btnTextIsPrice && !isFreeTrial) {
            svipCardInfo.localPrice
        } else {
            svipCardInfo.btnText
        }
        svipCardBuyView.text = buyActionStr
        svipCardBuyView.throttleClick({ onSvipBuyClick(this, it) })

        // 规则点击
        svipCardRuleView.throttleClick({ onSvipRuleClick(this, it) })
        // The night-mode covers are set after the visibility checks above and follow them. A cover
        // appears only over a badge that is actually visible.
        if (svipCardCornerMarkView.visibility == View.VISIBLE && mReadBookControl.isNightMode()) {
            svipCardCornerMarkCover.visible()
        } else {
            svipCardCornerMarkCover.gone()
        }

        if (svipCardCountdownView.visibility == View.VISIBLE && mReadBookControl.isNightMode()) {
            svipCardCountdownCover.visible()
        } else {
            svipCardCountdownCover.gone()
        }
    }

    companion object {
        fun onSvipCardPayClick(view: ReadPagePayHintView, actionView: View) {
            val vipMode = view.vipItemInfo
            // Does nothing when there is no VIP item to buy.
            val vipItem = vipMode?.vipItem ?: return
            // For fixed-price buy the action is 101. Otherwise each entry point uses its own code:
            // 106 for the VIP card, 107 for the SVIP card, -1 for a new recharge item.
            val payAction = if (view.chapterPreviewPage.isFixedPriceBuy) {
                101
            } else {
                106
            }
            view.startPayment(
                vipItem.code, PayRequestItem(vipItem.id, vipItem.itemId, vipItem.shopItemId.toString(), vipItem.price.toString(), "", "0", view.vipItemInfo?.paySource ?: "", vipItem.payCustomData, vipItem.isOfferPrice),
                PaymentTypeInfo(isDefault = true), payAction, "rechargeExtParamReadPageVip",
            )
        }

        /**
         * When the countdown finishes, the countdown view hides itself. The ticks are ignored.
         */
        fun bindVipCountdown(view: ReadPagePayHintView, activityLeftTime: Long) {
            view.vipCountdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onCountdownFinish(targetView: SimpleCountdownView) {
                    targetView.gone()
                }

                override fun onCountdown(targetView: SimpleCountdownView, timeMillis: Long) {
                }
            })
            view.vipCountdownView.startCountdown(activityLeftTime)
        }

        @SensorsDataInstrumented
        fun onPaymentItemClick(view: ReadPagePayHintView, index: Int, v: View?) {
            // The payment is selected before the click is tracked, so tracking never runs ahead of
            // the state change.
            view.choosePayment(index)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        fun onNewRechargeItemClick(
            viewRoot: ReadPagePayHintView,
            newShopInfo: ChapterPreviewNewShopInfo?,
            actionView: View
        ) {
            val params: MutableMap<String, Any> = HashMap<String, Any>()
            // The click is reported before the tag check, so it is counted even when no payment
            // starts.
            ReportManager.reportEvent("ClickNewRechargeItem", params, 4)

            // The clicked view must carry its CoinShopItem in its tag. Any other tag still reports
            // the click event but starts no payment.
            if (actionView.tag is CoinShopItem) {
                val item = actionView.tag as CoinShopItem

                val payAction = if (viewRoot.chapterPreviewPage.isFixedPriceBuy) {
                    101
                } else {
                    -1
                }
                viewRoot.startPayment(
                    item.code, PayRequestItem(item.id, item.itemId, item.shopItemId.toString(), item.price.toString(), "", "0", newShopInfo?.paySource ?: "", item.payCustomData),
                    viewRoot.paymentTypeInfo, payAction, "",
                )
            }
        }

        fun onSvipRuleClick(view: ReadPagePayHintView, anchor: View) {
            view.svipCardInfo?.run {
                if (ruleText.isNullOrBlank()) return
                view.showRulePopupWindow(anchor, ruleText)
            }
        }

        fun onSvipBuyClick(view: ReadPagePayHintView, actionView: View) {
            val svipCardInfo = view.svipCardInfo
            if (svipCardInfo == null) return
            val payAction = if (view.chapterPreviewPage.isFixedPriceBuy) {
                101
            } else {
                107
            }
            view.startPayment(
                svipCardInfo.code,
                PayRequestItem(
                    svipCardInfo.id,
                    svipCardInfo.itemId,
                    svipCardInfo.shopItemId.toString(),
                    svipCardInfo.price.toString(),
                    "",
                    "0",
                    view.chapterPreviewPage.previewInfo.newShopInfo?.paySource ?: "",
                    svipCardInfo.payCustomData,
                    svipCardInfo.isOfferPrice,
                ),
                view.paymentTypeInfo,
                payAction, "",
            )
        }
    }
}
