package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.tormelin.app.ereader.R
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.ads.GoogleUMPManager
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.model.LocalBottomTabItem
import com.tormelin.ereader.model.PopupAd
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.repository.AppUpdateHelper
import com.tormelin.ereader.repository.biz.LocalPushManager
import com.tormelin.ereader.ui.dialog.NotificationPermissionDialog
import com.tormelin.ereader.ui.dialog.PopupAdDialog
import com.tormelin.ereader.ui.dialog.NotificationPermissionReminderDialog
import com.tormelin.ereader.ui.widget.BottomTabItemView
import com.tormelin.ereader.util.AppCustomServiceListener
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.PushMessageHandlerUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.MainActivityViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch

/**
 * The main screen: one tab page at a time (bookstore, bookshelf, me) over the bottom tab bar. The
 * tabs come from the server; until they arrive the three built-in ones show.
 */
class MainActivity : BaseBizActivity() {

    /**
     * Created on first use, after the activity exists; the observers below register on it in
     * doOnCreated.
     */
    private val viewModel by lazy { getViewModel(MainActivityViewModel::class.java) }

    private lateinit var bottomTabLayout: LinearLayout
    private var tabItems = ArrayList<LocalBottomTabItem>()
    private val tabViews = ArrayList<BottomTabItemView>()
    private var currentTabType = TAB_BOOKSTORE
    /**
     * True only between onResume and onPause; canShowRechargePopup and canShowRechargePopupLater
     * read it.
     */
    private var isActivityResumed = false
    /** Unread customer-service messages (the me tab's dot, and the shelf menu's). */
    var customServiceUnread = 0
        private set
    private lateinit var activityAdFloatView: ImageView
    private var recentReadVisible = false
    /**
     * Kept as one instance so removeCallbacks can cancel an untuck that is still pending.
     */
    private val untuckActivityAdFloat = Runnable { activityAdFloatView.animate().translationX(0f) }

    override fun getLayoutResId() = R.layout.activity_main

    override fun doOnCreated(savedInstanceState: Bundle?) {
        bottomTabLayout = findViewById(R.id.bottomTabLayout)
        // The saved tab wins over the intent's. With neither, a user whose defaultPage is 2 opens
        // on the bookshelf and everyone else on the bookstore.
        currentTabType = savedInstanceState?.getInt(KEY_TAB_TYPE) ?: intent.getIntExtra(KEY_TAB_TYPE,
            if (UserManager.getUser()?.defaultPage == 2) TAB_BOOKSHELF else TAB_BOOKSTORE)
        // The built-in tabs show at once so the bar and a page exist before the server answers.
        // Later showTabs calls replace them and keep currentTabType if the new list still has it.
        showTabs(defaultTabItems())

        viewModel.getBottomTabItems().observe(this) { showTabs(it) }
        viewModel.getMyInfoLiveData().observe(this) { showMeTabTip() }
        // Unread customer-service messages also mark the me tab.
        LiveEventBus.get<Int>(AppCustomServiceListener.EVENT_UNREAD_COUNT).observe(this) { customServiceUnread = it; showMeTabTip() }
        viewModel.popupAdCheck.observe(this) { if (it) NotificationPermissionReminderDialog(this).show() }
        // The popup ad shows once: a main screen made again (same view model) does not show it again.
        viewModel.popupAd.observe(this, object : Observer<PopupAd?> {
            override fun onChanged(value: PopupAd?) {
                value ?: return
                // Removed before the dialog shows, so a later value cannot open a second dialog.
                viewModel.removePopupAdObserver(this)
                PopupAdDialog(this@MainActivity, value, 0, isBookstoreTabSelected()).also { d -> d.setOwnerActivity(this@MainActivity) }.show()
            }
        })
        viewModel.chargeLiveData.observe(this) { NdActionUtil.openAction(this, it) }
        // A null or blank link opens nothing.
        viewModel.deepLinkLiveData.observe(this) { info -> info?.link?.takeIf { it.isNotBlank() }?.let { NdActionUtil.openAction(this, it) } }
        viewModel.getAppUpdateRuleLiveData().observe(this) { rule -> rule?.let { AppUpdateHelper.startUpdate(this, it.updateMethod) } }

        setupActivityAdFloat()

        viewModel.getMainBottomTabInfo()
        viewModel.getMyInfo()
        viewModel.checkChangeLanguageTip()
        viewModel.checkPopupAd()
        viewModel.getDefaultDeepLink(CDConfigs.isFirstInstallRun)
        viewModel.checkAppUpdate()
        viewModel.requestReadBackgroundList()
        // Ads: consent, the SDK the user is assigned to (adInitType), the rewarded-ad preload config.
        GoogleUMPManager.requestConsentUpdate(this)
        AdManager.initAdStrategy()
        AdManager.requestPreloadRewardedAdInfo()
        // The daily sign-in reminder (local push), as the server's config sets it.
        CoroutineUtil.globalIOCoroutineScope.launch { LocalPushManager.startLocalPush() }
        // The first run asks for notifications once; later runs remind every 30 days.
        if (CDConfigs.isFirstInstallRun && !NotificationUtil.areNotificationsEnabled2(this)) {
            NotificationPermissionDialog(this).show()
        } else {
            viewModel.checkNotificationReminder()
        }
        // Only the creating intent's action is handled here; onNewIntent handles the later ones.
        openNdAction(intent)
        // A push notification that opened the app reaches here in the splash's intent: opened now when it asks, else on a resume.
        intent.getParcelableExtra<Intent>("splashIntentData")?.extras?.let { PushMessageHandlerUtil.tryHandlePushMessage(this, it, it.getBoolean("handleImmediate")) }
    }

