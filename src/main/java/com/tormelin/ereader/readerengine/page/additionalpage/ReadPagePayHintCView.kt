/*
 * Renders the pay prompt on a locked reader page: a header with an unlock message, auto-buy
 * checkbox, coin and gift balances and a refresh icon, above a stack of purchase sections. bind
 * stores the chapter's preview data, fills the header, clears contentGroupView and appends
 * sections chosen by each half-screen item's style number. It then calls initView so every view
 * that now exists gets day or night colors. Section child views live in nullable fields that
 * initView, setReadProgress and isPayEnabled reach through safe calls. Most taps become
 * LiveEventBus posts under string keys or handleNdAction calls, leaving the purchase work to other
 * code.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.widget.CommonGridSpaceItemDecoration
import com.tormelin.ereader.core.widget.VerticalImageSpan
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ChapterPreviewAd
import com.tormelin.ereader.model.ChapterPreviewCouponInfo
import com.tormelin.ereader.model.ChapterPreviewNewHalfScreenItem
import com.tormelin.ereader.model.ChapterPreviewNewHalfScreenItemBtn
import com.tormelin.ereader.model.ChapterPreviewNewHalfStatusInfo
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.ChapterPreviewSneakPreview
import com.tormelin.ereader.model.LocalBulkBuyAllInfo
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.ui.adapter.ReadPagePayHintCBulkBuyListAdapter
import com.tormelin.ereader.util.SpannableStrUtil
import com.tormelin.ereader.widget.MaskFrameLayout
import com.tormelin.ereader.widget.setThrottleItemClickListener
import com.google.android.flexbox.FlexboxLayout
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Only a Context constructor is declared, which is what the suppressed view-constructor lint check
 * would otherwise flag.
 */
@SuppressLint("ViewConstructor")
class ReadPagePayHintCView : ReadPagePayHintBaseView {

    /**
     * These header views come from read_page_pay_hint_c_view and are bound once in initViews, so
     * they stay non-null for the life of the view and are used without safe calls.
     */
    private lateinit var contentGroupView: LinearLayout
    private lateinit var thankYouView: TextView
    private lateinit var unlockHintView: TextView
    private lateinit var autoBulkBuyGroupView: View
    private lateinit var autoBulkBuyCheckboxView: ImageView
    private lateinit var autoBulkBuyHintView: TextView
    private lateinit var balanceHintView: TextView
    private lateinit var coinView: TextView
    private lateinit var balanceDividerView: View
    private lateinit var giftView: TextView
    private lateinit var refreshIconView: ImageView
    /**
     * The section views below stay null until the matching setup method inflates that section
     * during bind; initView and the other readers use safe calls so sections that were never built
     * are skipped.
     */
    private var autoBuyNextChapterRootView: View? = null
    private var autoBuyNextChapterView: ImageView? = null
    private var autoBuyNextChapterHintView: TextView? = null
    private var disallowUnlockSkipChapterView: TextView? = null
    private var bulkBuyAllGroupView: View? = null
    private var bulkBuyAllHintView: TextView? = null
    private var bulkBuyAllSecondHintView: TextView? = null
    private var bulkBuyAllOriCoinView: TextView? = null
    private var bulkBuyAllCoinView: TextView? = null
    private var bulkBuyAllTipView: TextView? = null
    private var bulkBuySingleRootView: View? = null
    private var bulkBuySingleUnlockHintView: TextView? = null
    private var bulkBuySingleCoinsView: TextView? = null
    private var bulkBuySingleCoinsHintView: TextView? = null
    private var bulkBuyRecyclerView: RecyclerView? = null
    private var bulkBuyListAdapter: ReadPagePayHintCBulkBuyListAdapter? = null
    private var unlockChapterByCouponLayout: MaskFrameLayout? = null
    private var unlockChapterByCouponQuestionView: ImageView? = null
    private var unlockChapterByCouponHintView: TextView? = null
    private var unlockChapterByCouponRemainingView: TextView? = null
    private var unlockChapterByCouponMaskView: View? = null
    private var fixedPriceRootView: View? = null
    private var fixedPriceGroupView: View? = null
    private var fixedPriceIconView: ImageView? = null
    private var fixedPriceHintView: TextView? = null
    private var fixedPriceSecondHintView: TextView? = null
    private var fixedPriceOriCoinView: TextView? = null
    private var fixedPriceCoinView: TextView? = null
    private var fixedPriceTipView: TextView? = null
    private var watchVideoAdRootView: View? = null
    private var watchVideoAdBtn: View? = null
    private var watchVideoAdIconView: ImageView? = null
    private var watchVideoAdHintView: TextView? = null
    private var watchVideoAdRemainingDaysView: TextView? = null
    private var watchAdTaskBtn: ReadPagePayHintWatchAdProgressView? = null
    private var watchAdTaskIconView: ImageView? = null
    private var watchAdTaskHintView: TextView? = null
    private var watchAdTaskSubGroupView: View? = null
    private var watchAdTaskProgressView: FlexboxLayout? = null
    private var watchAdTaskNumView: TextView? = null
    private var watchAdTaskMaskView: View? = null
    private var sneakPreviewHintGroupView: MaskFrameLayout? = null
    private var sneakPreviewHintIconView: ImageView? = null
    private var sneakPreviewHintView: TextView? = null
    private var sneakPreviewHintMaskView: View? = null
    private var sneakPreviewUnlockGroupView: View? = null
    private var sneakPreviewUnlockHintView: TextView? = null
    private var sneakPreviewUnlockOriCoinView: TextView? = null
    private var sneakPreviewUnlockCoinView: TextView? = null

    /**
     * Snapshot stored by bind; refreshAutoBuyNextChapterState and the header checkbox click
     * handler read the auto-subscribe status from here rather than taking it as an argument.
     */
    private var previewPage: ChapterPreviewPage? = null

