/*
 * Holds process-wide app state in one singleton: a throttled garbage-collection trigger, load
 * flags for the splash ad, bookstore and bookshelf, file caches for the bookstore tab list and the
 * bookshelf, the user config, and the rules for the book popup shown after leaving the reader.
 * Background work runs on one IO coroutine scope that is created lazily, and timers go through the
 * main handler. The bookshelf is kept twice: as JSON in a file cache guarded by a mutex, and as an
 * in-memory list guarded by the object's monitor. Every load or save replaces both copies. A user
 * change wipes user-bound state first, then logs in again and refreshes config, shelf, ads and
 * pushes in order.
 */
package com.tormelin.ereader.repository.biz

import android.app.Activity
import android.webkit.WebView
import com.tormelin.ereader.Global
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.UserConfig
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.ALocalCache
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookstoreServerTabListPage
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.fragment.PushBookPopupFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import androidx.fragment.app.FragmentActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.util.AppBizUtils
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.delay

/**
 * App业务数据管理器
 *
 * BookstoreTab、Ad、BookshelfPage、Bookshelf Cache
 */
object AppBizDataManager {
    private const val TAG = "AppBizDataManager"
    /**
     * Created on the first launch, so nothing starts until one of the request or refresh methods
     * runs; all work launched below shares this one scope.
     */
    private val coroutineScope: CoroutineScope by lazy { AppBizDataManager.createCoroutineScope() }

    private fun createCoroutineScope(): CoroutineScope {
        return CoroutineUtil.ioCoroutineScope(TAG)
    }

    /*************************************** GC begin ***************************************/
    private var isGCPending: Boolean = false

    /**
     * Wall-clock time of the last GC request; 0 means none yet, so the first call always passes
     * the interval check.
     */
    private var lastGCTime: Long = 0L

    /**
     * 延迟触发GC
     */
    fun tryTriggerGC(delay: Long = 15000L) {
        // Posted to the main handler, so when reached this way realTryTriggerGC and its pending
        // flag are always touched on the main thread; the default wait is 15000 ms.
        Global.mainHandler.postDelayed({ realTryTriggerGC() }, delay)
    }

    /**
     * 距上次GC不足2分钟时延后执行
     */
    fun realTryTriggerGC() {
        // GC is best-effort here: every failure is swallowed and the caller gets no result.
        try {
            val currentTimeMillis = System.currentTimeMillis()
            val interval = currentTimeMillis - lastGCTime
            if (interval >= 120000L) {
                lastGCTime = currentTimeMillis
                coroutineScope.launch {
                    // Launched in the IO scope so the request to the runtime never runs on the
                    // main thread.
                    System.gc()
                }
                return
            }
            // Example: last GC at 100000 and now 160000 gives an interval of 60000, below the
            // limit, so one deferred GC is posted. While it is pending, further calls do nothing,
            // and an interval of 0 or less schedules nothing.
            if (interval > 0L && !isGCPending) {
                isGCPending = true
                Global.mainHandler.postDelayed({
                    isGCPending = false
                    // The deferred run stamps the time captured when it was scheduled, not the
                    // time it actually fires.
                    lastGCTime = currentTimeMillis
                    coroutineScope.launch {
                        System.gc()
                    }
                }, interval)
            }
        } catch (e: Throwable) {
        }
    }

    /*************************************** GC end ***************************************/

    /*************************************** 开屏广告 begin ***************************************/
    var isSplashAdReady: Boolean = false

    /**
     * 触发请求开屏广告
     */
    fun requestSplashAd() {
        coroutineScope.launch {
            fetchSplashAd()
        }
    }

    private suspend fun fetchSplashAd() {
        // True only when a splash page came back, so a failed or empty fetch resets the flag to
        // false.
        isSplashAdReady = ActivitiesManager.fetchSplashAdPage() != null
    }

    /*************************************** 开屏广告 end ***************************************/

    /*************************************** 首页书城Tab接口 begin ***************************************/
    var isBookstoreLoaded: Boolean = false

    /** The channels whose first page came from the network since the tabs were last reset. */
    val channelIds: MutableSet<Int> = java.util.Collections.synchronizedSet(HashSet())

    /** A new tab list: each channel loads its first page from the network again. */
    fun resetServerTabCache() {
        channelIds.clear()
    }