    /**
     * The user's campaign float (User.hasActivityAd): a tap opens its link; it tucks half away while a list scrolls and
     * comes back, and hides while the bookstore's recent-read banner shows.
     */
    private fun setupActivityAdFloat() {
        activityAdFloatView = findViewById(R.id.activityAdFloatView)
        activityAdFloatView.setOnClickListener { UserManager.getUser()?.activityUrl?.let { NdActionUtil.openAction(this, it) } }
        viewModel.userLiveData.observe(this) { showActivityAdFloat() }
        LiveEventBus.get<Any>("hideUserActivityAdFloatView").observe(this) {
            // Moves right by half its width, so half the float stays on screen.
            activityAdFloatView.animate().translationX(activityAdFloatView.width / 2f)
            // Each event restarts the one-second wait, so the float comes back one second after
            // the last event.
            activityAdFloatView.removeCallbacks(untuckActivityAdFloat)
            activityAdFloatView.postDelayed(untuckActivityAdFloat, 1000L)
        }
        LiveEventBus.get<Boolean>("bookstoreRecentReadVisible").observe(this) { recentReadVisible = it; showActivityAdFloat() }
        showActivityAdFloat()
    }

    private fun showActivityAdFloat() {
        val user = UserManager.getUser()
        val shown = user?.hasActivityAd() == true && !recentReadVisible
        // The image loads only when the float goes from hidden to shown, not on every user update.
        // A true shown implies a user.
        if (shown && activityAdFloatView.visibility != View.VISIBLE) activityAdFloatView.loadImage(user!!.activityImg)
        activityAdFloatView.visibility = if (shown) View.VISIBLE else View.GONE
    }

    /**
     * A tab list without a me tab gives index -1, and getOrNull(-1) is null, so nothing happens.
     * tabViews[i] belongs to tabItems[i] because showTabs builds both in the same order.
     */
    private fun showMeTabTip() = tabViews.getOrNull(tabItems.indexOfFirst { it.type == TAB_ME })
        ?.setTipViewVisible(viewModel.getMyInfoLiveData().value?.showNewTip == true || customServiceUnread > 0)

