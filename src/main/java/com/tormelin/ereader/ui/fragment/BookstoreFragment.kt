/*
 * Runs the bookstore screen: a ViewPager2 of channel pages built from a server tab list supplied
 * by BookstoreViewModel, with a MagicIndicator tab strip, a search toolbar, a bonus animation
 * entry and a recent-read banner that dismisses itself on a timer. doOnViewCreated binds views,
 * wires the navigator and page callback, subscribes observers, and either requests the tab list at
 * once or leaves that to the first resume through loadDataOnce. Each emitted tab list refills
 * tabItems and then rebuilds both indicator adapters and the pager adapter around that same list.
 * Toolbar styling depends on resumed, the current page's customToolBar flag and
 * customStatusBarEnabled, and is re-applied on resume, on page selection and from
 * statusBarColorListener. onDestroyView releases the pager adapter and removes callbacks,
 * listeners and any pending banner dismissal.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.lottie.AutoLottieAnimationView
import com.tormelin.ereader.base.BaseBizFragment
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreServerTab
import com.tormelin.ereader.model.LocalBookstoreTabItem
import com.tormelin.ereader.model.LocalRecentReadInfo
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SearchActivity
import com.tormelin.ereader.ui.adapter.BookstorePagerAdapter
import com.tormelin.ereader.ui.adapter.BookstoreViewPagerIndicatorAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.BookstoreViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.ObservableHorizontalScrollView

/**
 * The fragment is its own click listener, and onClick dispatches on the view id for the toolbar,
 * recent-read banner, close button and bonus view registered in doOnViewCreated.
 */
class BookstoreFragment : BaseBizFragment(), View.OnClickListener {
    /**
     * Called from doOnViewCreated, and every observer is bound to viewLifecycleOwner, so each new
     * view gets a fresh set of subscriptions.
     */
    private fun observeViewModel() {
        bookstoreViewModel.getServerTabList().observe(viewLifecycleOwner) { serverTabList ->
            setServerTabs(serverTabList)
            // setupPagerAdapters hands tabItems to the new adapters, so it must run after
            // setServerTabs has refilled the list.
            setupPagerAdapters()
        }
        // A null user leaves the bonus views untouched; updateBonusView reads
        // UserManager.getUser() again instead of using the emitted value.
        UserManager.userObservable.observe(viewLifecycleOwner) { user ->
            if (user != null) {
                updateBonusView()
            }
        }
        bookstoreViewModel.getRecentReadInfo().observe(viewLifecycleOwner) { recentReadInfo ->
            showRecentRead(recentReadInfo)
        }
        // Observed with viewLifecycleOwner, so this observer is removed in onDestroyView and
        // registered again with the next view.
        LiveEventBus.get<Unit>("userChanged").observe(viewLifecycleOwner) {
            bookstoreViewModel.resetServerTabList()
        }
        LiveEventBus.get<Unit>("bookstoreRealtimeRefresh")
            .observe(viewLifecycleOwner) {
                // A realtime refresh is skipped before the pager is set up and while the current
                // page's channel fragment is active, so the visible list is not rebuilt under the user.
                if (::pagerAdapter.isInitialized &&
                    !pagerAdapter.isChannelFragmentActive(viewPager.currentItem)) {
                    bookstoreViewModel.refreshServerTabList()
                }
            }
    }

    /**
     * Called from onResume. resumed is set first because updateToolbarStyle does nothing while it
     * is false. The bonus animation starts only when the container is visible, the animation is
     * not already running and a known user has not signed in; `user?.hasSignIn == false` is false
     * for a null user. Last, loadDataOnce sends the tab request if doOnViewCreated deferred it.
     */
    private fun applyResumeState() {
        resumed = true
        mSystemBar.setStatusBarColor(Color.TRANSPARENT)
        updateToolbarStyle()

        if (bonusContainer.visibility == View.VISIBLE) {
            if (!bonusView.isAnimating) {
                val user = UserManager.getUser()
                if (user?.hasSignIn == false) {
                    bonusView.playAnimation()
                }
            }
        }
        loadDataOnce()
    }

    /**
     * Clearing resumed stops updateToolbarStyle and updateBonusView from restyling or starting the
     * animation while paused. hideRecentRead also cancels any pending dismissal, so the banner
     * does not stay up across a pause.
     */
    private fun applyPauseState() {
        resumed = false
        if (bonusContainer.visibility == View.VISIBLE) {
            bonusView.cancelAnimation()
        }
        hideRecentRead()
    }

    val bookstoreViewModel: BookstoreViewModel by lazy {
        getViewModel(BookstoreViewModel::class.java)
    }