    private var bookInfo: ReadPageBookInfo? = null
    /**
     * Posted by the coupon and sneak-preview unlock handlers at tap time; while it is null those
     * handlers post nothing.
     */
    private var chapterInfo: ReadPageChapterInfo? = null

    /**
     * Inflation and the first theming pass happen here, so the header is styled before any bind;
     * purchase sections appear only after bind runs.
     */
    constructor(context: Context) : super(context) {
        initViews(context)
    }


    /**
     * Maps the stored auto-subscribe status to the header checkbox: 0 shows the group unchecked, 1
     * shows it checked, and 2, any other value or a missing status hides the group. bind sets the
     * group visible just before calling this, so a status of 2 still ends hidden. updateView calls
     * this alone, re-reading the status from the stored previewPage without rebuilding any
     * section.
     */
    private fun refreshAutoBuyNextChapterState() {
        when (previewPage?.halfScreenItem?.autoSubscribeNext?.status) {
            0 -> {
                autoBulkBuyGroupView.visibility = View.VISIBLE
                autoBulkBuyCheckboxView.isSelected = false
            }
            1 -> {
                autoBulkBuyGroupView.visibility = View.VISIBLE
                autoBulkBuyCheckboxView.isSelected = true
            }
            2 -> {
                autoBulkBuyGroupView.visibility = View.GONE
            }
            else -> {
                autoBulkBuyGroupView.visibility = View.GONE
            }
        }
    }

