package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.widget.VerticalImageSpan
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.ChapterPreviewVipItemInfo
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpannableStrUtil
import com.google.android.flexbox.FlexboxLayout

class ReadPagePayHintView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ReadPagePayHintBaseView(context, attrs, defStyleAttr) {
    @JvmField
    var hasPaymentOptions = false

    @JvmField
    var discountShown = false

    @JvmField
    var isBulkBuySelected = false

    @JvmField
    val isPreviewOnly: Boolean = false

    lateinit var coinsBundleRootView: View

    lateinit var paymentFlexLayout: FlexboxLayout

    lateinit var balanceCoinText: TextView

    lateinit var balanceGiftText: TextView

    lateinit var balanceDivider: View

    lateinit var dividerTxt: View

    lateinit var bulkBuyRootView: View
    lateinit var bulkBuySection: View

    lateinit var chargeTipSection: View

    lateinit var newShopContainer: View

    lateinit var coinShopRootView: View
    lateinit var coinShopBadgeView: ImageView
    lateinit var coinShopCountView: TextView
    lateinit var coinShopDiscountTextView: TextView
    lateinit var fixedPriceBuyView: View
    lateinit var fixedPriceDescText: TextView
    lateinit var fixedPriceText: TextView
    lateinit var fixedPriceOriginalPriceText: TextView
    lateinit var coinShopBonusContainerView: View
    lateinit var coinShopIconView: ImageView
    lateinit var coinShopFooterView: View
    lateinit var closeIconView: ImageView
    lateinit var chargeTipView: TextView
    lateinit var chargeTip2View: TextView
    lateinit var buyButtonText: TextView
    lateinit var newbieSection: View
    lateinit var bulkBuyOriginalPriceView: TextView
    lateinit var bulkBuyDiscountIconView: ImageView
    lateinit var bulkBuyGroup: View
    lateinit var autoBulkBuyGroup: View
    lateinit var autoBuyNextChapterImage: ImageView
    lateinit var autoBuyNextChapterGroup: View
    lateinit var activityContainer: View
    lateinit var watchAdProgress: ReadPagePayHintWatchAdProgressView
    lateinit var coinsBundleContainer: View
    lateinit var watchAdCountText: TextView
    lateinit var paymentTagLabelView: TextView
    lateinit var adFirstLineView: TextView
    lateinit var adSecondLineView: TextView
    lateinit var adClickArea: View
    lateinit var watchAdIcon: ImageView
    lateinit var vipItemView: View
    lateinit var vipItemSection: View
    lateinit var rollingDescView: TextView
    lateinit var bottomHintText: TextView
    lateinit var bottomTipText: TextView

    lateinit var previewPage: ChapterPreviewPage
    lateinit var chapterInfo: ReadPageChapterInfo
    lateinit var bookInfo: ReadPageBookInfo

    @JvmField
    var vipItemInfo: ChapterPreviewVipItemInfo? = null

