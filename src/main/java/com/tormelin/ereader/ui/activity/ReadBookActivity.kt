/*
 * The activity sits between the page loader, the popups and the view model. Popups call back here,
 * and the activity reacts by laying pages out again through the loader or by asking the view model
 * for data. That data comes back through observers set up in doOnCreated. book and loader stay
 * null until a book info result succeeds, so most callbacks act only once both exist. Each page or
 * chapter change writes the position into book, and onPause saves it and reports the chapters
 * reached since the last pause.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tormelin.app.ereader.R
import com.tormelin.ereader.ads.observeAdEvents
import com.tormelin.ereader.ads.showFooterBanner
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterEndPushPage
import com.tormelin.ereader.model.LocalChapterEndPushPage
import com.tormelin.ereader.model.LocalReadPageWatchH5AdData
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.page.APageLoader
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.additionalpage.observePayEvents
import com.tormelin.ereader.readerengine.page.additionalpage.observeReturnReadEvents
import com.tormelin.ereader.readerengine.page.additionalpage.observeRewardEvents
import com.tormelin.ereader.readerengine.page.additionalpage.updateTargetedCountDownTheme
import com.tormelin.ereader.readerengine.page.additionalpage.reloadChapters
import com.tormelin.ereader.readerengine.page.additionalpage.showBuyFullBook
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.ui.fragment.FixedPriceDialogFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRechargeRecommendCoinItemFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRechargeRecommendCoinsBundleFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRechargeRecommendSVIPFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRechargeRecommendVIPFragment
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.animation.PageAnimation
import com.tormelin.ereader.readerengine.popupwindow.ReadAdjustMarginPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadBottomPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadLongPressPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadSettingsPopView
import com.tormelin.ereader.ui.dialog.TypefaceSelectDialog
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.util.AppBizUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.ReadBizReportManager
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.widget.CommonTipDialog
import com.tormelin.ereader.viewmodel.ReadBookViewModel

/**
 * The reading screen: loads the book named by the intent through [ReadBookViewModel], lays its
 * chapters out on the [PageView] and keeps the read record as the pages turn.
 */