    /**
     * Limits loadServerTabList to one call through doOnViewCreated or loadDataOnce. It is never
     * reset, so after it is set, a later resume sends no further request.
     */
    private var dataRequested: Boolean = false
    /**
     * Shared by reference with both indicator adapters and the pager adapter. setServerTabs clears
     * and refills it in place, and an item's index equals its pager position.
     */
    private val tabItems: ArrayList<LocalBookstoreTabItem> = ArrayList()
    /**
     * Holds the last value passed to showRecentRead, even when the banner was hidden for it; the
     * banner click reads it.
     */
    var recentReadInfo: LocalRecentReadInfo? = null
    var resumed: Boolean = false
    /**
     * Set only by statusBarColorListener. Together with the current tab's customToolBar flag, it
     * decides the special toolbar style.
     */
    var customStatusBarEnabled: Boolean = false
    private lateinit var pagerAdapter: BookstorePagerAdapter
    private lateinit var commonNavigator: CommonNavigator
    /**
     * Starts with an empty list until the first tab list arrives. The normal style uses this
     * adapter, and the special style uses the one below.
     */
    private var normalTabAdapter = BookstoreViewPagerIndicatorAdapter(true, ArrayList())
    private var specialTabAdapter = BookstoreViewPagerIndicatorAdapter(false, ArrayList())
    /**
     * Top-bar background for the special style. It is reset to white when the custom colour is
     * turned off.
     */
    private var specialBackgroundColor: Int = Color.WHITE

    private lateinit var bookstoreRootView: LinearLayout
    private lateinit var topBarContainer: LinearLayout
    private lateinit var viewPager: ViewPager2
    private lateinit var viewPagerIndicator: MagicIndicator
    /**
     * Filled by the navigator's init listener, and stays null if that lookup throws.
     */
    private var scrollView: HorizontalScrollView? = null
    private var titleContainer: LinearLayout? = null
    private lateinit var recentReadGroupView: LinearLayout
    private lateinit var recentReadBookCoverView: RoundCornerImageView
    private lateinit var recentReadBookNameView: TextView
    private lateinit var recentReadChapterView: TextView
    private lateinit var recentReadCloseBtn: ImageView
    private lateinit var toolbar: LinearLayout
    private lateinit var searchHintView: TextView
    private lateinit var bonusContainer: FrameLayout
    private lateinit var bonusView: AutoLottieAnimationView
    private lateinit var bonusTipView: View
    private lateinit var bonusHintView: TextView
    private lateinit var searchIconView: ImageView
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    /**
     * Posted by showRecentRead with the configured delay. It is removed in hideRecentRead and
     * onDestroyView, so it cannot fire after the view is gone.
     */
    private val recentReadDismissRunnable = Runnable {
        hideRecentRead()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_bookstore
    }

