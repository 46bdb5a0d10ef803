/*
 * Shows one book's chapter list one page at a time. From here the reader can open a chapter, page
 * through the list, jump to a page, reverse the sort order, or buy a book priced as a whole.
 * doOnCreated reads the intent extras, binds the views and builds a ChapterViewModel for the book.
 * It keeps the controls disabled, subscribes to the view model's LiveData, then requests the first
 * page and the purchase info. The observers fill the adapter and pager, launch the reader and
 * report purchases. The theme depends on both the intent flag and ReadBookControl, and is
 * reapplied on every resume.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.tormelin.app.ereader.R
import com.tormelin.component.httpbiz.CDHttpException
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.Pagination
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.ChapterListAdapter
import com.tormelin.ereader.ui.dialog.BuyFullBookDialog
import com.tormelin.ereader.viewmodel.ChapterViewModel
import com.tormelin.ereader.viewmodel.ChapterViewModelFactory
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * Acts as the single click listener for the back, order, previous, next and page-indicator views;
 * onClick dispatches on the view id.
 */
class ChapterListActivity : BaseBizActivity(), View.OnClickListener {

    private lateinit var toolbarView: View
    private lateinit var backBtn: ImageView
    private lateinit var titleView: TextView
    private lateinit var orderBtn: TextView

    private lateinit var chapterListRootView: View
    private lateinit var divider1View: View
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var divider2View: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var previousPageBtn: TextView
    private lateinit var pageIndicatorView: TextView
    private lateinit var nextPageBtn: TextView

    /**
     * Set in onStop and cleared in onResume, so a resume after a stop refreshes purchased-chapter
     * info, while any other resume (including the first) refreshes only the current page status.
     */
    private var wasStopped: Boolean = false

    /**
     * Both decorations are built once in doOnCreated. applyTheme swaps them at decoration index 0,
     * so only one divider is attached at a time.
     */
    private lateinit var dayDivider: DividerItemDecoration
    private lateinit var nightDivider: DividerItemDecoration

    private val readBookControl: ReadBookControl by lazy {
        ReadBookControl.getInstance()
    }

    /**
     * Created on the first click on a full-book chapter and reused afterwards. Its buy listener is
     * replaced on every click so it captures that click's FullBook.
     */
    private var buyFullBookDialog: BuyFullBookDialog? = null

    /**
     * Picker labels "1" to pageNum, filled only by the first non-null pagination. List position p
     * holds page p + 1.
     */
    private var pageNumbers: ArrayList<String> = ArrayList()

    /**
     * Used only in onChapterClick to turn a row position into an absolute chapter index. pageIndex
     * is 1-based: showPagination disables the previous button at page 1.
     */
    private var pageSize = 50
    private var pageNum = 0
    private var pageIndex = 0

    private val chapterAdapter: ChapterListAdapter by lazy {
        ChapterListAdapter(enableNightTheme)
    }
    /**
     * True only until the first chapter list arrives, which scrolls to the current chapter; every
     * later list (page change) scrolls to the top.
     */
    private var needScrollToCurrent = true
    /**
     * Latest successful page result; stays null until one arrives, and while null every click goes
     * straight to reading.
     */
    private var chapterListPage: ChapterListPage? = null

    private lateinit var viewModel: ChapterViewModel

    /**
     * Read from the intent in doOnCreated before chapterAdapter is first touched, so the lazily
     * built adapter receives the intent value rather than the default false.
     */
    private var enableNightTheme = false

    /**
     * When true, the activity finishes right after launching ReadBookActivity.
     */
    private var fromReadBook = false

    private lateinit var bookId: String

    private var bookName: String = ""
    private var bookAuthor: String = ""
    private var startChapterIndex = 0
    private var coverUrl: String = ""