class ReadBookActivity : BaseBizActivity(), APageLoader.Callback, PageView.TouchListener,
    ReadBottomPopView.Callback, ReadSettingsPopView.Callback,
    BulkBuyDialogFragment.OnBulkBuyDialogFragmentListener, FixedPriceDialogFragment.FixedPriceDialogFragmentListener {

    companion object {
        /**
         * Extra keys shared by createIntent and doOnCreated. The intention extra is read back as a
         * Serializable ReadIntentionData.
         */
        private const val KEY_INTENTION = "readIntention"
        private const val KEY_FROM_SC = "fromSc"

        /** The intent that opens [data]; null without a context or a book id. */
        fun createIntent(
            context: Context?, data: ReadIntentionData?, fromSc: String? = null, sendid: String? = null,
            fromBookstore: Boolean = false,
        ): Intent? {
            // A blank book id counts as missing, so the caller gets null and start does nothing.
            if (context == null || data == null || data.bookId.isBlank()) return null
            return Intent(context, ReadBookActivity::class.java).apply {
                putExtra(KEY_INTENTION, data)
                putExtra(KEY_FROM_SC, fromSc)
                putExtra(BaseActivity.INTENT_KEY_SEND_ID, sendid)
                putExtra(BaseActivity.INTENT_KEY_FROM_BOOKSTORE_FLAG, fromBookstore)
            }
        }

        /** [openMsg] tells where the request came from (for the log only). */
        fun start(
            context: Context?, data: ReadIntentionData?, fromSc: String? = null, openMsg: String? = null,
            newTask: Boolean = false, clearTop: Boolean = false, sendid: String? = null, extra: String? = null,
            fromBookstore: Boolean = false,
        ) {
            val intent = createIntent(context, data, fromSc, sendid, fromBookstore) ?: return
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The !! holds because createIntent returns null for a null context, and that case
            // already returned above.
            context!!.startActivity(intent)
        }
    }

    /**
     * Created on first use, which is in doOnCreated while the observers are attached.
     */
    private val viewModel by lazy { getViewModel(ReadBookViewModel::class.java) }
    private lateinit var pageView: PageView
    internal var book: ReadPageBookInfo? = null
    internal var loader: APageLoader? = null
    private var watchedH5Ad: LocalReadPageWatchH5AdData? = null
    private lateinit var bottomPop: ReadBottomPopView
    private lateinit var settingsPop: ReadSettingsPopView
    private lateinit var marginPop: ReadAdjustMarginPopView
    private lateinit var longPressPop: ReadLongPressPopView
    /** The chapter and page before the last jump of the progress bar ("back to previous page"). */
    private var pageBeforeJump: Pair<Int, Int>? = null
    /** Chapters read since the last report: chapter id to the time it was reached (ms). */
    private val readChapterTimes = LinkedHashMap<String, Long>()
    /** The locked chapter of a book sold whole that the loader stopped before: a turn to it offers the whole book. */
    private var fullBookChapter: Pair<Int, Chapter>? = null

    override fun getLayoutResId(): Int = R.layout.activity_read_book

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // Without a ReadIntentionData extra the activity finishes and returns here, so none of the
        // views, popups or observers below are set up.
        val intention = intent.getSerializableExtra(KEY_INTENTION) as? ReadIntentionData ?: return finish()
        pageView = findViewById(R.id.readPageView)
        pageView.setTouchListener(this)
        bottomPop = findViewById<ReadBottomPopView>(R.id.readBottomPopView).apply { setListener(this@ReadBookActivity) }
        settingsPop = findViewById<ReadSettingsPopView>(R.id.readSettingsPopView).apply { bind(this@ReadBookActivity, this@ReadBookActivity) }
        marginPop = findViewById<ReadAdjustMarginPopView>(R.id.readAdjustMarginPopView).apply {
            setListener(object : ReadAdjustMarginPopView.Callback {
                // Both callbacks call the loader, and both do nothing until a book has loaded and
                // the loader exists.
                override fun onMarginChanged() { loader?.updateLayoutSize() }
                override fun onSpacingChanged() { loader?.refreshTextSize() }
            })
        }
        settingsPop.findViewById<View>(R.id.adjustMarginBtn).setOnClickListener {
            // The settings panel is hidden before the margin panel shows, so only one of the two
            // is on screen.
            settingsPop.visibility = View.GONE
            // letter spacing is 0 on a right-to-left book's pages
            marginPop.setTextLetterSpacingVisible(loader?.isBookRtl != true)
            marginPop.refreshValues()
            marginPop.visibility = View.VISIBLE
        }
        longPressPop = findViewById(R.id.readLongPressPopView)
        longPressPop.setListener(object : ReadLongPressPopView.OnBtnClickListener {
            override fun onBtnClick() {
                AppBizUtils.copyToClipboard(this@ReadBookActivity, pageView.selectStr)
                longPressPop.visibility = View.GONE
                pageView.clearSelection()
            }
        })
        // Every event-bus and view-model observer is attached before loadBook, at the end of this
        // method, starts the first request.
        observeReadPageEvents()
        ReadBookDataManager.checkTrialState()
        viewModel.chapterEndPushPageLiveData.observe(this) { showChapterEndPushPage(it) }
        // The end-of-book recommendation opens its screen only while a book is loaded, using that
        // book's id.
        viewModel.endBookRecommendLiveData.observe(this) { book?.let { info -> EndBookRecommendActivity.start(this, info.id, it) } }
        // The loading view is visible only for Loading, and every other result hides it. Any
        // result except a success then stops, leaving book and loader as they were.
        viewModel.bookInfoLiveData().observe(this) { result ->
            findViewById<View>(R.id.readLoadingView).visibility = if (result is ViewResult.Loading) View.VISIBLE else View.GONE
            val info = (result as? ViewResult.Success)?.data ?: return@observe
            book = info
            bottomPop.setReadPageBookInfo(info)
            bottomPop.setAddToBookshelfBtnVisible(!AppBizDataManager.isInBookshelf(info.id))
            ReadBizReportManager.reportReadingBook(info.id)
            // Each successful result creates a fresh loader from pageView and starts it. This is
            // the only place in this activity where a loader is made.
            loader = pageView.createPageLoader(this, info, this).apply { startLoad() }
        }
        // Leaving: the recharge recommendation shows and its close finishes the reader; with none to show it just closes.
        viewModel.returnRechargeRecommendLiveData.observe(this) { page ->
            val info = page?.info?.takeIf { page.isShow && it.isEffective() }
            val id = intention.bookId
            // The first offer present wins, in this order: coin shop item, card, SVIP, VIP. For
            // example, info with both a cardInfo and a vipItem shows the coins bundle fragment.
            when {
                info == null -> null
                info.coinShopItem != null -> ReturnReadRechargeRecommendCoinItemFragment.newInstance(id, info, "", "")
                info.cardInfo != null -> ReturnReadRechargeRecommendCoinsBundleFragment.newInstance(id, info, "", "")
                info.svipItem != null -> ReturnReadRechargeRecommendSVIPFragment.newInstance(id, info, "", "")
                info.vipItem != null -> ReturnReadRechargeRecommendVIPFragment.newInstance(id, info, "", "")
                else -> null
            }?.show(supportFragmentManager, "returnReadRechargeRecommend") ?: finish()
        }
        observePayEvents(viewModel)
        observeAdEvents(viewModel)
        observeRewardEvents(viewModel)
        observeReturnReadEvents()
        viewModel.loadBook(intention)
        ReportManager.openReadingPage(intention.bookId)
    }

    /**
     * Returns true only once a book has loaded. In that case the return type is reported and the
     * return recommendation is requested, and the returnRechargeRecommendLiveData observer then
     * shows an offer or finishes. Before a book loads, nothing is requested and the result is
     * false.
     */
    override fun onHandleBackPressed(): Boolean {
        book?.let { ReadBizReportManager.reportReturnTypeWhenBackPressed(it.id, 1) }
        book?.let { viewModel.loadReturnRechargeRecommend(it.id) }
        return book != null
    }

    override fun onBulkBuyFinished(bookId: String, success: Boolean) {
        // A failed bulk buy changes nothing; only a success reloads the chapters.
        if (success) reloadChapters()
    }

    override fun onPurchaseSuccess(bookId: String) = reloadChapters()

    /** ChapterListActivity opens the reader again at the chapter chosen (singleTask). */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is stored before recreate, so doOnCreated reads the new intention rather
        // than the one the activity first started with.
        setIntent(intent)
        recreate()
    }

    /** The user left to watch an H5 ad: its task is checked on return. */
    fun onWatchH5Ad(adData: LocalReadPageWatchH5AdData) {
        watchedH5Ad = adData
    }

    override fun onResume() {
        super.onResume()
        // Checked once per return: the pending ad is cleared right after the query, so a later
        // resume does not query it again.
        watchedH5Ad?.let { viewModel.queryFirefly(it) }
        watchedH5Ad = null
    }

    override fun onPause() {
        super.onPause()
        // Nothing is saved until a book has loaded and its current chapter can be found.
        val info = book ?: return
        val chapter = info.getChapterByChapterIndex(info.currentChapterIndex) ?: return
        viewModel.saveReadRecord(info, info.currentChapterIndex, info.currentChapterPageIndex)
        ReadBizReportManager.reportReadingChapterIndex(info.id, info.currentChapterIndex)
        // A copy of the map is reported before the map is cleared, so clearing it cannot change
        // what the report holds.
        ReadBizReportManager.reportReadingChapterList(info.id, HashMap(readChapterTimes))
        readChapterTimes.clear()
        AppBizDataManager.recordExitReadBook(info.id, chapter.chapter.id)
    }

    override fun onDestroy() {
        // The loader's book is closed before the base activity's own teardown.
        loader?.closeBook()
        super.onDestroy()
    }

    override fun onPageChanged(chapterIndex: Int, pageIndex: Int) {
        // These two fields are the reading position that onPause saves and onSeekTo remembers.
        book?.currentChapterIndex = chapterIndex
        book?.currentChapterPageIndex = pageIndex
        // Progress takes the page index, on the same 0-based scale as the max that
        // onPageCountChanged sets.
        bottomPop.getReadProgressView().progress = pageIndex
        loader?.currentPage?.resetViews()
    }

    override fun onChaptersLoaded(infoList: ArrayList<ReadPageChapterInfo>) {
        book?.addChapters(infoList)
    }

    override fun getChapterInfo(pos: Int): ReadPageChapterInfo = book!!.getChapterByChapterIndex(pos)!!

    override fun onPageCountChanged(pageCount: Int) {
        // With 12 pages the max becomes 11, the last 0-based index. With 0 pages maxOf keeps it at
        // 0 rather than -1.
        bottomPop.getReadProgressView().max = maxOf(0, pageCount - 1)
        showFooterBanner()
    }

    override fun requestRefresh() {
        pageView.invalidate()
    }

    override fun onBookStart() {}

    override fun getChapterCount(): Int = book?.chapterCount ?: 0

    override fun onBookEnd() {
        // Reaching the end asks the view model for a recommendation, which
        // endBookRecommendLiveData then opens.
        book?.let { viewModel.loadEndBookRecommend(it.id) }
    }

    override fun onChapterChanged(chapterIndex: Int) {
        book?.currentChapterIndex = chapterIndex
        // On each chapter change the index is stored and the push task and chapter-end offers are
        // requested. The chapter's entry time also goes into readChapterTimes. A chapter reached
        // twice before a pause keeps its first place in the order but only its latest time.
        book?.let { viewModel.loadReadingPushTask(it.id, chapterIndex) }
        book?.let { viewModel.loadChapterEndPushPage(it, chapterIndex) }
        val chapter = book?.getChapterByChapterIndex(chapterIndex)?.chapter ?: return
        bottomPop.setChapterName(chapter.chapterName)
        readChapterTimes[chapter.id] = System.currentTimeMillis()
    }

    override fun onChapterData(index: Int, chapter: Chapter) {}

    /** A chapter end's offers: set on their chapter, which is laid out again only when they differ from those in place. */
    private fun showChapterEndPushPage(push: LocalChapterEndPushPage) {
        // Replies for another book, or for an index that now holds a chapter with a different id,
        // are dropped.
        val info = book?.takeIf { it.id == push.bookId } ?: return
        val chapter = info.getChapterByChapterIndex(push.chapterIndex)?.takeIf { it.chapter.id == push.chapterId } ?: return
        // A chapter with no offers compares as an empty ChapterEndPushPage, so pushing empty
        // offers to such a chapter changes nothing.
        if ((chapter.chapterEndPushPage ?: ChapterEndPushPage()) == push.data) return
        chapter.chapterEndPushPage = push.data
        loader?.setPagePosition(info.currentChapterIndex, info.currentChapterPageIndex)
    }

    override fun setChapterPreviewContentByChapterIndex(chapterIndex: Int, chapter: Chapter) {
        // For the current chapter the full-book offer shows now. Any other chapter is kept for
        // onLoadStart, and a later call replaces the kept one.
        if (chapterIndex == book?.currentChapterIndex) showBuyFullBook(chapterIndex, chapter) else fullBookChapter = chapterIndex to chapter
    }

    /** A turn waits for the next chapter: one of a book sold whole opens the full-book dialog. */
    override fun onLoadStart() {
        // Example: while reading chapter 4, a kept chapter 5 shows the offer when the next load
        // starts, but a kept chapter 7 is ignored.
        fullBookChapter?.takeIf { it.first == book?.currentChapterIndex?.plus(1) }?.let { showBuyFullBook(it.first, it.second) }
    }

    override fun onLoadEnd() {}

    override fun onCenterTap() {
        // Each tap closes one layer: settings first, then margins. Only when both are closed does
        // the tap toggle the bottom bar.
        if (settingsPop.visibility == View.VISIBLE) settingsPop.visibility = View.GONE
        else if (marginPop.visibility == View.VISIBLE) marginPop.visibility = View.GONE
        else bottomPop.visibility = if (bottomPop.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /** A long press selected the text under the finger: the copy popup shows below it. */
    override fun onBackgroundTap() {
        val char = pageView.firstSelectTxtChar ?: return
        longPressPop.x = char.bottomLeftPosition.x.toFloat()
        // The popup's top-left corner goes to the first selected character's bottom-left point,
        // shifted down by the page's content offset.
        longPressPop.y = char.bottomLeftPosition.y.toFloat() + pageView.contentOffsetY
        longPressPop.visibility = View.VISIBLE
    }

    override fun onSelectionStart() {
        // Starting a new selection hides the copy popup until the next background tap places it
        // again.
        longPressPop.visibility = View.GONE
    }

    override fun onSelectionEnd() {}

    override fun onAddToBookshelfClick() {
        val info = book ?: return
        // If the current chapter cannot be found, an empty chapter id is passed.
        AppBizDataManager.addToBookshelf(info.id, info.getChapterByChapterIndex(info.currentChapterIndex)?.chapter?.id.orEmpty())
        bottomPop.setAddToBookshelfBtnVisible(false)
    }

    override fun onBackToPreviousPage() {
        // One-shot: the saved position is cleared before the jump, so a second press does nothing
        // until the next seek.
        val (chapter, page) = pageBeforeJump ?: return
        pageBeforeJump = null
        loader?.setPagePosition(chapter, page)
    }

    override fun onNextChapterClick() {
        loader?.moveToNextChapter()
    }

    override fun onPreviousChapterClick() {
        loader?.moveToPrevChapter()
    }

    override fun onSeekTo(page: Int) {
        // The position before the seek is stored first, so onBackToPreviousPage can return to it.
        // Each new seek overwrites it.
        book?.let { pageBeforeJump = it.currentChapterIndex to it.currentChapterPageIndex }
        loader?.skipToPage(page)
    }

    override fun onProgressChanging() {}

    override fun onRemoveAdClick() {
        book?.let { openReadPageAction(it.menuRemoveAdInfo.removeAdUrl) }
    }

    override fun onCatalogClick() {
        val info = book ?: return
        bottomPop.visibility = View.GONE
        // The bottom bar is hidden before the catalog opens at the current chapter.
        ChapterListActivity.start(this, info.id, info.name, "", "", info.currentChapterIndex, fromReadBook = true)
    }

    override fun onDayNightThemeChanged() {
        // A theme change lays the text out again and recolors the settings panel and the
        // countdown.
        loader?.refreshTextSize()
        settingsPop.updateThemeColors()
        updateTargetedCountDownTheme()
    }

    override fun onReadSettingsClick() {
        bottomPop.visibility = View.GONE
        settingsPop.visibility = View.VISIBLE
    }

    override fun onBackgroundChanged() {
        loader?.refreshTextSize()
        updateTargetedCountDownTheme()
    }

    override fun onTextSizeChanged() {
        loader?.refreshTextSize()
    }

    override fun onBackgroundMoreClick() {
        CDWebViewActivity.startFromContext(this, ServerConfigManager.serverConfig.readBackgroundShopUrl)
    }

    override fun onTextConvertClick() {
        loader?.refreshTextSize()
    }

    override fun onTypefaceClick() {
        TypefaceSelectDialog(this).apply {
            setOnTypefaceSelectListener(object : TypefaceSelectDialog.OnTypefaceSelectListener {
                override fun onTypefaceSelected() {
                    loader?.refreshTextSize()
                }
            })
        }.show()
    }

    override fun onPageModeChanged() {
        // The mode is read back from ReadBookControl's saved setting rather than passed in by the
        // callback.
        loader?.setPageMode(PageAnimation.Mode.getPageMode(ReadBookControl.getInstance().pageMode))
    }

    /** Runs a link the reading page offers (a chapter-end recommendation, the remove-ad entries). */
    private fun openReadPageAction(action: String?) {
        // Every action from the reading page is tagged with from "readPage" and the current book
        // id, or an empty id before a book loads.
        NdActionUtil.openAction(this, action, LocalNdActionExtraParams(from = "readPage", bookId = book?.id.orEmpty()))
    }

    /** What the reading page's views post: lay the page out again, open their links, show a question's detail. */
    private fun observeReadPageEvents() {
        // Refresh and reload events both lay the text out again through refreshTextSize. A
        // chapter-end ad load only redraws the current page.
        LiveEventBus.get<Any>("readPageRefreshUI").observe(this) { loader?.refreshTextSize() }
        LiveEventBus.get<Any>("readPageReloadData").observe(this) { loader?.refreshTextSize() }
        LiveEventBus.get<Any>("readPageChapterEndAdLoad").observe(this) { loader?.redrawCurrentPage() }
        // This event is typed Any, so a payload that is not a string is passed on as a null
        // action.
        LiveEventBus.get<Any>("readPageChapterEndBookRecommendClick").observe(this) { openReadPageAction(it as? String) }
        LiveEventBus.get<String>("readPageChapterEndTextLinkRecommendClick").observe(this) { openReadPageAction(it) }
        LiveEventBus.get<String>("readPageChapterEndRemoveAdHandleNdAction").observe(this) { openReadPageAction(it) }
        // The dialog's night mode follows the reader setting, and confirm only dismisses it.
        LiveEventBus.get<String>("readPagePayHintQuestionShowDetailDesc").observe(this) { desc ->
            CommonTipDialog(this, ReadBookControl.getInstance().isNightMode).apply {
                show()
                setContent(desc)
                setDialogClickListener(object : CommonTipDialog.OnDialogClickListener {
                    override fun onConfirm() = dismiss()
                })
            }
        }
    }
}