    private fun bookstoreTabCacheKey(): String {
        val user = UserManager.getUser()
        // Keyed by user id (0 without a user) and the current language, so each account and
        // language keeps its own tab list; user 42 in language 3 gives "42-3-bookstoreTab".
        return "${user?.userId ?: 0L}-${CDLanguageBizManager.currentLangId}-bookstoreTab"
    }

    /**
     * 保存首页书城Tab接口到缓存
     */
    suspend fun saveBookstoreTabCache(bookstoreServerTab: BookstoreServerTabListPage) {
        // If the user cache cannot be opened, the save is skipped without any error reaching the
        // caller.
        getOrCreateUserCache()?.let {
            withContext(Dispatchers.IO) {
                writeBookstoreTabCache(it, bookstoreServerTab)
            }
        }
    }

    /**
     * 获取首页书城Tab接口缓存
     */
    suspend fun getBookstoreTabCache(): BookstoreServerTabListPage? {
        return withContext(Dispatchers.IO) {
            readBookstoreTabCache()
        }
    }

    /**
     * 清空首页书城Tab接口缓存
     */
    suspend fun clearBookstoreTabCache() {
        getOrCreateUserCache()?.let {
            withContext(Dispatchers.IO) {
                deleteBookstoreTabCache(it)
            }
        }
    }

    private fun writeBookstoreTabCache(cache: ALocalCache, bookstoreServerTab: BookstoreServerTabListPage) {
        cache.put(bookstoreTabCacheKey(), GsonUtil.toJson2(bookstoreServerTab))
    }

    private fun readBookstoreTabCache(): BookstoreServerTabListPage? {
        // Reads through the same lazily opened user cache and parses the stored JSON back into the
        // page model.
        return GsonUtil.fromJson2(getOrCreateUserCache()?.getAsString(bookstoreTabCacheKey()), BookstoreServerTabListPage::class.java)
    }

    private fun deleteBookstoreTabCache(cache: ALocalCache): Boolean {
        // Returns whatever the cache reports for the removal of the bookstore tab key.
        return cache.remove(bookstoreTabCacheKey())
    }

    /*************************************** 首页书城Tab接口 end ***************************************/

    /*************************************** 书架 begin ***************************************/
    private val bookshelfMutex: Mutex = Mutex()

    private val bookshelfBooks: ArrayList<BookshelfBook> = ArrayList()

    var isBookshelfPageReady: Boolean = false

    var isBookshelfLoaded: Boolean = false

    /**
     * 触发请求书架页面
     */
    fun requestBookshelfPageFromNetwork() {
        coroutineScope.launch {
            fetchBookshelfPage()
        }
    }

    /**
     * Emptied by clearPendingBookIds, which clearBookshelfCache also calls before wiping the
     * directory.
     */
    val pendingBookIds: HashSet<Int> = HashSet()

    private fun bookshelfCacheKey(): String {
        return "bookshelf"
    }

    private fun bookshelfDirPath(): String {
        // Lives under the user business directory, so clearBookshelfCache deletes it along with
        // everything else there.
        return userBizDirPath() + "/bookshelf"
    }

    private fun bookshelfCache(): ALocalCache {
        // The cache handle is fetched again on every call instead of being stored in a field.
        return ALocalCache.get(File(bookshelfDirPath()))
    }

    /**
     * 书架内存缓存中是否存在该书
     */
    @Synchronized
    fun isInBookshelf(bookId: String): Boolean {
        // A linear scan comparing ids as strings. The list stays empty until a load or save fills
        // it, so the answer is false before then.
        for (book in bookshelfBooks) {
            if (book.bookId == bookId) {
                return true
            }
        }
        return false
    }

    /**
     * 保存书架接口列表到缓存
     */
    suspend fun saveBookshelfToCache(bookshelfBookList: ArrayList<BookshelfBook>) {
        withContext(Dispatchers.IO) {
            //保存书架缓存
            bookshelfMutex.withLock {
                // The mutex serialises file reads and writes across coroutines. The memory list
                // uses a separate monitor so that isInBookshelf, which does not suspend, can take
                // that lock.
                writeBookshelfCache(bookshelfCache(), bookshelfCacheKey(), bookshelfBookList)
            }
            //更新书架内存缓存
            synchronized(this@AppBizDataManager) {
                // Replaced wholesale, so the memory list always mirrors the last list saved.
                bookshelfBooks.clear()
                bookshelfBooks.addAll(bookshelfBookList)
            }
        }
    }