    /**
     * Binds the pay hint data to the views, chooses which sections show and wires their click handlers.
     */
    override fun setData(
        bookInfo: ReadPageBookInfo,
        chapterInfo: ReadPageChapterInfo
    ) {
        // Returns before any lateinit property is assigned, so a blank book id or a missing
        // preview page leaves the view showing whatever it was last bound with.
        val bookId = chapterInfo.bookId
        if (bookId.isNullOrBlank()) {
            return
        }
        if (chapterInfo.previewPage == null) {
            return
        }
        this.bookInfo = bookInfo
        this.chapterInfo = chapterInfo
        // The null check above makes this non-null assertion hold, but the property is re-read
        // here rather than captured, so it relies on chapterInfo not changing between the two
        // reads.
        this.previewPage = chapterInfo.previewPage!!
        vipItemInfo = previewPage?.vipItemInfo
        if (previewPage?.isFixedPriceBuy == false) {
            fixedPriceBuyView.visibility = View.GONE
        } else if (previewPage?.fixedPriceBuyInfo != null) {
            fixedPriceBuyView.visibility = View.VISIBLE
            fixedPriceDescText.text = previewPage?.fixedPriceBuyInfo?.desc
            fixedPriceText.text = previewPage?.fixedPriceBuyInfo?.price
            fixedPriceOriginalPriceText.text = previewPage?.fixedPriceBuyInfo?.originalPrice
            // Adds the strike-through flag with a bitwise or, so the other paint flags stay set
            // and repeated binds only set the same bit again.
            fixedPriceOriginalPriceText.let { textView ->
                textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        } else {
            fixedPriceBuyView.visibility = View.GONE
        }
        // A lock type of 1 without fixed-price buy marks the sneak-preview case. It also hides the
        // auto bulk-buy toggle and the auto-buy-next-chapter group further down.
        val isSneakPreviewUnpaid =
            previewPage?.lockType == 1 && previewPage?.isFixedPriceBuy == false
        if (isSneakPreviewUnpaid && previewPage?.sneakPreview != null) {
            if (previewPage?.sneakPreview?.isValid == true) {
                coinShopFooterView.visibility = View.VISIBLE
                val desc = previewPage?.sneakPreview?.desc
                // Only the first "[" and the first "]" are used. For "Read [3] more", content is
                // "3" and ds is "Read 3 more".
                val ndStartIndex = desc?.indexOf("[", 0) ?: -1
                val ndEndIndex = desc?.indexOf("]", 0) ?: -1
                if (ndStartIndex == -1 || ndEndIndex == -1) {
                    coinShopCountView.text = desc
                } else {
                    // This assumes "]" comes after "[". If "]" appears first, substring throws
                    // because the end index is before the start.
                    val content = desc!!.substring(ndStartIndex + 1, ndEndIndex)
                    // Every bracket is removed, not only the matched pair, so ds is always shorter
                    // than desc when a bracket is present.
                    val ds = desc.replace("[", "").replace("]", "")
                    // The trailing " >" keeps the last character free for the arrow image span
                    // below, which replaces that ">" with the drawable.
                    val spannableString = SpannableString("$ds >")
                    // Searches from the end so the highlight lands on the last occurrence of the
                    // bracketed text. An empty content still matches, which gives a zero-length
                    // span.
                    val startIndex = spannableString.toString().lastIndexOf(content)
                    if (startIndex == -1) {
                        coinShopCountView.text = ds
                    } else {
                        val linkColor = Color.parseColor("#9f7d45")
                        spannableString.setSpan(
                            object : CharacterStyle() {
                                override fun updateDrawState(tp: TextPaint) {
                                    tp.color = linkColor
                                }
                            },
                            startIndex,
                            startIndex + content.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        coinShopCountView.throttleClick({ view ->
                            onNdActionClick(this, view)
                        })
                        // The bounds must be set before the drawable goes into the span. Without
                        // them the image span has zero size and the arrow does not draw.
                        val bitmap = resources.getDrawable(R.drawable.read_page_pay_hint_sneak_preview_arrow)
                        bitmap.setBounds(0, 0, bitmap.intrinsicWidth, bitmap.intrinsicHeight)
                        spannableString.setSpan(
                            VerticalImageSpan(bitmap), spannableString.length - 1,
                            spannableString.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        coinShopCountView.text = spannableString
                        // This flag is set only when the highlighted link was actually built. A
                        // plain description leaves it at its previous value.
                        isBulkBuySelected = true
                    }
                }
                coinShopBadgeView.throttleClick({ view ->
                    onSneakDetailClick(this, view)
                })
            } else {
                coinShopFooterView.visibility = View.GONE
            }
        } else {
            coinShopFooterView.visibility = View.GONE
        }
        // For fixed-price or lock type 1 pages the author-support tip is always hidden, whatever
        // the string holds.
        if (previewPage?.isFixedPriceBuy == true || previewPage?.lockType == 1) {
            bottomTipText.visibility = View.GONE
        } else {
            if (previewPage?.previewInfo?.supportAuthorStr.isNullOrBlank()) {
                bottomTipText.visibility = View.GONE
            } else {
                bottomTipText.visibility = View.VISIBLE
                // The trailing space is appended to the text as shown.
                bottomTipText.text = "${previewPage?.previewInfo?.supportAuthorStr} "
            }
        }
        if (previewPage?.chapterCouponInfo?.enable == true) {
            rollingDescView.visibility = View.VISIBLE
            rollingDescView.text = previewPage?.chapterCouponInfo?.btnStr
            rollingDescView.throttleClick({
                onCouponUnlockClick(this, it)
            })
        } else {
            rollingDescView.visibility = View.GONE
        }
        // The coupon entry takes priority. When it is enabled, both ad entries are hidden even if
        // the ad is valid.
        if (previewPage?.chapterCouponInfo?.enable == true
            || previewPage?.previewAd == null || previewPage?.previewAd?.isAdValid != true
        ) {
            adClickArea.visibility = View.GONE
            watchAdProgress.visibility = View.GONE
        } else if (previewPage?.previewAd?.isNormalWatchAdType == true) {
            watchAdProgress.visibility = View.GONE
            adFirstLineView.text = previewPage?.previewAd?.titleFirstLine
            adSecondLineView.text = previewPage?.previewAd?.titleSecondLine
            adClickArea.visibility = View.VISIBLE
            adClickArea.throttleClick({
                onNormalWatchAdClick(this, it)
            })
        } else {
            adClickArea.visibility = View.GONE
            watchAdProgress.visibility = View.VISIBLE
            watchAdProgress.throttleClick({
                onWatchAdTaskClick(this, it)
            })
            // The assertion relies on the first condition above, which has already checked that
            // previewAd is non-null on this branch.
            paymentTagLabelView.text = SpannableStrUtil.colorNumbers(
                previewPage.previewAd!!.titleFirstLine,
                Color.parseColor("#f450a1")
            )

            if (previewPage?.previewAd?.isWatchAdRewardAdTaskTypeMulti == true) {
                watchAdIcon.setImageResource(R.drawable.read_page_pay_hint_watch_ad_task_icon)
                coinsBundleContainer.visibility = View.VISIBLE
                // The cells are cleared before rebuilding so a repeated bind does not stack cells
                // from the previous call.
                paymentFlexLayout.removeAllViews()
                // Draws one cell per allowed watch. The first currentWatchNum cells are filled, so
                // with 2 of 5 the result is two filled and three empty. A null maxWatchNum gives
                // no cells.
                for (i in 0 until (previewPage?.previewAd?.maxWatchNum ?: 0)) {
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.read_page_pay_hint_watch_ad_task_progress_item, paymentFlexLayout, false)
                    if (i < previewPage!!.previewAd!!.currentWatchNum) {
                        view.setBackgroundColor(Color.parseColor("#f450a1"))
                    } else {
                        view.setBackgroundColor(Color.parseColor("#d0b9c6"))
                    }
                    paymentFlexLayout.addView(view)
                }
                watchAdCountText.text = SpannableStrUtil.colorBoldNumbersAt(
                    "( ${previewPage?.previewAd?.currentWatchNum}/${previewPage?.previewAd?.maxWatchNum} )",
                    Color.parseColor("#f450a1"),
                    arrayListOf(0)
                )
            } else {
                // Single-task ads show a full progress bar, and their container is emptied so no
                // cells from an earlier multi-task bind remain.
                watchAdProgress.setProgress(1.0f)
                watchAdIcon.setImageResource(R.drawable.read_page_pay_hint_watch_ad_task_star)
                coinsBundleContainer.visibility = View.GONE
                paymentFlexLayout.removeAllViews()
            }
        }
        if (previewPage?.message.isNullOrBlank()) {
            bottomHintText.text = resources.getString(R.string.read_page_unlock_current_chapter_hint)
        } else {
            bottomHintText.text = previewPage?.message
        }
        // String templates print "null" when money or giftMoney is missing.
        balanceCoinText.text = "${previewPage?.money}"
        balanceGiftText.text = "${previewPage?.giftMoney}"
        dividerTxt.throttleClick({
            refreshPreviewChapter(it)
        })
        if (previewPage?.isNewbieStatus == true) {
            // 新人免费阅读
            newbieSection.visibility = View.VISIBLE
            buyButtonText.setText(R.string.continue_read)
            if (!previewPage?.previewInfo?.chargeTip.isNullOrBlank()) {
                chargeTipView.visibility = View.VISIBLE
                chargeTipView.text = previewPage?.previewInfo?.chargeTip
            } else {
                chargeTipView.visibility = View.GONE
            }
            chargeTipSection.visibility = View.VISIBLE
            if (!previewPage?.previewInfo?.chargeTip2.isNullOrBlank()) {
                chargeTip2View.visibility = View.VISIBLE
                chargeTip2View.text = previewPage?.previewInfo?.chargeTip2
            } else {
                chargeTip2View.visibility = View.GONE
            }
        } else if (previewPage?.isMoneyEnough == true) {
            // 余额充足时直接解锁当前章节
            buyButtonText.setText(R.string.unlock_current_chapter)
            chargeTipView.visibility = View.GONE
            chargeTipSection.visibility = View.GONE
        } else {
            // Preview-only mode never offers the recharge entry when the balance is short. Note
            // that isPreviewOnly is a val fixed at false, so this branch always runs.
            if (!isPreviewOnly) {
                // 余额不足的情况下，展示“前往充值”的入口
                newbieSection.visibility = View.VISIBLE
                // An empty chargeDesc falls back to the formatted cost string. A null chargeMoney
                // is shown as "null" inside it.
                if (previewPage?.previewInfo?.chargeDesc.isNullOrEmpty()) {
                    buyButtonText.text = AppBizUtils.getFormattedString(
                        resources,
                        R.string.read_page_pay_cost,
                        "${previewPage?.previewInfo?.chargeMoney}"
                    )
                } else {
                    buyButtonText.text = previewPage?.previewInfo?.chargeDesc
                }
                if (!previewPage?.previewInfo?.chargeTip.isNullOrBlank()) {
                    chargeTipView.visibility = View.VISIBLE
                    chargeTipView.text = previewPage?.previewInfo?.chargeTip
                } else {
                    chargeTipView.visibility = View.GONE
                }
                chargeTipSection.visibility = View.VISIBLE
                if (!previewPage?.previewInfo?.chargeTip2.isNullOrBlank()) {
                    chargeTip2View.visibility = View.VISIBLE
                    chargeTip2View.text = previewPage?.previewInfo?.chargeTip2
                } else {
                    chargeTip2View.visibility = View.GONE
                }
            } else {
                // 预览模式且余额不足时，隐藏“前往充值”的入口
                newbieSection.visibility = View.GONE
                chargeTipSection.visibility = View.GONE
            }
        }
        // The unlock handler reads the recharge URL back from this tag, so it must be set before
        // any click can reach onUnlockClick.
        buyButtonText.tag = previewPage?.previewInfo?.chargeUrl
        buyButtonText.throttleClick({
            onUnlockClick(this, it)
        })
        chargeTipSection.throttleClick({
            openRechargeCenter(it)
        })

        // The coin shop is reset to hidden first. Only the branches below that need it turn it
        // back on, so state from an earlier bind cannot leak through.
        coinShopRootView.visibility = View.GONE
        if (previewPage?.isMoneyEnough == true) {
            newShopContainer.visibility = View.GONE
            bulkBuyRootView.visibility = View.GONE
            bulkBuySection.visibility = View.GONE
            coinsBundleRootView.visibility = View.GONE
            activityContainer.visibility = View.GONE
            if (vipItemInfo?.vipItem != null) {
                vipItemView.visibility = View.VISIBLE
                bindVipItemSection()
            } else {
                vipItemView.visibility = View.GONE
            }
            // Auto bulk-buy is offered only when discounts exist on a normal page, meaning one
            // that is neither a sneak preview nor a fixed-price page.
            if (previewPage?.discountInfoList?.isNotEmpty() == true) {
                discountShown = true
                bulkBuyGroup.visibility = View.VISIBLE
                if (!isSneakPreviewUnpaid) {
                    if (previewPage?.isFixedPriceBuy == false) {
                        autoBulkBuyGroup.visibility = View.VISIBLE
                    } else {
                        autoBulkBuyGroup.visibility = View.GONE
                    }
                } else {
                    autoBulkBuyGroup.visibility = View.GONE
                }
                initBulkBuyList()
            } else {
                discountShown = false
                bulkBuyGroup.visibility = View.GONE
                // With enough balance and no discounts, the coin shop is shown in place of the
                // bulk-buy list.
                coinShopRootView.visibility = View.VISIBLE
            }
        } else {
            vipItemView.visibility = View.GONE
            discountShown = false
            bulkBuyGroup.visibility = View.GONE
            if (isPreviewOnly) {
                bulkBuyRootView.visibility = View.GONE
                if (previewPage?.previewInfo?.newShopInfo == null) {
                    newShopContainer.visibility = View.GONE
                    hasPaymentOptions = false
                    bulkBuySection.visibility = View.GONE
                    coinsBundleRootView.visibility = View.GONE
                    activityContainer.visibility = View.GONE
                    coinShopRootView.visibility = View.VISIBLE
                } else {
                    bindNewShopTop()
                    buildShopItems()
                    bindNewShopRows()
                    bindBalanceRow()
                    bindCoinShopFooter()
                }
            } else {
                newShopContainer.visibility = View.GONE
                hasPaymentOptions = false
                bulkBuySection.visibility = View.GONE
                coinsBundleRootView.visibility = View.GONE
                activityContainer.visibility = View.GONE
                // Only an explicitly empty footLinkList shows the coin shop. A null list does not
                // compare equal to 0 and goes to the other branch.
                if (previewPage?.previewInfo?.footLinkList?.size == 0) {
                    bulkBuyRootView.visibility = View.GONE
                    coinShopRootView.visibility = View.VISIBLE
                } else {
                    runDelayedGc()
                }
            }
        }
        if (isSneakPreviewUnpaid || previewPage?.isFixedPriceBuy == true) {
            autoBuyNextChapterImage.isSelected = false
            autoBuyNextChapterGroup.visibility = View.GONE
        } else {
            // The auto-buy toggle defaults to selected on every bind, and that selection is what
            // isPayEnabled reports.
            autoBuyNextChapterImage.isSelected = true
            autoBuyNextChapterGroup.visibility = View.VISIBLE
        }
        // This uses a plain click listener rather than throttleClick, so fast repeated taps can
        // reach the toggle handler.
        autoBuyNextChapterGroup.setOnClickListener {
            onAutoBulkBuyToggleClick(this, it)
        }
        // Runs after all visibility and data binding so that initView sees the final state of this
        // bind.
        initView()
    }

    /**
     * Payment is enabled exactly when the auto-buy-next-chapter toggle is selected. Sneak-preview
     * and fixed-price pages turn it off during setData.
     */
    override fun isPayEnabled(): Boolean {
        return autoBuyNextChapterImage.isSelected
    }
}