    /** The action the app was opened for (a splash ad, a link, a push) opens over the main screen. */
    private fun openNdAction(intent: Intent) {
        intent.getStringExtra(KEY_ND_ACTION)?.takeIf { it.isNotBlank() }?.let { NdActionUtil.openAction(this, it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls read the new intent, not the creating one.
        setIntent(intent)
        // 0 means no tab was asked for, since start only puts a non-zero type. selectTab also
        // ignores types not in the bar.
        val tabType = intent.getIntExtra(KEY_TAB_TYPE, 0)
        if (tabType != 0) selectTab(tabType)
        openNdAction(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in doOnCreated ahead of the intent's tab.
        outState.putInt(KEY_TAB_TYPE, currentTabType)
    }

    override fun onResume() {
        super.onResume()
        // A push cached while the screen was away is handled on every resume.
        PushMessageHandlerUtil.handleCachedMessage(this, isBookstoreTabSelected())
        // Back on the main screen, the pushes are read: the badge count starts again.
        PushManager.resetPushUnreadCount()
        isActivityResumed = true
    }

    override fun onPause() {
        super.onPause()
        isActivityResumed = false
    }

    private fun defaultTabItems(): ArrayList<LocalBottomTabItem> {
        val colors = ContextCompat.getColorStateList(this, R.color.start_tab_title)
        return arrayListOf(
            LocalBottomTabItem(TAB_BOOKSTORE, getString(R.string.start_tab_bookstore), colors,
                ContextCompat.getDrawable(this, R.drawable.start_tab_bookstore), ContextCompat.getDrawable(this, R.drawable.start_tab_bookstore_selected)),
            LocalBottomTabItem(TAB_BOOKSHELF, getString(R.string.start_tab_bookshelf), colors,
                ContextCompat.getDrawable(this, R.drawable.start_tab_bookshelf), ContextCompat.getDrawable(this, R.drawable.start_tab_bookshelf_selected)),
            LocalBottomTabItem(TAB_ME, getString(R.string.start_tab_me), colors,
                ContextCompat.getDrawable(this, R.drawable.start_tab_me), ContextCompat.getDrawable(this, R.drawable.start_tab_me_selected))
        )
    }

    /** Tabs of a type this screen has no page for are left out; server tabs without icons keep the built-in ones. */
    private fun showTabs(items: ArrayList<LocalBottomTabItem>) {
        val defaults = defaultTabItems()
        // Every type in TAB_PAGES must also be in defaultTabItems. Otherwise first() throws
        // NoSuchElementException.
        val shown = items.filter { item -> TAB_PAGES.containsKey(item.type) }.map { item ->
            val def = defaults.first { it.type == item.type }
            item.copy(normalIconDrawable = item.normalIconDrawable ?: def.normalIconDrawable,
                selectedIconDrawable = item.selectedIconDrawable ?: def.selectedIconDrawable)
        }
        // A list with nothing showable keeps the tabs already in place, so the bar never ends up
        // empty.
        if (shown.isEmpty()) return
        tabItems = ArrayList(shown)
        bottomTabLayout.removeAllViews()
        tabViews.clear()
        for (item in tabItems) {
            val view = BottomTabItemView(this)
            view.setOnClickListener { selectTab(item.type) }
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            bottomTabLayout.addView(view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            tabViews.add(view)
        }
        // The current tab stays selected if the new list has it; otherwise the first tab is
        // selected.
        selectTab(if (tabItems.any { it.type == currentTabType }) currentTabType else tabItems[0].type)
    }

    fun selectTab(tabType: Int) {
        // A type not in the bar is ignored, so currentTabType always names a shown tab.
        if (tabItems.none { it.type == tabType }) return
        currentTabType = tabType
        tabItems.forEachIndexed { i, item ->
            tabViews[i].isSelected = item.type == tabType
            tabViews[i].bindItem(item, item.type == tabType)
            tabViews[i].setLottiePlaying(item.type == tabType)
        }
        val tag = "tab$tabType"
        val transaction = supportFragmentManager.beginTransaction()
        // Only fragments tagged "tab…" are touched, so dialogs and other fragments stay as they
        // are. Other pages are hidden, not removed, and keep their state.
        supportFragmentManager.fragments.filter { it.tag?.startsWith("tab") == true && it.tag != tag }.forEach { transaction.hide(it) }
        val page = supportFragmentManager.findFragmentByTag(tag)
        // Each type's page is created once and reused. After a restore, the fragment manager has
        // it again under the same tag.
        if (page == null) transaction.add(R.id.tabContainer, createTabPage(tabType), tag) else transaction.show(page)
        // Runs now, so the page is in place when selectTab returns. It also runs after the state
        // was saved (onNewIntent can come then), where a plain commit would throw.
        transaction.commitNowAllowingStateLoss()
    }

    /** A tab's page, by class name; a page that is not in this build shows an empty host. */
    private fun createTabPage(tabType: Int): Fragment = try {
        // getValue throws for a type missing from TAB_PAGES. Only types that passed showTabs'
        // filter reach here.
        supportFragmentManager.fragmentFactory.instantiate(classLoader, TAB_PAGES.getValue(tabType))
    } catch (e: Fragment.InstantiationException) {
        Fragment()
    }

    fun isBookstoreTabSelected() = currentTabType == TAB_BOOKSTORE

    fun isBookshelfTabSelected() = currentTabType == TAB_BOOKSHELF

    /** A recharge popup may show now: the screen is in front and no dialog is up. */
    fun canShowRechargePopup() = isActivityResumed && supportFragmentManager.fragments.none { it is DialogFragment && it.isVisible }

    /** The screen is alive but not in front: the popup can wait until it is. */
    fun canShowRechargePopupLater() = !isActivityResumed && !isFinishing && !isDestroyed

    override fun initSystemBar() {
        setupCommonSystemBar(Color.WHITE, ContextCompat.getColor(this, R.color.start_tab_bar_bg))
    }

    companion object {
        const val TAB_BOOKSTORE = 1
        const val TAB_BOOKSHELF = 2
        const val TAB_ME = 3
        private const val KEY_TAB_TYPE = "tabType"
        private const val KEY_ND_ACTION = "ndActionStr"
        /**
         * A type listed here gets a tab; any other type the server sends is dropped.
         */
        private val TAB_PAGES = mapOf(
            TAB_BOOKSTORE to "com.tormelin.ereader.ui.fragment.BookstoreFragment",
            TAB_BOOKSHELF to "com.tormelin.ereader.ui.fragment.BookshelfFragment",
            TAB_ME to "com.tormelin.ereader.ui.fragment.UserCenterFragment"
        )

        /**
         * Generates the shorter overloads for Java callers.
         */
        @JvmOverloads
        fun start(
            context: Context?, ndActionStr: String = "", splashIntent: Intent? = null,
            isChangeLanguage: Boolean = false, tabType: Int = 0
        ) {
            // A null context starts nothing.
            if (context == null) return
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(KEY_ND_ACTION, ndActionStr)
            intent.putExtra("splashIntentData", splashIntent)
            intent.putExtra("isChangeLanguage", isChangeLanguage)
            // With no tab extra, onNewIntent keeps the tab shown, and a new screen uses the saved
            // or default tab.
            if (tabType != 0) intent.putExtra(KEY_TAB_TYPE, tabType)
            // A language change rebuilds the main screen; otherwise the running one is reused.
            intent.flags = if (isChangeLanguage) Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            else Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun startBookstore(context: Context?) = start(context, tabType = TAB_BOOKSTORE)

        fun startBookshelf(context: Context?) = start(context, tabType = TAB_BOOKSHELF)

        /** Invite friends lives on the me tab. */
        fun startInviteFriends(context: Context?) = start(context, tabType = TAB_ME)
    }
}