    /**
     * Binds every view before wiring listeners, because the listeners, observers and page callback
     * below all use these lateinit fields.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        bookstoreRootView = view.findViewById(R.id.bookstoreRootView)
        topBarContainer = view.findViewById(R.id.topBarContainer)
        viewPager = view.findViewById(R.id.viewPager)
        viewPagerIndicator = view.findViewById(R.id.viewPagerIndicator)
        recentReadGroupView = view.findViewById(R.id.recentReadGroupView
        )
        recentReadBookCoverView = view.findViewById(R.id.recentReadBookCoverView)
        recentReadBookNameView = view.findViewById(R.id.recentReadBookNameView)
        recentReadChapterView = view.findViewById(R.id.recentReadBookChapterView)
        recentReadCloseBtn = view.findViewById(R.id.recentReadCloseBtn)
        toolbar = view.findViewById(R.id.toolbar
        )
        searchHintView = view.findViewById(R.id.searchHintView)
        searchIconView = view.findViewById(R.id.searchIconView)
        bonusContainer = view.findViewById(R.id.bonusContainer)
        bonusView = view.findViewById(R.id.bonusView)
        bonusTipView = view.findViewById(R.id.bonusTipView)
        bonusHintView = view.findViewById(R.id.bonusHintView)

        toolbar.setOnClickListener(this)
        // One navigator per view; its adapter is assigned later by setupPagerAdapters and the two
        // style methods. With adjust mode off, tabs keep their own width in a scrollable row.
        commonNavigator = CommonNavigator(view.context).also { navigator ->
            navigator.setOnInitListener {
                // If the indicator lacks these ids, the failure is swallowed and scrollView and
                // titleContainer stay null.
                runCatching {
                    scrollView = viewPagerIndicator.findViewById(R.id.scroll_view)
                    titleContainer = viewPagerIndicator.findViewById(R.id.title_container)
                }
            }
            navigator.setOnScrollListener(object : ObservableHorizontalScrollView.OnScrollListener {
                override fun onScrollChanged(
                    scrollView: ObservableHorizontalScrollView?,
                    x: Int,
                    y: Int,
                    oldx: Int,
                    oldy: Int
                ) {
                    // do nothing
                }

                override fun onScrollStopped(scrollView: ObservableHorizontalScrollView?) {
                    // do nothing
                }
            })
            navigator.isAdjustMode = false
        }
        bonusView.setOnClickListener(this)
        recentReadGroupView.setOnClickListener(this)
        recentReadCloseBtn.setOnClickListener(this)

        // Keeps one page on each side of the current page attached.
        viewPager.offscreenPageLimit = 1
        // The indicator is not bound to the pager directly, so this callback forwards scroll and
        // selection events to it and restyles the toolbar when a page is selected.
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // Pads the top bar by the top safe inset so its content clears the status bar, which
        // applyResumeState makes transparent.
        topBarContainer.doOnApplyWindowInsets { insets, _, _ ->
            topBarContainer.setPadding(0, insets.getTopSafeInsets().top, 0, 0)
        }
        observeViewModel()
        // The result arrives through the getRecentReadInfo observer and is passed to
        // showRecentRead.
        bookstoreViewModel.loadRecentReadInfo()
        val user = UserManager.getUser()
        // Data loading is deferred to the first resume only when the user's default page is 2; for
        // any other value, including a missing user (treated as 1), the tab request fires here and
        // dataRequested is set so loadDataOnce does not fire it again.
        if ((user?.defaultPage ?: 1) != 2) {
            dataRequested = true
            bookstoreViewModel.loadServerTabList()
        }
        // Sets the initial bonus state; later non-null user emissions refresh it.
        updateBonusView()
    }

    /**
     * Releases the current pager adapter and detaches it, then removes the insets listener, the
     * pending banner dismissal and the navigator listeners before the base class tears the view
     * down.
     */
    override fun onDestroyView() {
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        if (::pagerAdapter.isInitialized) {
            pagerAdapter.release()
        }
        viewPager.adapter = null
        topBarContainer.removeOnApplyWindowInsetsListener()
        mainHandler.removeCallbacks(recentReadDismissRunnable)
        commonNavigator.setOnScrollListener(null)
        commonNavigator.setOnInitListener(null)
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        super.onPause()
        applyPauseState()
    }

    /**
     * Any throwable from applyResumeState is printed and passed to AppBizUtils.reportCrashAndExit
     * instead of propagating out of onResume.
     */
    override fun onResume() {
        super.onResume()
        runCatching {
            applyResumeState()
        }.onFailure {
            it.printStackTrace()
            AppBizUtils.reportCrashAndExit(it)
        }
    }

    /**
     * An out-of-range index falls back to 0, and so does every index when tabItems is empty. For
     * example, 5 with three tabs selects 0. Exceptions from setCurrentItem, including a call made
     * before viewPager is bound, are swallowed.
     */
    fun setCurrentTab(targetIndex: Int) {
        val index = if (targetIndex < 0 || targetIndex >= tabItems.size) {
            0
        } else {
            targetIndex
        }
        try {
            viewPager.setCurrentItem(index)
        } catch (ignore: Exception) {
            // ignore
        }
    }

    /**
     * Does nothing unless resumed. A missing tab item gives the normal style, and the special
     * style needs both customStatusBarEnabled and the item's customToolBar. For example, a tab
     * with channelType 2 stays normal even when the custom colour is enabled.
     */
    fun updateToolbarStyle() {
        if (resumed) {
            val channelItem = tabItems.getOrNull(viewPager.currentItem)
            if (channelItem == null) {
                applyNormalToolbarStyle()
                return
            }
            if (!customStatusBarEnabled || !channelItem.customToolBar) {
                applyNormalToolbarStyle()
                return
            }
            applySpecialToolbarStyle()
        }
    }


    /**
     * Sends the tab request only if doOnViewCreated skipped it, which happens when the user's
     * default page is 2.
     */
    private fun loadDataOnce() {
        if (dataRequested) {
            return
        }
        dataRequested = true
        bookstoreViewModel.loadServerTabList()
    }