    /**
     * Inflates the header layout attached to this view, binds the lateinit fields, then runs
     * initView; the fields must be bound first because initView touches them without safe calls,
     * and would throw on an uninitialized lateinit.
     */
    private fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.read_page_pay_hint_c_view, this)

        contentGroupView = findViewById(R.id.contentGroupView)
        thankYouView = findViewById(R.id.thankYouView)
        unlockHintView = findViewById(R.id.unlockHintView)
        autoBulkBuyGroupView = findViewById(R.id.autoBulkBuyGroupView)
        autoBulkBuyCheckboxView = findViewById(R.id.autoBulkBuyCheckboxView)
        autoBulkBuyHintView = findViewById(R.id.autoBulkBuyHintView)
        balanceHintView = findViewById(R.id.balanceHintView)
        coinView = findViewById(R.id.coinView)
        balanceDividerView = findViewById(R.id.balanceDividerView)
        giftView = findViewById(R.id.giftView)
        refreshIconView = findViewById(R.id.refreshIconView)

        initView()
    }

    /**
     * Builds the auto-buy-next-chapter row for style 7. Tapping anywhere on the row flips the
     * checkbox selection locally with no event posted, and isPayEnabled later reports that
     * selection. A null or blank remark falls back to the auto_buy_next_chapter string resource.
     */
    private fun setupAutoBuyNextChapterArea(item: ChapterPreviewNewHalfStatusInfo) {
        autoBuyNextChapterRootView = LayoutInflater.from(context)
            .inflate(R.layout.read_page_pay_hint_auto_buy_next_chapter_view, contentGroupView, false)
        autoBuyNextChapterView = autoBuyNextChapterRootView?.findViewById(R.id.autoBuyNextChapterView)
        autoBuyNextChapterHintView = autoBuyNextChapterRootView?.findViewById(R.id.autoBuyNextChapterHintView)

        autoBuyNextChapterRootView?.setOnClickListener {
            autoBuyNextChapterView?.isSelected = autoBuyNextChapterView?.isSelected?.not()!!
        }

        if (item.remark.isNullOrBlank()) {
            autoBuyNextChapterHintView?.text = resources.getString(R.string.auto_buy_next_chapter)
        } else {
            autoBuyNextChapterHintView?.text = item.remark
        }

        // The checkbox starts selected each time the row is built, so unless the user taps the
        // row, isPayEnabled returns true once this section exists.
        autoBuyNextChapterView?.isSelected = true
        contentGroupView.addView(autoBuyNextChapterRootView)
    }

    /**
     * Builds the whole-book bulk purchase row for style 6. The original price is struck through
     * only when present; otherwise the view shows the money string resource without a strike. The
     * discount tip is hidden for a null or blank discount. Tapping the row posts the item's link
     * and unlockValue as a LocalBulkBuyAllInfo under "readPagePayViewBulkBuyAll".
     */
    private fun setupBulkBuyAllArea(item: ChapterPreviewNewHalfScreenItemBtn) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.read_page_pay_hint_c_bulk_buy_all_view, contentGroupView, false)

        bulkBuyAllGroupView = view.findViewById(R.id.bulkBuyAllGroupView)
        bulkBuyAllHintView = view.findViewById(R.id.bulkBuyAllHintView)
        bulkBuyAllSecondHintView = view.findViewById(R.id.bulkBuyAllSecondHintView)
        bulkBuyAllOriCoinView = view.findViewById(R.id.bulkBuyAllOriCoinView)
        bulkBuyAllCoinView = view.findViewById(R.id.bulkBuyAllCoinView)
        bulkBuyAllTipView = view.findViewById(R.id.bulkBuyAllTipView)

        bulkBuyAllHintView?.text = item.title
        bulkBuyAllSecondHintView?.text = item.unlockStr
        if (!item.originalPrice.isNullOrBlank()) {
            bulkBuyAllOriCoinView?.text = item.originalPrice
            // OR-ing into the existing paintFlags adds strike-through while keeping any flags the
            // layout already set.
            bulkBuyAllOriCoinView?.paintFlags =
                bulkBuyAllOriCoinView?.paintFlags?.or(Paint.STRIKE_THRU_TEXT_FLAG)!!
        } else {
            bulkBuyAllOriCoinView?.text = context.getString(R.string.money)
        }
        bulkBuyAllCoinView?.text = item.price
        if (item.discount.isNullOrBlank()) {
            bulkBuyAllTipView?.visibility = View.GONE
        } else {
            bulkBuyAllTipView?.text = item.discount
            bulkBuyAllTipView?.visibility = View.VISIBLE
        }

        bulkBuyAllGroupView?.throttleClick {
            LiveEventBus.get<LocalBulkBuyAllInfo>("readPagePayViewBulkBuyAll")
                .post(LocalBulkBuyAllInfo(item.link, item.unlockValue))
        }

        contentGroupView.addView(view)
    }

    /**
     * Chooses a layout by list size: exactly one discount becomes a single tappable card, any
     * other size becomes a grid. Both paths post the tapped ChapterDiscountInfo under
     * "readPagePayViewBulkBuy". bind calls this only with a non-empty list.
     */
    private fun setupBulkBuyListArea(bulkBuyInfos: ArrayList<ChapterDiscountInfo>) {
        if (bulkBuyInfos.size == 1) {
            val view = LayoutInflater.from(context)
                .inflate(
                    R.layout.read_page_pay_hint_c_bulk_buy_single_view,
                    contentGroupView,
                    false,
                )

            bulkBuySingleRootView = view.findViewById(R.id.bulkBuySingleRootView)
            bulkBuySingleUnlockHintView = view.findViewById(R.id.bulkBuySingleUnlockHintView)
            bulkBuySingleCoinsView = view.findViewById(R.id.bulkBuySingleCoinsView)
            bulkBuySingleCoinsHintView = view.findViewById(R.id.bulkBuySingleCoinsHintView)

            bulkBuySingleRootView!!.throttleClick {
                // The first entry is read from the captured list at tap time; an empty list would
                // post nothing.
                val info = bulkBuyInfos.firstOrNull() ?: return@throttleClick
                LiveEventBus.get<ChapterDiscountInfo>("readPagePayViewBulkBuy").post(info)
            }

            // The size check above makes the list hold exactly one entry here, so this return
            // never skips adding the card.
            val info = bulkBuyInfos.firstOrNull() ?: return
            bulkBuySingleUnlockHintView!!.text = info.name
            bulkBuySingleCoinsView!!.text = info.coin.toString()

            contentGroupView.addView(view)
        } else {
            val view = LayoutInflater.from(context)
                .inflate(
                    R.layout.read_page_pay_hint_c_bulk_buy_list_view,
                    contentGroupView,
                    false,
                )

            bulkBuyRecyclerView = view.findViewById(R.id.bulkBuyRecyclerView)
            // The click listener reads the adapter field at tap time and takes the item at the
            // tapped position from it; a null adapter or a null item posts nothing.
            bulkBuyListAdapter = ReadPagePayHintCBulkBuyListAdapter().apply {
                setThrottleItemClickListener({ adapter, view, position ->
                    val bulkBuyListAdapter = bulkBuyListAdapter ?: return@setThrottleItemClickListener
                    val item = bulkBuyListAdapter.getItem(position) ?: return@setThrottleItemClickListener
                    LiveEventBus.get<ChapterDiscountInfo>("readPagePayViewBulkBuy")
                        .post(item)
                })
            }

            // Caps the grid at four entries: six discounts, for example, show only the first four.
            // subList returns a view backed by the original list, while toList copies the shorter
            // list.
            val list = if (bulkBuyInfos.size > 4) bulkBuyInfos.subList(0, 4) else bulkBuyInfos.toList()

            bulkBuyRecyclerView?.apply {
                val lp = layoutParams
                // A single entry gets a one-column grid fixed at 163dp wide; two or more entries
                // fill the parent width in two columns with a CommonGridSpaceItemDecoration added
                // for that case.
                if (list.size == 1) {
                    lp.width = 163.dp
                    layoutManager = GridLayoutManager(context, 1, RecyclerView.VERTICAL, false)
                } else {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
                    addItemDecoration(CommonGridSpaceItemDecoration(2, 10, 9))
                }
                // Assigning layoutParams back after editing the width makes the view request a new
                // layout so the changed width takes effect.
                layoutParams = lp
                adapter = bulkBuyListAdapter
            }
            // Data is supplied after the adapter is attached, so the grid shows the capped list
            // directly.
            bulkBuyListAdapter?.setNewData(list)

            contentGroupView.addView(view)
        }
    }

    /**
     * Builds the style 8 button: it shows the item title, and a tap hands item.link to
     * handleNdAction.
     */
    private fun setupDisallowUnlockSkipChapterArea(item: ChapterPreviewNewHalfScreenItemBtn) {
        val view = LayoutInflater.from(context)
            .inflate(
                R.layout.read_page_pay_hint_c_disallow_unlock_skip_chapter,
                contentGroupView,
                false,
            )

        disallowUnlockSkipChapterView = view.findViewById(R.id.disallowUnlockSkipChapterBtn)
        disallowUnlockSkipChapterView?.text = item.title

        disallowUnlockSkipChapterView?.throttleClick {
            handleNdAction(item.link)
        }

        contentGroupView.addView(view)
    }

    /**
     * Builds the style 1 fixed-price row. Unlike the whole-book row, the original price is always
     * struck through, even when it is blank. The click handler captures this item, so a tap acts
     * on the data from the bind that built the row.
     */
    private fun setupFixedPriceArea(item: ChapterPreviewNewHalfScreenItemBtn) {
        val view = LayoutInflater.from(context)
            .inflate(
                R.layout.read_page_pay_hint_c_fixed_price_view,
                contentGroupView,
                false,
            )
        fixedPriceRootView = view
        fixedPriceGroupView = view.findViewById(R.id.fixedPriceGroupView)
        fixedPriceIconView = view.findViewById(R.id.fixedPriceIconView)
        fixedPriceHintView = view.findViewById(R.id.fixedPriceHintView)
        fixedPriceSecondHintView = view.findViewById(R.id.fixedPriceSecondHintView)
        fixedPriceOriCoinView = view.findViewById(R.id.fixedPriceOriCoinView)
        fixedPriceCoinView = view.findViewById(R.id.fixedPriceCoinView)
        fixedPriceTipView = view.findViewById(R.id.fixedPriceTipView)

        fixedPriceGroupView?.throttleClick {
            if (!item.link.isNullOrBlank()) {
                // A non-blank link takes priority over the local buy event. The second argument is
                // passed through to handleNdAction.
                handleNdAction(item.link, 101)
            } else {
                LiveEventBus.get<Unit>("readPagePayHintFixedPriceBuy").post(Unit)
            }
        }

        fixedPriceHintView?.text = item.title
        fixedPriceSecondHintView?.text = item.remark
        fixedPriceOriCoinView?.text = item.originalPrice
        fixedPriceOriCoinView?.paintFlags =
            fixedPriceOriCoinView?.paintFlags?.or(Paint.STRIKE_THRU_TEXT_FLAG)!!
        fixedPriceCoinView?.text = item.price
        if (item.discount.isNullOrBlank()) {
            fixedPriceTipView?.visibility = View.GONE
        } else {
            fixedPriceTipView?.text = item.discount
            fixedPriceTipView?.visibility = View.VISIBLE
        }

        contentGroupView.addView(view)
    }

    /**
     * Builds the style 3 coupon row. Tapping the row posts the current chapterInfo under
     * "readPageUnlockCurrentChapterByCoupon"; the question icon posts descDetail under
     * "readPagePayHintQuestionShowDetailDesc", the same key the sneak-preview icon uses, and only
     * when descDetail is non-blank. The mask child is shown or hidden by initView for night mode.
     */
    private fun setupUnlockChapterByCouponArea(item: ChapterPreviewCouponInfo) {
        val rootView = LayoutInflater.from(context)
            .inflate(
                R.layout.read_page_pay_hint_unlock_by_coupon_view,
                contentGroupView,
                false,
            ) as MaskFrameLayout

        // The cast above needs the layout root to be a MaskFrameLayout; any other root type throws
        // ClassCastException at inflation time.
        unlockChapterByCouponLayout = rootView
        unlockChapterByCouponHintView = rootView.findViewById(R.id.unlockChapterByCouponHintView)
        unlockChapterByCouponQuestionView = rootView.findViewById(R.id.unlockChapterByCouponQuestionView)
        unlockChapterByCouponRemainingView = rootView.findViewById(R.id.unlockChapterByCouponRemainingView)
        unlockChapterByCouponMaskView = rootView.findViewById(R.id.unlockChapterByCouponMaskView)

        unlockChapterByCouponLayout?.throttleClick {
            LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapterByCoupon")
                .post(chapterInfo ?: return@throttleClick)
        }

        unlockChapterByCouponQuestionView?.throttleClick {
            if (!item.descDetail.isNullOrBlank()) {
                LiveEventBus.get<String>("readPagePayHintQuestionShowDetailDesc").post(item.descDetail)
            }
        }

        unlockChapterByCouponHintView?.text = item.btnStr
        unlockChapterByCouponRemainingView?.text = item.subTitle

        contentGroupView.addView(rootView)
    }

    /**
     * Builds the style 4 ad section, which has two modes in one layout. The normal mode shows
     * watchVideoAdBtn with the two title lines and posts the ad under
     * "readPagePayHintNormalWatchAdClick". Otherwise the task button is shown and posts under
     * "readPagePayHintWatchAdTaskClick", with digits in the first title line colored. The multi
     * variant adds one progress bar per allowed watch, and the single variant fills the task
     * button's progress.
     */
    private fun setupWatchAdArea(item: ChapterPreviewAd) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.read_page_pay_hint_c_watch_ad_view, contentGroupView, false)

        watchVideoAdRootView = rootView
        watchVideoAdBtn = rootView.findViewById(R.id.watchVideoAdBtn)
        watchVideoAdIconView = rootView.findViewById(R.id.watchVideoAdIconView)
        watchVideoAdHintView = rootView.findViewById(R.id.watchVideoAdHintView)
        watchVideoAdRemainingDaysView = rootView.findViewById(R.id.watchVideoAdRemainingDaysView)
        watchAdTaskBtn = rootView.findViewById(R.id.watchAdTaskBtn)
        watchAdTaskIconView = rootView.findViewById(R.id.watchAdTaskIconView)
        watchAdTaskHintView = rootView.findViewById(R.id.watchAdTaskHintView)
        watchAdTaskSubGroupView = rootView.findViewById(R.id.watchAdTaskSubGroupView)
        watchAdTaskProgressView = rootView.findViewById(R.id.watchAdTaskProgressView)
        watchAdTaskNumView = rootView.findViewById(R.id.watchAdTaskNumView)
        watchAdTaskMaskView = rootView.findViewById(R.id.watchAdTaskMaskView)

        if (item.isNormalWatchAdType()) {
            watchVideoAdBtn?.visibility = View.GONE

            watchVideoAdHintView?.text = item.titleFirstLine
            watchVideoAdRemainingDaysView?.text = item.titleSecondLine

            watchVideoAdBtn?.visibility = View.VISIBLE
            watchVideoAdBtn?.throttleClick {
                LiveEventBus.get<ChapterPreviewAd>("readPagePayHintNormalWatchAdClick").post(item)
            }
        } else {
            watchVideoAdBtn?.visibility = View.GONE
            watchAdTaskBtn?.visibility = View.VISIBLE
            watchAdTaskBtn?.throttleClick {
                LiveEventBus.get<ChapterPreviewAd>("readPagePayHintWatchAdTaskClick").post(item)
            }

            watchAdTaskHintView?.text =
                SpannableStrUtil.colorNumbers(item.titleFirstLine, Color.parseColor("#f450a1"))

            if (item.isWatchAdRewardAdTaskTypeMulti()) {
                watchAdTaskIconView?.setImageResource(R.drawable.read_page_pay_hint_watch_ad_task_icon)
                watchAdTaskSubGroupView?.visibility = View.VISIBLE

                // Clearing first leaves only the bars built below, dropping any children the
                // progress layout already held.
                watchAdTaskProgressView?.removeAllViews()
                // One bar per allowed watch, colored by whether it was already watched: for
                // maxWatchNum 3 and currentWatchNum 1, bar 0 gets "#f450a1" and bars 1 and 2 get
                // "#d0b9c6". A maxWatchNum of 0 or less adds no bars.
                for (i in 0 until item.maxWatchNum) {
                    val progressItemView = LayoutInflater.from(context).inflate(
                        R.layout.read_page_pay_hint_watch_ad_task_progress_item,
                        watchAdTaskProgressView,
                        false,
                    )

                    if (i < item.currentWatchNum) {
                        progressItemView.setBackgroundColor(Color.parseColor("#f450a1"))
                    } else {
                        progressItemView.setBackgroundColor(Color.parseColor("#d0b9c6"))
                    }

                    watchAdTaskProgressView?.addView(progressItemView)
                }
                // For currentWatchNum 1 and maxWatchNum 3 the counter text is "( 1/3 )"; its
                // styling comes from SpannableStrUtil, given the highlight color and an index list
                // holding 0.
                watchAdTaskNumView?.text =
                    SpannableStrUtil.colorBoldNumbersAt(
                        "( ${item.currentWatchNum}/${item.maxWatchNum} )",
                        Color.parseColor("#f450a1"), arrayListOf(0),
                    )
            } else {
                // Single-watch tasks start with the button's progress at 1; setReadProgress
                // targets the same button and can change it later.
                watchAdTaskBtn?.setProgress(1f)

                watchAdTaskIconView?.setImageResource(R.drawable.read_page_pay_hint_watch_ad_task_star)
                watchAdTaskSubGroupView?.visibility = View.GONE

                watchAdTaskProgressView?.removeAllViews()
            }
        }

        contentGroupView.addView(rootView)
    }

    /**
     * Builds the style 5 section; bind adds it even when both arguments are null. The section has
     * two independent halves. The unlock button is set GONE when unlockBtnInfo is null, while the
     * hint line is made INVISIBLE when sneakPreviewInfo is null, so the hint still takes up its
     * space. The hint icon posts detailDesc under the shared question key only when it is
     * non-blank.
     */
    fun setupSneakPreviewArea(
        unlockBtnInfo: ChapterPreviewNewHalfScreenItemBtn?,
        sneakPreviewInfo: ChapterPreviewSneakPreview?,
    ) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.read_page_pay_hint_c_sneak_preview, contentGroupView, false)

        sneakPreviewHintGroupView = rootView.findViewById(R.id.sneakPreviewHintGroupView)
        sneakPreviewHintIconView = rootView.findViewById(R.id.sneakPreviewHintIconView)
        sneakPreviewHintView = rootView.findViewById(R.id.sneakPreviewHintView)
        sneakPreviewHintMaskView = rootView.findViewById(R.id.sneakPreviewHintMaskView)
        sneakPreviewUnlockGroupView = rootView.findViewById(R.id.sneakPreviewUnlockGroupView)
        sneakPreviewUnlockHintView = rootView.findViewById(R.id.sneakPreviewUnlockHintView)
        sneakPreviewUnlockOriCoinView = rootView.findViewById(R.id.sneakPreviewUnlockOriCoinView)
        sneakPreviewUnlockCoinView = rootView.findViewById(R.id.sneakPreviewUnlockCoinView)

        sneakPreviewHintIconView?.throttleClick {
            if (!sneakPreviewInfo?.detailDesc.isNullOrBlank()) {
                LiveEventBus.get<String>("readPagePayHintQuestionShowDetailDesc")
                    .post(sneakPreviewInfo?.detailDesc)
            }
        }

        // Unlock tap: a non-blank link goes to handleNdAction, otherwise the current chapterInfo
        // is posted under "readPageUnlockCurrentChapter"; without unlockBtnInfo or chapterInfo
        // nothing happens.
        sneakPreviewUnlockGroupView?.throttleClick {
            if (unlockBtnInfo == null) return@throttleClick
            if (!unlockBtnInfo.link.isNullOrBlank()) {
                handleNdAction(unlockBtnInfo.link)
            } else {
                LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapter")
                    .post(chapterInfo ?: return@throttleClick)
            }
        }

        if (unlockBtnInfo == null) {
            sneakPreviewUnlockGroupView?.visibility = View.GONE
        } else {
            sneakPreviewUnlockGroupView?.visibility = View.VISIBLE
            sneakPreviewUnlockHintView?.text = unlockBtnInfo.title
            sneakPreviewUnlockCoinView?.text = unlockBtnInfo.price
            // Unlike the fixed-price row, strike-through here depends on isDiscount, so a
            // non-discounted original price shows plain.
            sneakPreviewUnlockOriCoinView?.apply {
                text = unlockBtnInfo.originalPrice
                if (unlockBtnInfo.isDiscount) {
                    paintFlags = paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
                }
            }
        }

        if (sneakPreviewInfo == null) {
            sneakPreviewHintGroupView?.visibility = View.INVISIBLE
        } else {
            sneakPreviewHintGroupView?.visibility = View.VISIBLE

            // The desc may mark a link phrase between the first "[" and the first "]". For "Read
            // [more] now", startIndex is 5 and endIndex is 10, linkText is "more", hintText is
            // "Read more now" and the displayed text is "Read more now >". Without both brackets
            // the desc is shown unchanged.
            val desc = sneakPreviewInfo.desc
            val startIndex = desc.indexOf("[")
            val endIndex = desc.indexOf("]")
            if (startIndex != -1 && endIndex != -1) {
                val linkText = desc.substring(startIndex + 1, endIndex)
                val hintText = desc.replace("[", "").replace("]", "")
                val spannableStr = SpannableString("$hintText >")

                // The search runs over the bracket-free text, so if the phrase also appears
                // earlier, the last occurrence gets the style. In the example it returns 5 and the
                // span covers indexes 5 up to 9.
                val linkTextStartIndex = spannableStr.lastIndexOf(linkText)
                // If the phrase itself held a second "[", as in "a [b [c]", linkText is "b [c" but
                // the bracket-free text no longer contains it, so the plain hintText is shown with
                // no arrow and no click handler.
                if (linkTextStartIndex != -1) {
                    // The subclass re-applies the color, adds an underline and clears any shadow
                    // on each draw so the phrase looks like a link; exceptions thrown while doing
                    // so are caught and ignored.
                    val foregroundColorSpan = object : ForegroundColorSpan(Color.parseColor("#9f7d45")) {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            try {
                                ds.color = Color.parseColor("#9f7d45")
                                ds.isUnderlineText = true
                                ds.clearShadowLayer()
                            } catch (e: Exception) {
                            }
                        }
                    }
                    spannableStr.setSpan(
                        foregroundColorSpan,
                        linkTextStartIndex,
                        linkTextStartIndex + linkText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )

                    // The tap goes to the whole hint view, not only the styled phrase, and is
                    // installed only when the phrase was found; a null or blank ndAction does
                    // nothing.
                    sneakPreviewHintView?.throttleClick {
                        if (!sneakPreviewInfo.ndAction.isNullOrBlank()) {
                            handleNdAction(sneakPreviewInfo.ndAction)
                        }
                    }

                    // Bounds must be set before the drawable goes into an image span, which draws
                    // it inside those bounds; using the intrinsic size keeps the arrow unscaled.
                    val drawable = resources.getDrawable(R.drawable.read_page_pay_hint_sneak_preview_arrow)
                    drawable.setBounds(
                        0,
                        0,
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight,
                    )
                    // The span covers only the trailing ">" added above, so the arrow image
                    // replaces that character; in the example that is index 14 up to 15.
                    spannableStr.setSpan(
                        VerticalImageSpan(drawable),
                        spannableStr.length - 1,
                        spannableStr.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    sneakPreviewHintView?.text = spannableStr
                } else {
                    sneakPreviewHintView?.text = hintText
                }
            } else {
                sneakPreviewHintView?.text = desc
            }
        }

        contentGroupView.addView(rootView)
    }

    /**
     * Forwards the progress to the ad task button; until a style 4 section has been built the
     * field is null and the call does nothing.
     */
    override fun setReadProgress(progress: Float) {
        watchAdTaskBtn?.setProgress(progress)
    }

    override fun setCostKeys(costKeys: ArrayList<String>) {

    }

    /**
     * Any of these guards returns before state changes, leaving the view as the previous bind left
     * it. Otherwise the stored fields are replaced, the header is filled and the sections are
     * rebuilt.
     */
    override fun bind(book: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        if (chapterInfo.bookId.isNullOrBlank() || chapterInfo.previewPage == null) return
        if (chapterInfo.previewPage?.halfScreenItem == null) return
        bookInfo = book
        this.chapterInfo = chapterInfo
        previewPage = chapterInfo.previewPage

        if (previewPage?.message.isNullOrBlank()) {
            unlockHintView.gone()
        } else {
            unlockHintView.visible()
            unlockHintView.text = previewPage?.message
        }

        // Posts the status as currently stored, not a toggled value; when no status exists nothing
        // is posted.
        autoBulkBuyGroupView.setOnClickListener {
            LiveEventBus.get<Int>("readPageUpdateAutoBulkBuyStatus")
                .post(previewPage?.halfScreenItem?.autoSubscribeNext?.status ?: return@setOnClickListener)
        }
        if (previewPage?.halfScreenItem?.autoSubscribeNext?.needShow() == true) {
            autoBulkBuyGroupView.visibility = View.VISIBLE
            // The remark is written only when the group is shown; refreshAutoBuyNextChapterState
            // then sets the checkbox and may still hide the group.
            autoBulkBuyHintView.text = previewPage?.halfScreenItem?.autoSubscribeNext?.remark
            refreshAutoBuyNextChapterState()
        } else {
            autoBulkBuyGroupView.visibility = View.GONE
        }

        coinView.text = previewPage?.money.toString()
        giftView.text = previewPage?.giftMoney.toString()
        refreshIconView.throttleClick {
            LiveEventBus.get<Unit>("readPageRefreshPreviewChapter").post(Unit)
        }

        // Sections are rebuilt from scratch on each bind; clearing first keeps sections from an
        // earlier bind from stacking under the new ones.
        contentGroupView.removeAllViews()
        // This local shadows the field but holds the same object assigned above.
        val previewPage = chapterInfo.previewPage
        val halfScreenItems = previewPage?.halfScreenItem?.halfScreenItemList
            ?: ArrayList<ChapterPreviewNewHalfScreenItem>()
        // Sections are appended in list order. Styles outside 1 to 8 are ignored, and a style
        // whose data is null adds nothing, except style 5, which always adds its section; style 2
        // also needs a non-empty discount list.
        for (item in halfScreenItems) {
            when (item.style) {
                1 -> {
                    // 弹窗新样式：一口价
                    item.data.halfScreenBtn?.apply {
                        setupFixedPriceArea(this)
                    }
                }

                2 -> {
                    // 弹窗新样式：xx币起 xx折 批量购买
                    if (item.data.discountInfoList.size > 0) {
                        setupBulkBuyListArea(item.data.discountInfoList)
                    }
                }

                3 -> {
                    // 弹窗新样式：优惠券购买
                    item.data.chapterCouponInfo?.apply {
                        setupUnlockChapterByCouponArea(this)
                    }
                }

                4 -> {
                    // 弹窗新样式：广告购买
                    item.data.previewAd?.apply {
                        setupWatchAdArea(this)
                    }
                }

                5 -> {
                    // 弹窗新样式：免费试读
                    setupSneakPreviewArea(item.data.halfScreenBtn, item.data.sneakPreview)
                }

                6 -> {
                    // 弹窗新样式：全本单价批量购买
                    item.data.halfScreenBtn?.apply {
                        setupBulkBuyAllArea(this)
                    }
                }

                7 -> {
                    // 弹窗新样式：自动购买下一章
                    item.data.statusInfo?.apply {
                        setupAutoBuyNextChapterArea(this)
                    }
                }

                8 -> {
                    // 弹窗新样式：禁止跳过未解锁章节
                    item.data.halfScreenBtn?.apply {
                        setupDisallowUnlockSkipChapterArea(this)
                    }
                }
            }
        }
        // Runs after the loop so the section views created above receive day or night colors; at
        // construction time these fields were still null.
        initView()
    }

    /**
     * Returns the selection of the auto-buy-next-chapter checkbox, defaulting to false when that
     * row has never been built.
     */
    override fun isPayEnabled(): Boolean {
        return autoBuyNextChapterView?.isSelected ?: false
    }

    /**
     * Each block reads mReadBookControl.isNightMode, so a later call re-themes every view that
     * exists at that time; section fields that are still null are skipped through safe calls.
     */
    override fun initView() {
        if (mReadBookControl.isNightMode) {
            thankYouView.setTextColor(Color.parseColor("#61ffffff"))
            thankYouView.setBackgroundResource(R.drawable.read_page_pay_hint_c_thank_you_night_bg)
        } else {
            thankYouView.setTextColor(Color.parseColor("#99000000"))
            thankYouView.setBackgroundResource(R.drawable.read_page_pay_hint_c_thank_you_bg)
        }

        if (mReadBookControl.isNightMode) {
            unlockHintView.setTextColor(Color.parseColor("#61ffffff"))
        } else {
            unlockHintView.setTextColor(Color.parseColor("#333333"))
        }

        // Derived from the reader text color with alpha factors 0.6 for the balance label and 0.38
        // for both checkbox hints.
        val secondTextColor = CommonUtil.adjustAlpha(mReadBookControl.textColor, 0.6f)
        val thirdTextColor = CommonUtil.adjustAlpha(mReadBookControl.textColor, 0.38f)
        balanceHintView.setTextColor(secondTextColor)
        coinView.setTextColor(mReadBookControl.textColor)
        balanceDividerView.setBackgroundColor(mReadBookControl.textColor)
        // Drawable alpha runs from 0 to 255; 0x80 is 128, applied to the divider's background
        // after its color has been set.
        balanceDividerView.background.alpha = 0x80
        giftView.setTextColor(mReadBookControl.textColor)
        if (mReadBookControl.isNightMode) {
            coinView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_coin_night_icon,
                0,
            )
            giftView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_gift_night_icon,
                0,
            )
        } else {
            coinView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_coin_icon,
                0,
            )
            giftView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_gift_icon,
                0,
            )
        }

        if (mReadBookControl.isNightMode) {
            refreshIconView.setImageResource(R.drawable.read_page_pay_hint_refresh_night)
        } else {
            refreshIconView.setImageResource(R.drawable.read_page_pay_hint_refresh)
        }

        if (mReadBookControl.isNightMode) {
            watchVideoAdBtn?.setBackgroundResource(R.drawable.read_page_pay_hint_watch_video_ad_btn_bg_night)
            watchVideoAdIconView?.setImageResource(R.drawable.read_page_pay_hint_watch_video_ad_night_icon)
            watchVideoAdHintView?.setTextColor(Color.parseColor("#a25b14"))
            watchVideoAdRemainingDaysView?.apply {
                setTextColor(Color.parseColor("#615c5f"))
                // colorNumbers is re-applied to the current text with this mode's number color, so
                // the days line follows the theme each time initView runs.
                text = SpannableStrUtil.colorNumbers(text, Color.parseColor("#8c1e55"))
            }
            // The ad task, sneak preview and coupon sections change for night mode by showing a
            // mask view rather than by swapping colors.
            watchAdTaskMaskView?.visibility = View.VISIBLE
        } else {
            watchVideoAdBtn?.setBackgroundResource(R.drawable.read_page_pay_hint_watch_video_ad_btn_bg)
            watchVideoAdIconView?.setImageResource(R.drawable.read_page_pay_hint_watch_video_ad_icon)
            watchVideoAdHintView?.setTextColor(Color.parseColor("#d98f45"))
            watchVideoAdRemainingDaysView?.apply {
                setTextColor(Color.parseColor("#a29a9e"))
                text = SpannableStrUtil.colorNumbers(text, Color.parseColor("#e56db0"))
            }
            watchAdTaskMaskView?.visibility = View.GONE
        }

        if (mReadBookControl.isNightMode) {
            sneakPreviewHintMaskView?.visibility = View.VISIBLE
            sneakPreviewUnlockGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_night_bg)
            sneakPreviewUnlockHintView?.apply {
                setTextColor(Color.parseColor("#deffffff"))
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.read_page_pay_hint_c_sneak_preview_unlock_night_icon,
                    0,
                    0,
                    0,
                )
            }
            sneakPreviewUnlockCoinView?.setTextColor(Color.parseColor("#deffffff"))
            sneakPreviewUnlockOriCoinView?.setTextColor(Color.parseColor("#61ffffff"))
        } else {
            sneakPreviewHintMaskView?.visibility = View.GONE
            sneakPreviewUnlockGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_bg)
            sneakPreviewUnlockHintView?.apply {
                setTextColor(Color.parseColor("#ffffff"))
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.read_page_pay_hint_c_sneak_preview_unlock_icon,
                    0,
                    0,
                    0,
                )
            }
            sneakPreviewUnlockCoinView?.setTextColor(Color.parseColor("#ffffff"))
            sneakPreviewUnlockOriCoinView?.setTextColor(Color.parseColor("#80ffffff"))
        }

        if (mReadBookControl.isNightMode) {
            fixedPriceGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_night_bg)
            fixedPriceIconView?.setImageResource(R.drawable.read_page_pay_hint_c_fixed_price_night_icon)
            fixedPriceHintView?.setTextColor(Color.parseColor("#deffffff"))
            fixedPriceSecondHintView?.setTextColor(Color.parseColor("#61ffffff"))
            fixedPriceOriCoinView?.setTextColor(Color.parseColor("#61ffffff"))
            fixedPriceCoinView?.setTextColor(Color.parseColor("#deffffff"))
            fixedPriceTipView?.apply {
                setTextColor(Color.parseColor("#553500"))
                setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_tip_night_bg)
            }
        } else {
            fixedPriceGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_bg)
            fixedPriceIconView?.setImageResource(R.drawable.read_page_pay_hint_c_fixed_price_icon)
            fixedPriceHintView?.setTextColor(Color.parseColor("#ffffff"))
            fixedPriceSecondHintView?.setTextColor(Color.parseColor("#80ffffff"))
            fixedPriceOriCoinView?.setTextColor(Color.parseColor("#80ffffff"))
            fixedPriceCoinView?.setTextColor(Color.parseColor("#ffffff"))
            fixedPriceTipView?.apply {
                setTextColor(Color.parseColor("#8e5800"))
                setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_tip_bg)
            }
        }

        if (mReadBookControl.isNightMode) {
            unlockChapterByCouponMaskView?.visibility = View.VISIBLE
        } else {
            unlockChapterByCouponMaskView?.visibility = View.GONE
        }

        if (mReadBookControl.isNightMode) {
            bulkBuyAllGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_night_bg)
            bulkBuyAllHintView?.setTextColor(Color.parseColor("#deffffff"))
            bulkBuyAllSecondHintView?.setTextColor(Color.parseColor("#61ffffff"))
            bulkBuyAllOriCoinView?.setTextColor(Color.parseColor("#61ffffff"))
            bulkBuyAllCoinView?.setTextColor(Color.parseColor("#deffffff"))
            bulkBuyAllTipView?.apply {
                setTextColor(Color.parseColor("#553500"))
                setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_tip_night_bg)
            }
        } else {
            bulkBuyAllGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_bg)
            bulkBuyAllHintView?.setTextColor(Color.parseColor("#ffffff"))
            bulkBuyAllSecondHintView?.setTextColor(Color.parseColor("#80ffffff"))
            bulkBuyAllOriCoinView?.setTextColor(Color.parseColor("#80ffffff"))
            bulkBuyAllCoinView?.setTextColor(Color.parseColor("#ffffff"))
            bulkBuyAllTipView?.apply {
                setTextColor(Color.parseColor("#8e5800"))
                setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_tip_bg)
            }
        }

        if (mReadBookControl.isNightMode) {
            bulkBuySingleRootView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_single_item_bg_night)
            bulkBuySingleUnlockHintView?.setTextColor(Color.parseColor("#deffffff"))
            bulkBuySingleCoinsView?.setTextColor(Color.parseColor("#ea328d"))
            bulkBuySingleCoinsHintView?.setTextColor(Color.parseColor("#ea328d"))
        } else {
            bulkBuySingleRootView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_single_item_bg)
            bulkBuySingleUnlockHintView?.setTextColor(Color.parseColor("#333333"))
            bulkBuySingleCoinsView?.setTextColor(Color.parseColor("#ea328d"))
            bulkBuySingleCoinsHintView?.setTextColor(Color.parseColor("#ea328d"))
        }

        // The next-chapter checkbox and the header checkbox use the same drawables per mode and
        // the same tertiary text color.
        if (mReadBookControl.isNightMode) {
            autoBuyNextChapterView?.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            autoBuyNextChapterView?.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
        }
        autoBuyNextChapterHintView?.setTextColor(thirdTextColor)

        if (mReadBookControl.isNightMode) {
            autoBulkBuyCheckboxView.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            autoBulkBuyCheckboxView.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
        }
        autoBulkBuyHintView.setTextColor(thirdTextColor)

        if (mReadBookControl.isNightMode) {
            disallowUnlockSkipChapterView?.setBackgroundResource(R.drawable.read_page_pay_hint_disallow_unlock_btn_night_bg)
        } else {
            disallowUnlockSkipChapterView?.setBackgroundResource(R.drawable.read_page_pay_hint_disallow_unlock_btn_bg)
        }
    }

    override fun updateView() {
        // Re-applies only the header checkbox state from the stored previewPage; no section is
        // rebuilt.
        refreshAutoBuyNextChapterState()
    }

    override fun onPageShow() {

    }

    override fun onPageHide() {

    }

    override fun onReset() {

    }

    /**
     * Returns a new empty list on each call.
     */
    override fun getClickableView(): ArrayList<View> = arrayListOf()

}