    /**
     * Finishes immediately without a usable intent or bookId, which leaves the lateinit views
     * unset; onDestroy guards for this.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        if (intent == null) {
            finish()
            return
        }
        bookId = this.intent.getStringExtra("bookId").orEmpty()
        if (bookId.isEmpty()) {
            finish()
            return
        }
        // Absent extras fall back to chapter index 0, empty strings and a false night flag.
        startChapterIndex =
            this@ChapterListActivity.intent.getIntExtra("startChapterIndex", 0)
        bookName = this@ChapterListActivity.intent.getStringExtra("bookName").orEmpty()
        bookAuthor = this@ChapterListActivity.intent.getStringExtra("bookAuthor").orEmpty()
        coverUrl = this@ChapterListActivity.intent.getStringExtra("coverUrl").orEmpty()
        enableNightTheme = this@ChapterListActivity.intent.getBooleanExtra("enableNightTheme", false)
        fromReadBook = this@ChapterListActivity.intent.getBooleanExtra("fromReadBook", false)

        toolbarView = findViewById(R.id.toolbarView)
        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)
        orderBtn = findViewById(R.id.orderBtn)
        chapterListRootView = findViewById(R.id.chapterListRootView)
        divider1View = findViewById(R.id.divider1View)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        divider2View = findViewById(R.id.divider2View)
        recyclerView = findViewById(R.id.recyclerView)
        previousPageBtn = findViewById(R.id.previousPageBtn)
        pageIndicatorView = findViewById(R.id.pageIndicatorView)
        nextPageBtn = findViewById(R.id.nextPageBtn)

        // Pads the root view by the top and bottom safe insets while keeping its left and right
        // padding. The listener is removed in onDestroy.
        chapterListRootView.doOnApplyWindowInsets { windowInsets, initialPadding, initialMargin ->
            chapterListRootView.setPadding(
                chapterListRootView.paddingLeft,
                windowInsets.getTopSafeInsets().top,
                chapterListRootView.paddingRight,
                windowInsets.getBottomSafeInsets().bottom
            )
        }

        dayDivider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            .apply {
                this.setDrawable(resources.getDrawable(R.drawable.chapter_list_item_divider))
            }
        nightDivider =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
                .apply {
                    this.setDrawable(resources.getDrawable(R.drawable.chapter_list_item_divider_night))
                }

        // The factory carries the book's identity, so the view model is tied to this one book.
        viewModel = getViewModel(
            ChapterViewModel::class.java,
            ChapterViewModelFactory(
                bookId,
                bookName,
                bookAuthor,
                coverUrl
            )
        )
        // Set before the adapter is configured below, so getChapterIndexInPage and getChapterIndex
        // already reflect the starting chapter.
        viewModel.setChapterIndex(startChapterIndex)
        backBtn.setOnClickListener(this)
        orderBtn.setOnClickListener(this)
        previousPageBtn.setOnClickListener(this)
        nextPageBtn.setOnClickListener(this)
        pageIndicatorView.setOnClickListener(this)

        // First access to chapterAdapter, which runs the lazy constructor with the
        // enableNightTheme value read above.
        chapterAdapter.apply {
            this.setCurrentChapterIndex(viewModel.getChapterIndexInPage())
            this.setSelectedIndex(viewModel.getChapterIndex())
            this.setOnItemClickListener { adapter, view, position ->
                onChapterClick(position)
            }
        }
        // Initial divider; applyTheme (run a few lines later and on each resume) removes
        // decoration 0 and attaches the matching one.
        if (this.isNightMode()) {
            recyclerView.addItemDecoration(nightDivider)
        } else {
            recyclerView.addItemDecoration(dayDivider)
        }
        recyclerView.adapter = chapterAdapter

        // Controls stay disabled until data arrives: showChapters enables the order button and
        // showPagination enables the pager. The swipe gesture stays off, but its spinner is used
        // as a loading indicator.
        orderBtn.isEnabled = false
        previousPageBtn.isEnabled = false
        nextPageBtn.isEnabled = false
        pageIndicatorView.isEnabled = false
        swipeRefreshLayout.isEnabled = false
        swipeRefreshLayout.isRefreshing = true

        applyTheme()
        observeViewModel()
        viewModel.getChapterListPage()
        viewModel.getPurchasedChapterInfo()
    }

    /**
     * Replaces the adapter's rows with one page of chapters and chooses the scroll target
     * according to needScrollToCurrent.
     */
    private fun showChapters(chapterList: ArrayList<Chapter>) {
        orderBtn.isEnabled = true
        chapterAdapter.setChapters(chapterList)
        if (needScrollToCurrent) {
            needScrollToCurrent = false
            recyclerView.layoutManager?.scrollToPosition(viewModel.getChapterIndexInPage())
        } else {
            recyclerView.layoutManager?.scrollToPosition(0)
        }

    }