    /**
     * Rebuilds tabItems in server order. Each item's position is the list size before it is added,
     * giving 0, 1, 2 and so on. customToolBar is true for every channelType except 2 and 3.
     * Duplicate entries are kept.
     */
    private fun setServerTabs(serverTabList: ArrayList<BookstoreServerTab>) {
        tabItems.clear()
        serverTabList.forEach {
            val customToolBar = it.channelType != 2 && it.channelType != 3
            tabItems.add(
                LocalBookstoreTabItem(
                    tabItems.size,
                    it.channelType,
                    customToolBar,
                    it.title,
                    it.id,
                    it.extData
                )
            )
        }
    }

    /**
     * Creates both indicator adapters around the same tabItems and puts the special one on the
     * navigator; it stays there until updateToolbarStyle next runs. The old pager adapter is
     * released and detached before its replacement is built. The navigator is attached before the
     * pager adapter, and the guarded onPageSelected call then syncs the indicator to the current
     * page.
     */
    private fun setupPagerAdapters() {
        normalTabAdapter = BookstoreViewPagerIndicatorAdapter(true, tabItems)
        normalTabAdapter.tabItemClickListener = tabItemClickListener
        specialTabAdapter = BookstoreViewPagerIndicatorAdapter(false, tabItems)
        specialTabAdapter.tabItemClickListener = tabItemClickListener

        commonNavigator.adapter = specialTabAdapter

        if (::pagerAdapter.isInitialized) {
            pagerAdapter.release()
        }
        viewPager.adapter = null
        pagerAdapter = BookstorePagerAdapter(
            tabItems, bookstoreViewModel.getSchemeId2(), statusBarColorListener, this
        )
        viewPagerIndicator.navigator = commonNavigator
        viewPager.adapter = pagerAdapter
        runCatching {
            viewPagerIndicator.onPageSelected(viewPager.currentItem)
        }
    }

    /**
     * Hides the banner when the dismiss time is zero or less, or when the info is null or has a
     * blank id, name or chapter. The dismiss timer starts only when the banner becomes visible, so
     * later emissions while it is shown update the text without extending the timer. For example,
     * a dismiss time of 5 gives a 5000 ms delay. true is posted on every call that shows the
     * banner.
     */
    private fun showRecentRead(info: LocalRecentReadInfo?) {
        recentReadInfo = info
        val bookstoreRecentReadDismissTime = ServerConfigManager.serverConfig.bookstoreRecentReadDismissTime

        if (bookstoreRecentReadDismissTime <= 0 || info == null || info.bookId.isNullOrBlank()
            || info.bookName.isNullOrBlank() || info.chapterName.isNullOrBlank()
        ) {
            hideRecentRead()
            return
        }
        recentReadBookCoverView.loadImage(info.bookCoverUrl, R.drawable.default_book_cover_icon)
        recentReadBookNameView.text = info.bookName
        recentReadChapterView.text = info.chapterName

        if (recentReadGroupView.visibility != View.VISIBLE) {
            recentReadGroupView.visibility = View.VISIBLE
            mainHandler.removeCallbacks(recentReadDismissRunnable)
            mainHandler.postDelayed(
                recentReadDismissRunnable, bookstoreRecentReadDismissTime * 1000L
            )
        }
        LiveEventBus.get<Boolean>("bookstoreRecentReadVisible")
            .post(true)
    }

    /**
     * Can be called repeatedly. It always cancels the pending dismissal, but posts false only when
     * the banner actually goes from visible to hidden.
     */
    fun hideRecentRead() {
        mainHandler.removeCallbacks(recentReadDismissRunnable)
        if (recentReadGroupView.visibility != View.GONE) {
            recentReadGroupView.visibility = View.GONE
            LiveEventBus.get<Boolean>("bookstoreRecentReadVisible")
                .post(false)
        }
    }
    /**
     * Light status-bar icons, the configured top-bar colour and light search assets. It also swaps
     * the navigator to the special tab adapter.
     */
    private fun applySpecialToolbarStyle() {
        mSystemBar.setStatusBarTextColorDark(false)
        topBarContainer.setBackgroundColor(specialBackgroundColor)
        toolbar.setBackgroundResource(R.drawable.bookstore_toolbar_special_bg)
        searchHintView.setTextColor(
            resources.getColor(R.color.bookstore_toolbar_special_search_hint_text_color)
        )
        searchIconView.setImageResource(R.drawable.bookstore_toolbar_search_light_icon)
        commonNavigator.adapter = specialTabAdapter
    }

    /**
     * The opposite of the special style: dark status-bar icons, a white top bar, dark search
     * assets and the normal tab adapter.
     */
    private fun applyNormalToolbarStyle() {
        mSystemBar.setStatusBarTextColorDark(true)
        topBarContainer.setBackgroundResource(R.color.white)
        toolbar.setBackgroundResource(R.drawable.bookstore_toolbar_normal_bg)
        searchHintView.setTextColor(
            resources.getColor(R.color.bookstore_toolbar_normal_search_hint_text_color)
        )
        searchIconView.setImageResource(R.drawable.bookstore_toolbar_search_dark_icon)
        commonNavigator.adapter = normalTabAdapter
    }