    /**
     * 获取书架接口缓存
     */
    suspend fun getBookshelfFromCache(): ArrayList<BookshelfBook> {
        return withContext(Dispatchers.IO) {
            // Returns a fresh list, so callers can change it without touching the shared memory
            // copy. A missing or unreadable file yields an empty list, and that empties the memory
            // copy too.
            arrayListOf<BookshelfBook>().apply {
                val bookshelfBookList = bookshelfMutex.withLock {
                    readBookshelfCache(bookshelfCache(), bookshelfCacheKey())
                }
                //更新书架内存缓存
                addAll(bookshelfBookList)
                synchronized(this@AppBizDataManager) {
                    bookshelfBooks.clear()
                    bookshelfBooks.addAll(bookshelfBookList)
                }
            }
        }
    }

    /**
     * 添加书籍到书架
     */
    fun addToBookshelf(bookId: String, chapterId: String): Job {
        // Runs on the main dispatcher so the toast in addToBookshelfData is shown from the UI
        // thread; the returned Job lets callers wait for it or cancel it.
        return coroutineScope.launch(Dispatchers.Main) {
            addToBookshelfData(bookId, chapterId)
        }
    }

    /**
     * 清空用户业务缓存目录
     */
    fun clearBookshelfCache() {
        try {
            // Pending ids go first. The whole user business directory is then deleted, taking the
            // bookshelf file and the tmp, img and common caches with it, and errors are ignored.
            clearPendingBookIds()
            val cacheDir = File(userBizDirPath())
            if (cacheDir.exists()) {
                cacheDir.deleteRecursively()
            }
        } catch (e: Exception) {
        }
    }

    fun clearPendingBookIds() {
        pendingBookIds.clear()
    }

    private suspend fun fetchBookshelfPage() {
        BookshelfRepository.getInstance().syncBookshelf()
        // Set once the sync returns, whatever its outcome, because its result is not inspected.
        isBookshelfPageReady = true
    }

    private fun writeBookshelfCache(cache: ALocalCache, key: String, bookshelfBookList: ArrayList<BookshelfBook>) {
        cache.put(key, GsonUtil.toJson2(bookshelfBookList))
    }

    private fun readBookshelfCache(cache: ALocalCache, key: String): ArrayList<BookshelfBook> {
        return try {
            // The TypeToken makes Gson restore a list of BookshelfBook rather than raw maps.
            // Malformed JSON and an absent key both end in an empty list.
            cache.getAsString(key)?.let { GsonUtil.gson.fromJson<ArrayList<BookshelfBook>>(it, BookshelfListTypeToken().type) }
        } catch (e: Exception) {
            null
        } ?: ArrayList()
    }

    private suspend fun addToBookshelfData(bookId: String, chapterId: String) {
        val result = BookshelfRepository.getInstance().addBook(bookId, chapterId)
        // The toast and the sync run only on success; on any other result the book stays off the shelf
        // and nothing is shown.
        if (result is RequestResult.Success<*>) {
            AppBizUtils.showAddToBookshelfToast()
            BookshelfRepository.getInstance().syncBookshelf()
        }
    }

    /*************************************** 书架 end ***************************************/

    /*************************************** 缓存目录 begin ***************************************/
    private var userCache: ALocalCache? = null

    private var nonUserCache: ALocalCache? = null

    fun userBizDirPath(): String {
        return CDConfigs.baseDirPath + "/cdUserBiz"
    }

    fun userTmpDirPath(): String {
        return userBizDirPath() + "/tmp"
    }

    fun userImgDirPath(): String {
        return userBizDirPath() + "/img"
    }

    fun userCommonDirPath(): String {
        return userBizDirPath() + "/common"
    }

