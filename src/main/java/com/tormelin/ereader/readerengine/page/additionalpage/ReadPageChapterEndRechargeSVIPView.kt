/*
 * Renders a chapter-end block in the reader that sells an SVIP card and lists payment methods to
 * pay with. bindData takes the charge info from the chapter and calls updatePaymentList, which
 * picks the selected payment. refreshSelectedSku then swaps the card for the variant matching that
 * payment's code, and updateSvipCard draws the card. Payment taps repeat that refresh-then-draw
 * sequence, and a card tap posts a pay request on the "readPageChapterEndRechargeDoPay"
 * LiveEventBus channel. On page show, updateCountdown either reports exposure or starts a
 * countdown whose end posts the chapter index, and onReset cancels it.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterEndTagChargeInfo
import com.tormelin.ereader.model.LocalReadPageChapterEndRechargeExposure
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayRequestItem
import com.tormelin.ereader.ui.adapter.ReadPageChapterEndRechargePaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpannableStrUtil
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Block that plugs into the reader's page as an extra line view; the state below is mutated by
 * binding, payment taps and the countdown.
 */
class ReadPageChapterEndRechargeSVIPView
    @JvmOverloads
    constructor(context: Context, ) : AdditionalTxtLineView(context) {
        // Bound once in initViews from the inflated layout; being lateinit, they are only valid
        // after the init block has run.
        private lateinit var rootView: ViewGroup
        private lateinit var titleView: TextView
        private lateinit var paymentRecyclerView: RecyclerView
        private lateinit var svipCardGroupView: ViewGroup
        private lateinit var cardTitleView: TextView
        private lateinit var subTitleView: TextView
        private lateinit var buyBtn: TextView
        private lateinit var originalPriceView: TextView
        private lateinit var firstRechargeDescView: TextView
        private lateinit var tipView: TextView
        private lateinit var countdownView: SimpleCountdownView
        private lateinit var questionBtn: ImageView
        // Overlays shown only in night mode, over the content, the corner tip and the countdown
        // respectively.
        private lateinit var contentMaskView: View
        private lateinit var tipMaskView: View
        private lateinit var countdownMaskView: View

        // Replaced, not edited, by refreshSelectedSku whenever the selected payment changes, so
        // pay requests always read the latest copy.
        private var svipCardInfo: SVIPCardInfo? = null
        private var chargeInfo: ChapterEndTagChargeInfo? = null
        private var chapterInfo: ReadPageChapterInfo? = null

        // Only read when posting the exposure event in updateCountdown.
        private var bookId: String = ""

        private val mReadBookControl: ReadBookControl by lazy { ReadBookControl.getInstance() }
        private val mPaymentListAdapter: ReadPageChapterEndRechargePaymentListAdapter by lazy { ReadPageChapterEndRechargePaymentListAdapter() }
        // Starts as an unspecified placeholder and returns to one when a bound payment list is
        // empty; the pay request sends it as is.
        private var selectedPayment = PaymentTypeInfo(isUnspecified = true)

        // Placed after all property declarations so selectedPayment and the lazy delegates exist
        // before initViews runs and calls updateView.
        init {
            initViews(context)
        }

        /** The payments, the rule's question, then the card; the reader hands them its page's taps. */
        override fun getClickableView(): ArrayList<View> =
            ArrayList((0 until paymentRecyclerView.childCount).map { paymentRecyclerView.getChildAt(it) } + questionBtn + svipCardGroupView)

        // Setup happens in initViews from the init block instead, so the base hook does nothing
        // here.
        override fun initView() = Unit

        private fun initViews(context: Context) {
            // Inflating with this as root attaches the layout directly to this view.
            val view = LayoutInflater.from(context).inflate(R.layout.read_page_chapter_end_recharge_svip, this)

            rootView = view.findViewById(R.id.rootView)
            titleView = view.findViewById(R.id.titleView)
            paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)

            svipCardGroupView = view.findViewById(R.id.svipCardGroupView)
            cardTitleView = view.findViewById(R.id.svipCardTitleView)
            subTitleView = view.findViewById(R.id.svipCardSubTitleView)
            buyBtn = view.findViewById(R.id.svipCardBuyBtn)
            originalPriceView = view.findViewById(R.id.svipCardOriginalPriceView)
            firstRechargeDescView = view.findViewById(R.id.firstRechargeDescView)
            tipView = view.findViewById(R.id.svipCardTipView)
            countdownView = view.findViewById(R.id.svipCardCountdownView)
            questionBtn = view.findViewById(R.id.svipCardQuestionBtn)

            contentMaskView = view.findViewById(R.id.svipCardContentMaskView)
            tipMaskView = view.findViewById(R.id.svipCardTipMaskView)
            countdownMaskView = view.findViewById(R.id.svipCardCountdownMaskView)

            // Adds strikethrough through the paint flags so any text set later is struck, without
            // needing spans.
            originalPriceView.paintFlags = originalPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // A null item ignores the tap; otherwise refreshSelectedSku runs before updateSvipCard
            // so the card redraws with the sku for the new payment.
            mPaymentListAdapter.setOnItemClickListener { adapter, _, position ->
                val item = mPaymentListAdapter.getItem(position) ?: return@setOnItemClickListener
                mPaymentListAdapter.selectedPosition = position
                selectedPayment = item
                refreshSelectedSku()
                updateSvipCard()
            }
            paymentRecyclerView.adapter = mPaymentListAdapter

            // Throttled so rapid taps do not post duplicate pay requests; nothing is sent until a
            // card has been bound.
            svipCardGroupView.throttleClick {
                val card = svipCardInfo ?: return@throttleClick
                LiveEventBus.get<Any>("readPageChapterEndRechargeDoPay")
                    .post(
                        ReadPagePayRequestItem(
                            payCodeServer = card.code,
                            payRequestItem =
                                PayRequestItem(
                                    id = card.id,
                                    itemId = card.itemId,
                                    shopItemId = card.shopItemId.toString(),
                                    price = card.price.toString(),
                                    realCurrency = "",
                                    costType = "0",
                                    paySource = (chargeInfo?.paySource ?: ""),
                                    payCustomData = card.payCustomData,
                                    isOfferPrice = card.isOfferPrice,
                                ),
                            paymentTypeInfo = selectedPayment,
                            105,
                            "",
                        ),
                    )
            }

            // The popup opens only when the bound card carries non-blank rule text.
            questionBtn.throttleClick {
                val card = svipCardInfo ?: return@throttleClick
                if (!card.ruleText.isNullOrBlank()) {
                    showRulePopup(it, card.ruleText)
                }
            }

            // Applies the current day or night theme once at construction; later theme changes
            // rely on updateView being called again.
            updateView()
        }

        override fun updateView() {
            // Rebinds every payment row so the rows redraw in the current mode along with the rest
            // of the block.
            mPaymentListAdapter.notifyDataSetChanged()
            val isNight = mReadBookControl.isNightMode
            // Night mode uses a fixed grey title and shows the content mask; day mode takes the
            // title colour from the reader settings. Tip and countdown masks are handled in
            // updateSvipCard.
            if (isNight) {
                rootView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_night_bg)
                titleView.setTextColor(Color.parseColor("#5e5e5e"))
                contentMaskView.visible()
            } else {
                rootView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_bg)
                titleView.setTextColor(mReadBookControl.titleColor)
                contentMaskView.gone()
            }
        }

        // Countdown ticking and exposure reporting start only when the page is actually shown.
        override fun onPageShow() {
            updateCountdown()
        }

        override fun onPageHide() = Unit

        // Stops any ticking countdown so a reset page posts no finish event.
        override fun onReset() {
            countdownView.cancelCountdown()
        }

        // Returns without touching state when the chapter has no book id or no SVIP item, so the
        // block keeps its previous content.
        fun bindData(
            readPageBookInfo: ReadPageBookInfo,
            readPageChapterInfo: ReadPageChapterInfo,
        ) {
            val bookId = readPageChapterInfo.bookId
            if (bookId.isNullOrBlank()) return
            val svipCardData = readPageChapterInfo.chapterEndPushPage?.chapterEndTagChargeInfo?.svipItem ?: return

            this.bookId = readPageBookInfo.id
            this.chapterInfo = readPageChapterInfo
            // The early return above already checked this chain for null, so the non-null
            // assertions cannot fire at this point.
            val tagChargeInfo = readPageChapterInfo.chapterEndPushPage!!.chapterEndTagChargeInfo!!
            this.chargeInfo = tagChargeInfo
            this.svipCardInfo = tagChargeInfo.svipItem
            chargeInfo?.let {
                titleView.text = it.title
            }

            // Order matters: the payment list sets selectedPayment and swaps the card before the
            // card is drawn.
            updatePaymentList()
            updateSvipCard()
        }

        // A null list leaves the list and selection untouched. An empty list hides the list and
        // resets to the unspecified payment without refreshing the sku.
        private fun updatePaymentList() {
            val chargeInfo = chargeInfo ?: return
            val paymentList = chargeInfo.paymentList ?: return
            if (paymentList.isEmpty()) {
                paymentRecyclerView.gone()
                selectedPayment = PaymentTypeInfo(isUnspecified = true)
                return
            }

            val originalPosition = mPaymentListAdapter.selectedPosition

            // A single payment hides the list and forces index 0; with several, the list is shown
            // and the previous selected index is kept.
            val position =
                if (paymentList.size == 1) {
                    paymentRecyclerView.gone()
                    0
                } else {
                    val currentVisibility = paymentRecyclerView.visibility
                    if (currentVisibility != View.VISIBLE) {
                        paymentRecyclerView.visible()
                    }
                    originalPosition
                }

            // itemCount is read before setNewData, so it is the old size. For example, 3 old items
            // with index 2 selected and a new list of 3 keeps index 2, but a new list of 4 resets
            // to 0. A first bind also resets to 0, since the adapter starts empty.
            val scrollPosition =
                if (paymentList.size == mPaymentListAdapter.itemCount) {
                    selectedPayment = paymentList[position]
                    position
                } else {
                    selectedPayment = paymentList[0]
                    0
                }
            mPaymentListAdapter.setNewData(paymentList)
            mPaymentListAdapter.selectedPosition = scrollPosition

            refreshSelectedSku()
        }

        // Draws the bound card's text, prices, countdown and tip, and shows or hides each part.
        // Called after every bind and payment change.
        private fun updateSvipCard() {
            val card = svipCardInfo ?: return
            cardTitleView.text = card.title

            // An original price is shown only when the card has an original title; otherwise it is
            // empty and every original-price view stays hidden.
            val originalPrice =
                if (card.originalTitle.isNullOrBlank()) {
                    ""
                } else {
                    card.localOriginalPrice
                }

            val subTitleTemplate = card.localizedSubTitle

            // The localized template is used only when both it and an original price exist;
            // otherwise the plain subtitle is styled here.
            if (originalPrice.isNullOrEmpty() || subTitleTemplate.isNullOrEmpty()) {
                if (card.isFreeTrial) {
                    subTitleView.text = card.subTitle
                } else {
                    // Bracketed parts of the subtitle are coloured yellow at 12sp.
                    val showText =
                        SpannableStrUtil.formatBracketText(
                            card.subTitle,
                            Color.parseColor("#ffc703"),
                            false,
                            false,
                            DisplayUtil.spToPx(subTitleView.context, 12f),
                        )
                    // The original price is appended after a space. Styling runs from the first
                    // occurrence of the original title to the end, and only if that occurrence is
                    // not at index 0.
                    if (!originalPrice.isNullOrBlank()) {
                        showText.append(" $originalPrice")
                        val idx = showText.indexOf(card.originalTitle)
                        if (idx > 0) {
                            val length = showText.length
                            showText.setSpan(StrikethroughSpan(), idx, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            showText.setSpan(AbsoluteSizeSpan(9, true), idx, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            showText.setSpan(ForegroundColorSpan(Color.parseColor("#b3a6957f")), idx, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }

                    subTitleView.text = showText
                }
            } else {
                // Fills the template's format slot with the original price; for example, "Was %s"
                // with "$9.99" gives "Was $9.99". A bad template falls back to the raw subtitle.
                val subTitle =
                    try {
                        String.format(subTitleTemplate, originalPrice)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        card.subTitle
                    }
                subTitleView.text = subTitle
            }

            // Here the countdown only shows the remaining time with ticking cancelled;
            // updateCountdown starts ticking on page show.
            val actLeftTime = card.realActivityLeftTime()

            if (actLeftTime > 0) {
                countdownView.visible()
                countdownView.setCountdownText(actLeftTime)
                countdownView.cancelCountdown()
            } else {
                countdownView.gone()
                countdownView.cancelCountdown()
            }

            val cornerMarkStr = card.cornerMarkStr
            // The tip and the countdown are never shown together: a visible countdown or a blank
            // corner mark hides the tip.
            if (countdownView.visibility == View.VISIBLE || cornerMarkStr.isNullOrBlank()) {
                tipView.gone()
            } else {
                tipView.visible()
                tipView.text = card.cornerMarkStr
            }

            // With btnTextIsPrice, the button reads the local price followed by the period string.
            buyBtn?.text = if (card.btnTextIsPrice) card.localPrice + card.pricePeriodStr else card.btnText

            if (originalPrice.isNullOrBlank()) {
                originalPriceView.gone()
            } else {
                originalPriceView.visible()
                originalPriceView.text = originalPrice
            }

            val firstRechargeDesc = card.firstRechargeInfo?.description
            // Placeholder {0} becomes the local price and {1} the original price; for example,
            // "{0} first month, then {1}" becomes "$0.99 first month, then $9.99".
            if (card.isOfferPrice && card.firstRechargeInfo != null && !firstRechargeDesc.isNullOrBlank()) {
                firstRechargeDescView?.text =
                    card.firstRechargeInfo.description
                        .replace("{0}", card.localPrice)
                        .replace("{1}", originalPrice)
                firstRechargeDescView?.visible()
            } else {
                firstRechargeDescView?.gone()
            }

            // Masks follow both visibility and night mode, so they must be recomputed after the
            // tip and countdown visibility above is decided.
            if (tipView.visibility == View.VISIBLE && mReadBookControl.isNightMode) {
                tipMaskView.visible()
            } else {
                tipMaskView.gone()
            }

            if (countdownView.visibility == View.VISIBLE && mReadBookControl.isNightMode) {
                countdownMaskView.visible()
            } else {
                countdownMaskView.gone()
            }
        }

        // A payment whose minimum amount exceeds the card price leaves the card unchanged; for
        // example, a minMoney of 10 against a price of 4.99 keeps the current sku.
        private fun refreshSelectedSku() {
            chargeInfo ?: return
            val card = svipCardInfo ?: return
            if (selectedPayment.minMoney > card.price) {
                return
            }
            // A matching sku replaces the card's pricing fields through the sku copy; with no
            // match, only the code is changed to the payment's code.
            val skuItem =
                card.correspondingSkuItemList.find {
                    it.code == selectedPayment.code
                }
            svipCardInfo =
                if (skuItem == null) {
                    card.copy(code = selectedPayment.code)
                } else {
                    card.copyFromPaymentCorrespondingSkuItem(skuItem)
                }
        }

        // Opens a focusable popup with the rule text below the tapped view; blank rules open
        // nothing.
        @SuppressLint("ClickableViewAccessibility")
        fun showRulePopup(
            targetView: View,
            rule: String?,
        ) {
            if (rule.isNullOrBlank()) return

            val xy = IntArray(2)
            targetView.getLocationInWindow(xy)
            val isRl = targetView.isConfigurationRtl()
            // Measures the gap from the view's outer edge to the screen edge: the left gap in RTL,
            // the right gap otherwise. For example, a screen 1080 wide, x = 900 and width 60 give
            // 120.
            val margin = if (isRl) xy[0] else DisplayUtil.getScreenWidth(targetView.context) - xy[0] - targetView.width
            val contentView =
                LayoutInflater.from(targetView.context).inflate(R.layout.pop_window_svip_card_view, null, false)
            // That gap becomes padding on the same side so the popup content lines up with the
            // button's edge.
            contentView.setPadding(if (isRl) margin else 0, 0, if (isRl) 0 else margin, 0)
            val popupWindow =
                PopupWindow(
                    contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true,
                )

            val textView = contentView.findViewById<TextView>(R.id.ruleView)
            textView.text = rule

            popupWindow.showAsDropDown(targetView)
        }

        // Runs on page show. A card that still needs exposure gets its time shown without ticking
        // and an exposure post. Otherwise the live remaining time decides between ticking, an
        // immediate finish and hiding.
        fun updateCountdown() {
            val card = svipCardInfo ?: return
            if (card.needExpose && card.actLeftTime > 0) {
                countdownView.visible()
                countdownView.setCountdownText(card.actLeftTime)
                countdownView.cancelCountdown()
                // 上报曝光
                LiveEventBus.get<Any>("readPageChapterEndRechargeExpose").post(
                    LocalReadPageChapterEndRechargeExposure(
                        bookId = bookId,
                        chapterIndex = chapterInfo?.chapterIndex ?: -1,
                        costKey = card.costKey,
                    ),
                )
            } else {
                // The listener is set before startCountdown so the finish is reported when ticking
                // ends.
                val leftTime = card.realActivityLeftTime()
                if (leftTime > 0) {
                    countdownView.visible()
                    countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                        override fun onFinished() {
                            onCountdownFinished()
                        }
                    })
                    countdownView.startCountdown(leftTime)
                } else if (card.actLeftTime > 0) {
                    countdownView.gone()
                    onCountdownFinished()
                } else {
                    countdownView.gone()
                    countdownView.cancelCountdown()
                }
            }
        }

        // Posts the bound chapter's index so listeners can react to the offer's expiry; with no
        // chapter bound, nothing is posted.
        private fun onCountdownFinished() {
            val chapterInfo = chapterInfo ?: return
            LiveEventBus.get<Int>("readPageChapterEndRechargeCountdownFinished").post(chapterInfo.chapterIndex)
        }
    }