    /**
     * With no user, it returns without changing anything. The entry is hidden when welfare display
     * is off or the bonus action is empty. The red point follows bookstoreWelfareRedPoint. The
     * hint appears only while the "bookstoreToolbarClicked" preference is unset and the title is
     * non-empty; clicking the bonus view sets that preference.
     */
    private fun updateBonusView() {
        val user = UserManager.getUser() ?: return
        if (!user.bookstoreWelfareShow || user.bonusLinkConfig.bookstoreActionBonus.isNullOrEmpty()) {
            bonusContainer.visibility = View.GONE
            bonusView.cancelAnimation()
            bonusHintView.visibility = View.GONE
            return
        }
        bonusContainer.visibility = View.VISIBLE

        if (resumed) {
            if (!bonusView.isAnimating) {
                if (!user.hasSignIn) {
                    bonusView.playAnimation()
                }
            }
        }
        if (user.bookstoreWelfareRedPoint) {
            bonusTipView.visibility = View.VISIBLE
        } else {
            bonusTipView.visibility = View.GONE
        }

        val clickOnce =
            AppPreferencesHelper.settingsPrefs.getBoolean("bookstoreToolbarClicked", false)

        if (clickOnce) {
            bonusHintView.visibility = View.GONE
            return
        }

        if (user.bookstoreWelfareTitle.isNullOrEmpty()) {
            bonusHintView.visibility = View.GONE
            return
        }

        bonusHintView.visibility = View.VISIBLE
        bonusHintView.text = user.bookstoreWelfareTitle
    }

    private val tabItemClickListener = object : BookstoreViewPagerIndicatorAdapter.OnTabItemClickListener {
        override fun onTabItemClick(v: View, index: Int) {
            // Jumps straight to the tapped page without a smooth scroll. The page callback then
            // syncs the indicator and the toolbar style.
            viewPager.setCurrentItem(index, false)
            tabItems.getOrNull(index)?.run {
            }
        }
    }

    /**
     * Implemented by statusBarColorListener, which is handed to BookstorePagerAdapter.
     */
    interface OnCustomStatusBarColorListener {
        fun onStatusBarColorChanged(customEnabled: Boolean, colorInt: Int)
    }

    private val statusBarColorListener: OnCustomStatusBarColorListener =
        object : OnCustomStatusBarColorListener {
            // Saves the flag and colour, falling back to white when disabled, then restyles at
            // once; the restyle has no effect unless the fragment is resumed.
            override fun onStatusBarColorChanged(enable: Boolean, colorInt: Int) {
                customStatusBarEnabled = enable
                if (enable) {
                    specialBackgroundColor = colorInt
                } else {
                    specialBackgroundColor = Color.WHITE
                }
                updateToolbarStyle()
            }
        }

    private val pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            viewPagerIndicator.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            viewPagerIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        // Selection is the only event that can change the tab item, so it is the only one that
        // restyles the toolbar.
        override fun onPageSelected(position: Int) {
            viewPagerIndicator.onPageSelected(position)
            updateToolbarStyle()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar -> {
                SearchActivity.start(context, false, "BookStore")
            }
            R.id.recentReadGroupView -> {
                // The book opens only if the stored info has a non-blank bookId, but the banner is
                // hidden either way.
                recentReadInfo?.run {
                    if (bookId.isNullOrBlank()) {
                        return@run
                    }
                    ReadBookActivity.start(
                        context,
                        ReadIntentionData(bookId, bookName, chapterIndex, pageIndex),
                        null,
                        null,
                        false,
                        false,
                        null,
                        null,
                        true
                    )
                }
                hideRecentRead()
            }
            R.id.recentReadCloseBtn -> {
                hideRecentRead()
            }
            R.id.bonusView -> {
                // The hint is marked as seen only if it was showing. The action is then opened
                // with an empty string when there is no user.
                if (bonusHintView.visibility == View.VISIBLE) {
                    AppPreferencesHelper.settingsPrefs.putBoolean("bookstoreToolbarClicked", true)
                    bonusHintView.visibility = View.GONE
                }
                NdActionUtil.openAction(
                    activity, UserManager.getUser()?.bonusLinkConfig?.bookstoreActionBonus ?: "", null
                )
            }
            else -> {}
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    companion object {
        fun newInstance(): BookstoreFragment {
            return BookstoreFragment()
        }
    }
}