    fun getOrCreateUserCache(): ALocalCache? {
        if (userCache == null) {
            try {
                // Opened once and then reused. On failure the field stays null and the next call
                // tries again, so callers must handle a null cache.
                userCache = ALocalCache.get(File(userCommonDirPath()), 100000000L, Int.MAX_VALUE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return userCache
    }

    fun nonUserBizDirPath(): String {
        return CDConfigs.baseDirPath + "/cdNonUserBiz"
    }

    fun nonUserCommonDirPath(): String {
        return nonUserBizDirPath() + "/common"
    }

    fun getOrCreateNonUserCache(): ALocalCache? {
        if (nonUserCache == null) {
            try {
                // Same opening rules and limits as the user cache, but its directory is not the
                // one clearBookshelfCache deletes.
                nonUserCache = ALocalCache.get(File(nonUserCommonDirPath()), 100000000L, Int.MAX_VALUE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return nonUserCache
    }

    /**
     * 清理章节缓存
     */
    fun clearBookChapterCache() {
        try {
            val manager = BookChapterManager
            // Memory is cleared first, then the download directory; an exception stops the rest
            // and is ignored.
            manager.clearChapterMemoryCache()
            manager.clearDownloadDir()
        } catch (e: Exception) {
        }
    }

    /*************************************** 缓存目录 end ***************************************/

    /*************************************** 用户配置 begin ***************************************/
    private var isRefreshingUserConfig: Boolean = false

    /**
     * 缓存时间无效时触发刷新
     */
    var userConfig: UserConfig = UserConfig()
        get() {
            // A cache time of 0 or less triggers a refresh. The getter still returns the current
            // value at once, and the refresh replaces it later.
            if (field.getCacheTime() <= 0L) {
                refreshUserConfig()
            }
            return field
        }

    /**
     * 触发刷新用户配置
     * @param isAppStartRequest 是否App开屏时请求
     * @param isUserChangedRequest 是否用户变更后请求
     */
    fun refreshUserConfig(isAppStartRequest: Boolean = false, isUserChangedRequest: Boolean = false) {
        // The flag is set only inside the launched coroutine and is cleared in finally, so a
        // failed refresh does not block later ones.
        if (isRefreshingUserConfig) {
            return
        }

        coroutineScope.launch {
            isRefreshingUserConfig = true
            try {
                refreshUserConfigData(isAppStartRequest, isUserChangedRequest)
            } finally {
                isRefreshingUserConfig = false
            }
        }
    }

    /** [session]: the session a login just got, kept; empty after a logout (the device's guest signs in). */
    suspend fun afterUserChanged(session: String = "") {
        withContext(Dispatchers.IO) {
            afterUserChangedData(session)
        }
    }

    private suspend fun refreshUserConfigData(isAppStartRequest: Boolean, isUserChangedRequest: Boolean) {
        val result = UserRepository.getInstance().refreshUserConfig()
        if (result is RequestResult.Success) {
            // A success with a null value keeps the previous config.
            result.value?.let { userConfig = it }
        }
        // A start counts the "pick a book" popups afresh and waits for a book to be opened; another user counts afresh.
        if (isAppStartRequest) {
            resetPushBookPopupState()
            checkHasReadBookFromAppStartForPushBookPopup()
        } else if (isUserChangedRequest) {
            resetPushBookPopupCount()
        }
    }

    private suspend fun afterUserChangedData(session: String) {
        // Local user state and the bookshelf are wiped before autoLogin so that the new session never
        // sees the previous user's data.
        UserManager.setUser(null)
        UserManager.userSession = session
        CDConfigs.forceClearSendId()
        clearBookshelfCache()
        // Saving an empty list recreates the shelf file and empties the memory list, so
        // isInBookshelf answers false until the refresh below.
        saveBookshelfToCache(ArrayList<BookshelfBook>())
        LocalPushManager.clearLocalPush()
        UserRepository.getInstance().autoLogin()
        // Listeners are told only after autoLogin returns, so they read the new user.
        LiveEventBus.get<Unit>("userChanged").post(Unit)
        refreshUserConfigData(isAppStartRequest = false, isUserChangedRequest = true)
        // The refresh repopulates the shelf that was emptied above, and the update event follows it.
        fetchBookshelfPage()
        LiveEventBus.get<Unit>("notifyBookshelfUpdate").post(Unit)
        // Once the shelf is done, the remaining user-bound data is requested in sequence on this
        // same coroutine.
        ReadBookDataManager.tryRequestOwnedReadBackgroundList()
        LocalPushManager.startLocalPush()
        AdManager.requestPreloadRewardedAdInfo()
        ActivitiesManager.fetchSplashAdPage()
    }

    /*************************************** 用户配置 end ***************************************/

    /*************************************** 推书弹窗 begin ***************************************/
    private var isReadBookCheckRunning: Boolean = false

    /**
     * Set whenever a ReadBookActivity comes to the front; once it is true, the start-time check
     * ends without a popup.
     */
    private var hasEnteredReadBook: Boolean = false

    /**
     * Counts calls to shouldShowPushBookPopup and is reset on app start and on user change.
     */
    private var pushBookPopupCheckCount: Int = 0

    /**
     * 离开阅读页后的页面轨迹："r" 开头，进入书籍详情追加 "d"，其他页面追加 "x"
     */
    private var pushBookTrace: String = ""

    /**
     * "0" marks that no book is recorded, and it is restored whenever the trace is reset.
     */
    private var pushBookId: String = "0"

    private var pushChapterId: String = "0"

    var isHomePageReady: Boolean = false

    fun resetPushBookPopupCount() {
        pushBookPopupCheckCount = 0
    }

    fun resetPushBookPopupState() {
        hasEnteredReadBook = false
        pushBookPopupCheckCount = 0
    }

    /**
     * 记录离开阅读页时的书籍和章节
     */
    fun recordExitReadBook(bookId: String, chapterId: String) {
        // Starts a new trace, which onActivityChanged then extends or consumes.
        pushBookTrace = "r"
        pushBookId = bookId
        pushChapterId = chapterId
    }

    fun onActivityChanged(currentActivity: Activity) {
        if (currentActivity is ReadBookActivity) {
            hasEnteredReadBook = true
            pushBookTrace = ""
            pushBookId = "0"
            pushChapterId = "0"
            return
        }
        if (currentActivity is MainActivity) {
            // Example: leaving the reader records "r", and opening a book detail makes "rd".
            // Returning to MainActivity may then show the popup for that book. Any other page in
            // between makes "rx", and the popup is skipped.
            if ((pushBookTrace == "r" || pushBookTrace == "rd") && AppUtil.isActivityAlive(currentActivity)) {
                // shouldShowPushBookPopup is evaluated only when one of the two tabs is selected,
                // so only those visits advance its counter.
                if ((currentActivity.isBookstoreTabSelected() || currentActivity.isBookshelfTabSelected()) && shouldShowPushBookPopup()) {
                    if (!PushBookPopupFragment.isShowing()) {
                        // The last argument is 1 when the bookshelf tab is showing and 0 for the
                        // bookstore tab.
                        PushBookPopupFragment.newInstance(
                            1, pushBookId, pushChapterId,
                            if (currentActivity.isBookshelfTabSelected()) 1 else 0
                        ).show(currentActivity.supportFragmentManager, "pushBookPopupFragment")
                    }
                }
            }
            // MainActivity always consumes the trace, whether or not the popup appeared.
            pushBookTrace = ""
            pushBookId = "0"
            pushChapterId = "0"
            return
        }
        if (pushBookTrace.startsWith("r")) {
            if (currentActivity is BookDetailActivity) {
                pushBookTrace = pushBookTrace + "d"
                return
            }
            pushBookTrace = pushBookTrace + "x"
            return
        }
        // A page reached without a trace from the reader clears any leftover book and chapter ids.
        pushBookTrace = ""
        pushBookId = "0"
        pushChapterId = "0"
    }

    /**
     * 按首次弹出次数、间隔次数和最大弹出次数判断本次是否弹出
     */
    fun shouldShowPushBookPopup(): Boolean {
        // Every check is counted, including ones the config then rejects.
        pushBookPopupCheckCount++
        val pushBookPopupConfig = userConfig.pushBookPopupConfig
        if (!pushBookPopupConfig.isValid()) {
            return false
        }
        // Example with firstPopTimes 2, intervalTimes 1 and maxPopTimes 3: check 1 gives -1 and is
        // refused, check 2 gives 0 and shows, and check 3 gives 1, which is odd and is refused.
        // Check 4 gives 2 with 2/2+1=2, and check 6 gives 4 with 4/2+1=3, so both show. Check 8
        // gives 6/2+1=4, above 3, so it is refused.
        val count = pushBookPopupCheckCount - pushBookPopupConfig.firstPopTimes
        if (count < 0) {
            return false
        }
        if (count == 0) {
            return true
        }
        if (pushBookPopupConfig.intervalTimes > 0) {
            return count % (pushBookPopupConfig.intervalTimes + 1) == 0 &&
                count / (pushBookPopupConfig.intervalTimes + 1) + 1 <= pushBookPopupConfig.maxPopTimes
        }
        // With no interval, every check from firstPopTimes up to this bound shows. For example,
        // firstPopTimes 2 and maxPopTimes 3 give a bound of 4, so checks 2, 3 and 4 show and check
        // 5 does not.
        val maxCount = pushBookPopupConfig.maxPopTimes - 1 + pushBookPopupConfig.firstPopTimes
        return pushBookPopupCheckCount <= maxCount
    }

    /**
     * 应用App开屏时检查来源是否读过书
     */
    fun checkHasReadBookFromAppStartForPushBookPopup() {
        // An unreadSeconds of 0 or less turns the start-time check off without launching anything.
        if (userConfig.pushBookPopupConfig.unreadSeconds <= 0L) {
            return
        }
        coroutineScope.launch {
            checkReadBookFromAppStartData()
        }
    }

    private suspend fun checkReadBookFromAppStartData() {
        var shouldContinue = true
        try {
            // Both dates use the day-only pattern, so the check runs at most once per calendar day; a
            // stored 0 formats as the epoch day.
            val nowDate = SimpleDateFormat("yyyy/MM/dd").let {
                it.format(Date(System.currentTimeMillis()))
            }
            val lastCheckDate = SimpleDateFormat("yyyy/MM/dd").let {
                it.format(Date(AppPreferencesHelper.getSettingsPrefs().getLong("lastCheckHasReadBookFromAppStartForPushBookPopup", 0L)))
            }
            if (nowDate == lastCheckDate) {
                shouldContinue = false
            }
        } catch (_: Exception) {
        }
        if (!shouldContinue) {
            return
        }
        try {
            if (isReadBookCheckRunning) {
                return
            }
            // The flag guards against overlapping checks and is cleared in finally on every exit,
            // including early returns.
            isReadBookCheckRunning = true
            // The day is recorded before the delay, so a check that is later skipped still counts for
            // today.
            AppPreferencesHelper.getSettingsPrefs().putLong("lastCheckHasReadBookFromAppStartForPushBookPopup", System.currentTimeMillis())
            val s = userConfig.pushBookPopupConfig.unreadSeconds
            if (s > 0 && !hasEnteredReadBook) {
                // For example, unreadSeconds 30 waits 30000 ms; zero or less ends the check at once.
                delay(1000L * s)
            } else {
                return
            }
            // Re-checked because the popup may have been shown while waiting.
            if (hasEnteredReadBook) {
                return
            }
            val currentActivity = Global.getResumedActivity() as? FragmentActivity
            // The popup is considered only when the app is in the foreground, a live MainActivity
            // is resumed with the bookstore or bookshelf tab selected, and no popup is already on
            // screen.
            if (Global.isAppInBackground()) {
                // Do nothing
            } else if (AppUtil.isActivityAlive(currentActivity)) {
                if (currentActivity !is MainActivity) {
                } else if (currentActivity.isBookstoreTabSelected() || currentActivity.isBookshelfTabSelected()) {
                    if (PushBookPopupFragment.isShowing()) {
                        return
                    }
                    withContext(Dispatchers.Main) {
                        // Switched to the main thread because the popup is UI work on the
                        // activity.
                        showPushBookPopupIfNeeded(currentActivity)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            isReadBookCheckRunning = false
        }
    }

    /*************************************** 推书弹窗 end ***************************************/

    /*************************************** 金额动画 begin ***************************************/
    var lastAmountAnimationTime: Long = 0L

    /**
     * 间隔小于0不展示，等于0总是展示，否则按分钟间隔展示
     */
    fun canShowAmountAnimation(): Boolean {
        // The interval is in minutes. For example, 0.5 allows the animation once more than 30000
        // ms have passed since lastAmountAnimationTime.
        val amountAnimationTimeInterval = ServerConfigManager.serverConfig.amountAnimationTimeInterval
        if (amountAnimationTimeInterval < 0.0f) {
            return false
        }
        if (amountAnimationTimeInterval == 0.0f) {
            return true
        }
        return lastAmountAnimationTime + amountAnimationTimeInterval * 60 * 1000 < System.currentTimeMillis()
    }

    /*************************************** 金额动画 end ***************************************/

    private var cachedUserAgent: String = ""

    fun getUserAgent(): String {
        // A blank value, including the empty one stored after a failure, makes the next call try
        // again.
        if (cachedUserAgent.isBlank()) {
            try {
                // The user agent is read from a WebView created with the application context, and
                // the string is then cached.
                cachedUserAgent = WebView(CDApplication.appContext).settings.userAgentString
            } catch (e: Throwable) {
                cachedUserAgent = ""
            }
        }
        return cachedUserAgent
    }

}