    /**
     * Ignores null pagination. For example, pageIndex 1 with pageNum 3 disables previous, enables
     * next and shows "1/3"; with pageNum 1 both buttons are disabled.
     */
    private fun showPagination(pagination: Pagination?) {
        if (pagination == null)
            return
        pageIndex = pagination.pageIndex
        pageNum = pagination.pageNum
        // Labels are generated only once, so later paginations reuse the first page count.
        if (pageNumbers.isEmpty()) {
            for (i in 1..pageNum) {
                pageNumbers.add(i.toString())
            }
        }
        chapterAdapter.setLastCheckedIndex(pageIndex)
        previousPageBtn.isEnabled = pagination.pageIndex != 1
        nextPageBtn.isEnabled = pagination.pageIndex != pagination.pageNum
        pageIndicatorView.text = "${pagination.pageIndex}/${pagination.pageNum}"
        pageIndicatorView.isEnabled = true
    }

    /**
     * Maps the tapped row to an absolute chapter index. Ascending on page 2: position 3 gives
     * (2-1)*50+3 = 53. Descending with 50 rows: position 3 gives 50+(50-3-1) = 96, undoing the
     * reversed display.
     */
    private fun onChapterClick(position: Int) {
        val chapter = chapterAdapter.getItem(position) ?: return

        val basePosition = (pageIndex - 1) * pageSize
        val start = if (chapterAdapter.isAscending()) {
            basePosition + position
        } else {
            basePosition + (chapterAdapter.getItemCount() - position - 1)
        }

        // The view model's chapter index is updated first, so the adapter's highlight below reads
        // the new value.
        viewModel.setChapterIndex(start)
        chapterAdapter.setCurrentChapterIndex(viewModel.getChapterIndexInPage())
        chapterAdapter.setSelectedIndex(viewModel.getChapterIndex())
        // Without a loaded page, or when the page is not a full-book one, the chapter goes
        // directly to handleReadData. Otherwise the purchase dialog is shown.
        if (chapterListPage == null || !chapterListPage!!.isFullBook()) {
            viewModel.handleReadData(start)
        } else {
            // Carries the book identity, the full price, the tapped chapter and its absolute
            // index, so a later purchase can open reading at that chapter.
            val fullBook = FullBook(
                bookId,
                bookName,
                bookAuthor,
                coverUrl,
                chapterListPage!!.fullPrice,
                chapter,
                start
            )
            if (buyFullBookDialog == null) {
                buyFullBookDialog = BuyFullBookDialog(this, true)
            }
            // Shows the dialog, then binds the book and replaces the listener; buying and
            // recharging both go through this listener.
            buyFullBookDialog?.run {
                show()
                bindBook(fullBook)
                setListener(object : BuyFullBookDialog.OnBuyFullBookListener {
                    override fun onBuyClick() {
                        viewModel.buyFullBook(fullBook)
                    }

                    override fun onRechargeClick() {
                        PayBizManager.startRecharge(this@ChapterListActivity)
                    }
                })
            }
        }
    }

    private fun observeViewModel() {
        // Loading shows the spinner and Success stores the page for onChapterClick. Every other
        // result only hides the spinner, keeping any earlier page.
        viewModel.pageResultLiveData.observe(this) {
            when (it) {
                is ViewResult.Loading -> {
                    swipeRefreshLayout.isRefreshing = true
                }

                is ViewResult.Success -> {
                    swipeRefreshLayout.isRefreshing = false
                    chapterListPage = it.data
                }

                else -> {
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        }

        viewModel.paginationLiveData.observe(this) {
            showPagination(it)
        }

        viewModel.chapterListLiveData.observe(this) {
            showChapters(it)
        }

        // Non-empty owned lists mark rows as purchased; an empty or null list is ignored.
        viewModel.ownedChapterList.observe(this) {
            if (!it.isNullOrEmpty()) {
                chapterAdapter.setPurchasedChapters(it)
            }
        }

        // Unlike ownedChapterList, an empty or null result still redraws the rows, so purchase
        // markers can refresh.
        viewModel.mPurchasedChapterList.observe(this) {
            if (!it.isNullOrEmpty()) {
                chapterAdapter.setPurchasedChapters(it)
            } else {
                chapterAdapter.notifyDataSetChanged()
            }
        }

        // A non-null read intention opens the reader. When launched from the reader, this screen
        // closes so the reader is not stacked twice.
        viewModel.readIntentionLiveData.observe(this) {
            if (it != null) {
                ReadBookActivity.start(this, it)
                if (fromReadBook) {
                    finish()
                }
            }
        }
        // Reports the outcome of viewModel.buyFullBook.
        viewModel.buyResultLiveData.observe(this) {
            when (it) {
                is ViewResult.Success -> {
                    // A Success closes the dialog even when it carries no data; only data-bearing
                    // results go on to toast and open reading.
                    buyFullBookDialog?.dismiss()
                    if (it.data != null) {
                        // Shows the server message when present, otherwise the generic buy-success
                        // string.
                        if (it.message.isNullOrEmpty()) {
                            ToastUtil.showResource(this, R.string.buy_success)
                        } else {
                            ToastUtil.show(
                                this,
                                it.message.toString()
                            )
                        }
                        // Marks the cached page as owned, then starts reading at the chapter
                        // stored in the bought FullBook.
                        chapterListPage?.run {
                            this.setFullBookOwned()
                        }
                        viewModel.handleReadData(it.data!!.chapterIndex)
                    }
                }

                is ViewResult.Loading -> {

                }

                is ViewResult.Error -> {
                    // Shows any non-blank exception message. An HTTP error with code 10011 also
                    // opens the recharge flow; other codes only show the message.
                    if (it.exception != null) {
                        val message = it.exception!!.message
                        if (!message.isNullOrBlank())
                            ToastUtil.show(this, message)
                        if (it.exception is CDHttpException) {
                            val cdHttpException = it.exception as CDHttpException
                            when (cdHttpException.errorCode) {
                                10011 -> {
                                    PayBizManager.startRecharge(this)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Any page-status change only redraws the current rows; the data itself comes through the
        // other observers.
        viewModel.pageStatusLiveData.observe(this) {
            chapterAdapter.notifyDataSetChanged()
        }

        // A recharge reported anywhere through the event bus refreshes the balance shown in an
        // open purchase dialog; the observation is tied to this activity's lifecycle.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java)
            .observe(this) {
                buyFullBookDialog?.updateMoneyText()
            }
    }

    /**
     * The analytics call runs after every click, including back.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.orderBtn -> {
                // Reverses only the rows already loaded, without a new request, then updates the
                // button's label and icon to the new order.
                chapterAdapter.reverseOrder()
                updateOrderButton()
            }

            R.id.previousPageBtn -> {
                viewModel.prevPage()
            }

            R.id.nextPageBtn -> {
                viewModel.nextPage()
            }

            R.id.pageIndicatorView -> {
                showPagePicker()
            }

            R.id.backBtn -> {
                finish()
            }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_chapter_list
    }

    /**
     * Night mode uses the night background colour for both bars. Day mode uses white bars with
     * dark status and navigation icons.
     */
    override fun initSystemBar() {
        if (this.isNightMode()) {
            val nightThemeBgColor = resources.getColor(R.color.night_theme_bg_color)
            this.setupCommonSystemBar(nightThemeBgColor, nightThemeBgColor, false, false)
            mSystemBar.startImmersiveMode(nightThemeBgColor, nightThemeBgColor)
        } else {
            val systemBar = mSystemBar
            systemBar.startImmersiveMode(Color.WHITE, Color.WHITE)
            systemBar.setStatusBarTextColorDark(true)
            systemBar.setNavigationBarTextColorDark(true)
        }
    }

    /**
     * Runs in doOnCreated and on every onResume, so a night-mode change in ReadBookControl made
     * while this screen was hidden shows on return.
     */
    private fun applyTheme() {
        // apply day night theme
        this.initSystemBar()
        if (this.isNightMode()) {
            chapterListRootView.setBackgroundResource(R.color.night_theme_bg_color)
            backBtn.setImageResource(R.drawable.toolbar_light_back_btn)
            titleView.setTextColor(resources.getColor(R.color.main_text_night_color))
            this.updateOrderButton()
            divider1View.setBackgroundColor(resources.getColor(R.color.divider_night_color))
            // Removes decoration 0 before adding the new one, so repeated calls keep a single
            // divider instead of stacking them.
            if (recyclerView.itemDecorationCount > 0) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.addItemDecoration(nightDivider)
            recyclerView.invalidateItemDecorations()
            chapterAdapter.notifyDataSetChanged()
            divider2View.setBackgroundColor(resources.getColor(R.color.divider_night_color))
            previousPageBtn.setTextColor(resources.getColor(R.color.main_text_night_color))
            previousPageBtn.setBackgroundResource(R.drawable.paging_btn_night_bg)
            pageIndicatorView.setTextColor(resources.getColor(R.color.main_text_night_color))
            pageIndicatorView.setBackgroundResource(R.drawable.paging_btn_night_bg)
            nextPageBtn.setTextColor(resources.getColor(R.color.main_text_night_color))
            nextPageBtn.setBackgroundResource(R.drawable.paging_btn_night_bg)
        } else {
            chapterListRootView.setBackgroundResource(R.color.white)
            backBtn.setImageResource(R.drawable.toolbar_back_btn)
            titleView.setTextColor(resources.getColor(R.color.main_text_color))
            this.updateOrderButton()
            divider1View.setBackgroundColor(resources.getColor(R.color.divider_color))
            if (recyclerView.itemDecorationCount > 0) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.addItemDecoration(dayDivider)
            recyclerView.invalidateItemDecorations()
            chapterAdapter.notifyDataSetChanged()
            divider2View.setBackgroundColor(Color.parseColor("#dfdfdf"))
            previousPageBtn.setTextColor(resources.getColor(R.color.paging_btn_text_color))
            previousPageBtn.setBackgroundResource(R.drawable.paging_btn_bg)
            pageIndicatorView.setTextColor(resources.getColor(R.color.main_primary_color))
            pageIndicatorView.setBackgroundResource(R.drawable.paging_btn_bg)
            nextPageBtn.setTextColor(resources.getColor(R.color.paging_btn_text_color))
            nextPageBtn.setBackgroundResource(R.drawable.paging_btn_bg)
        }
    }

    /**
     * bookId checks in doOnCreated can finish before the views are bound, hence the isInitialized
     * guard.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::chapterListRootView.isInitialized) chapterListRootView.removeOnApplyWindowInsetsListener()
    }

    override fun onResume() {
        super.onResume()
        // The theme is reapplied before choosing which refresh to request.
        applyTheme()
        if (wasStopped) {
            wasStopped = false
            viewModel.refreshPurchasedChapterInfo()
        } else {
            viewModel.refreshCurrentPageStatus()
        }
    }

    /**
     * Set before super.onStop so the next onResume knows the screen was fully hidden.
     */
    override fun onStop() {
        wasStopped = true
        super.onStop()
    }

    /**
     * The label, colour and trailing icon follow both the adapter's current order and the night
     * mode.
     */
    private fun updateOrderButton() {
        if (chapterAdapter.isAscending()) {
            orderBtn.text = getString(R.string.asc_order)
            if (isNightMode()) {
                orderBtn.setTextColor(resources.getColor(R.color.main_text_night_color))
                orderBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.asc_order_night,
                    0
                )
            } else {
                orderBtn.setTextColor(resources.getColor(R.color.main_text_color))
                orderBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.asc_order, 0)
            }
        } else {
            orderBtn.text = getString(R.string.desc_order)
            if (isNightMode()) {
                orderBtn.setTextColor(resources.getColor(R.color.main_text_night_color))
                orderBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.desc_order_night,
                    0
                )
            } else {
                orderBtn.setTextColor(resources.getColor(R.color.main_text_color))
                orderBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.desc_order, 0)
            }
        }
    }

    /**
     * Night styling needs both the intent flag and the reader's night setting; either one false
     * gives day styling.
     */
    private fun isNightMode(): Boolean {
        return enableNightTheme && readBookControl.isNightMode
    }

    /**
     * Returns without a picker until pagination has filled the labels and set positive page
     * values.
     */
    private fun showPagePicker() {
        if (pageNumbers.isEmpty())
            return

        if (pageIndex <= 0 || pageNum <= 0) {
            return
        }

        // The first wheel's position indexes pageNumbers, and its label is parsed back to the
        // 1-based page for jumpToPage.
        val pvOptions = OptionsPickerBuilder(this) { options1, options2, options3, v ->
            val selectedPageIndex = pageNumbers[options1].toInt()
            viewModel.jumpToPage(selectedPageIndex)
        }
            .setTitleText(getString(R.string.page_picker_title))
            .setTitleSize(15)
            .setContentTextSize(23)
            .setSubCalSize(13)
            .setSubmitText(getString(R.string.confirm))
            .setSubmitColor(
                if (this.isNightMode()) resources.getColor(R.color.main_primary_night_color) else
                    resources.getColor(R.color.main_primary_color)
            )
            .setCancelText(getString(R.string.cancel))
            .setCancelColor(
                if (this.isNightMode()) resources.getColor(R.color.main_text_night_color) else
                    resources.getColor(R.color.second_text_color)
            )
            .setTitleBgColor(
                if (this.isNightMode()) resources.getColor(R.color.night_theme_bg_color) else
                    resources.getColor(R.color.white)
            )
            .setBgColor(if (this.isNightMode()) resources.getColor(R.color.night_theme_bg_color) else
                resources.getColor(R.color.white))
            .setTitleColor(if (this.isNightMode()) resources.getColor(R.color.main_text_night_color) else
                resources.getColor(R.color.main_text_color))
            .setDividerColor(
                if (this.isNightMode()) Color.parseColor("#3d3d3d") else
                    resources.getColor(R.color.divider_color)
            )
            .setTextColorCenter(
                if (this.isNightMode()) resources.getColor(R.color.main_primary_night_color) else
                    resources.getColor(
                        R.color.main_text_color
                    )
            )
            .setTextColorOut(
                if (this.isNightMode()) resources.getColor(R.color.main_text_night_color) else
                    resources.getColor(R.color.second_text_color)
            )
            .setLayoutRes(R.layout.custom_picker_view_layout, null)
            .setDecorView(this.window.decorView.findViewById<ViewGroup>(android.R.id.content))
            .build<String>()
        pvOptions.setPicker(pageNumbers)
        // Preselects the current page; the wheel is 0-based, so page 3 selects position 2.
        pvOptions.setSelectOptions(pageIndex - 1)
        pvOptions.show()
    }

    companion object {

        /**
         * Launches the list for a book. Nothing happens with a null context or a blank bookId.
         * chapterIndex becomes startChapterIndex, and fromReadBook makes the list close after
         * opening the reader.
         */
        fun start(
            context: Context?,
            bookId: String,
            bookName: String,
            bookAuthor: String,
            coverUrl: String,
            chapterIndex: Int = 0,
            enableNightTheme: Boolean = false,
            fromReadBook: Boolean = false
        ) {
            if (context != null && !bookId.isBlank()) {
                context.startActivity(Intent(context, ChapterListActivity::class.java).apply {
                    putExtra("bookId", bookId)
                    putExtra("startChapterIndex", chapterIndex)
                    putExtra("bookName", bookName)
                    putExtra("bookAuthor", bookAuthor)
                    putExtra("coverUrl", coverUrl)
                    putExtra("enableNightTheme", enableNightTheme)
                    putExtra("fromReadBook", fromReadBook)
                })
            }
        }

    }
}
