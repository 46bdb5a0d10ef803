/*
 * Backs the bookshelf screen: it loads the bookshelf page, the top area, bottom recommendations
 * and reading history, and it runs reward, exposure, ad and read-start actions. Work is launched
 * in coroutines that call the repositories and managers and then hand results to LiveData fields,
 * most of which are built lazily through the companion factories. The top area is one
 * LocalBookshelfTopArea object shared by four loaders: partial loaders change it on the main
 * dispatcher and set it again, while getTopArea replaces it. Bottom recommendations are kept both
 * in a temporary disk cache under one fixed key and in a field that the screen reads after a
 * refresh signal. Preference flags make the language tip and the watch-ad guide one-time hints.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.ads.LocalNativeAdLoadResult
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.CacheManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.BookshelfAdConfig
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookshelfBottomRecommendBook
import com.tormelin.ereader.model.BookshelfPage
import com.tormelin.ereader.model.LocalBookshelfTopArea
import com.tormelin.ereader.model.ReadHistoryData
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import android.util.Log
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.BookshelfTopRecommendPage
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

/**
 * Shows the success description as a toast; callers switch to Dispatchers.Main before calling it.
 */
private fun RequestResult.Success<*>.showSuccessDescription() = ToastUtil.show(CDApplication.context, description)

/**
 * Shows the exception message as a toast; callers call it only when that message is not blank.
 */
private fun RequestResult.Error.showErrorMessage() = ToastUtil.show(CDApplication.context, exception?.message)

class BookshelfViewModel : BaseViewModel() {

    // Set inside the launched coroutine, so each ViewModel instance runs the guide check at most
    // once once that coroutine has started.
    private var hasCheckedWatchAdTaskGuide: Boolean = false

    // Every LiveData and the repository come from these factories. createLiveData and
    // createTopAreaLiveData return MutableLiveData, and the other six return
    // MutableUnPeekLiveData. createRepository returns the BookshelfRepository singleton.
    companion object {
        fun <T> createLiveData() = MutableLiveData<T>()
        fun <T> createUnPeekLiveData() = MutableUnPeekLiveData<T>()
        fun <T> createChangeLanguageTipLiveData() = MutableUnPeekLiveData<T>()
        fun <T> createReadIntentionLiveData() = MutableUnPeekLiveData<T>()
        fun <T> createRecommendLiveData() = MutableUnPeekLiveData<T>()
        fun <T> createWatchAdTaskGuideLiveData() = MutableUnPeekLiveData<T>()
        fun <T> createReceiveRewardLiveData() = MutableUnPeekLiveData<T>()
        fun <T> createRechargeCostKeysLiveData() = MutableUnPeekLiveData<T>()
        fun createRepository() = BookshelfRepository.getInstance()
        fun <T> createTopAreaLiveData() = MutableLiveData<T>()
    }

    // Lazy holders create each LiveData on first access only.
    private val bookshelfPageLiveDataLazy = lazy { createLiveData<ViewResult<BookshelfPage>>() }
    // Must stay above the initializers that read repository. Properties initialize in declaration
    // order, and the repository getter reads this holder, so declaring it later would leave it
    // null when the bookshelf list and ad config fields are set.
    private val repositoryLazy = lazy { createRepository() }
    private val topAreaLiveDataLazy = lazy { createTopAreaLiveData<LocalBookshelfTopArea>() }

    // Shared from UserManager, so this ViewModel does not own or reset it.
    val userLiveData: LiveData<User> = UserManager.userObservable
    // The repository's own LiveData, so any list the repository publishes reaches observers
    // without passing through this ViewModel.
    private val bookshelfBookListLiveData: LiveData<ArrayList<BookshelfBook>> = repository.bookshelfListLiveData

    private val changeLanguageTipLiveDataLazy = lazy { createChangeLanguageTipLiveData<Boolean>() }

    /**
     * 记录已点击切换语言提示
     */
    fun toolbarChangeLanguageTipClick() {
        // The flag is stored before true is posted, so a later checkToolbarChangeLanguageTip reads
        // the same key and posts true again.
        launchOnIO {
            AppPreferencesHelper.getAppBizConfigs().putBoolean("bookshelfHasClickChangeLanguage", true)
            changeLanguageTipLiveData.postValue(true)
        }
    }

    // Replaced as a whole by setBottomRecommendList; bottomRecommendList hands out this same
    // instance.
    private var bottomRecommendBooks: ArrayList<BookshelfBottomRecommendBook> = arrayListOf()

    // Owned by the repository; adConfigLiveDataValue exposes this same object.
    private val adConfigLiveData: MutableUnPeekLiveData<BookshelfAdConfig> = repository.adConfigLiveData
    val adConfigLiveDataValue get() = adConfigLiveData

    val topAreaLiveData: MutableLiveData<LocalBookshelfTopArea>
        get() = topAreaLiveDataLazy.value

    val changeLanguageTipLiveData: MutableUnPeekLiveData<Boolean>
        get() = changeLanguageTipLiveDataLazy.value

    val bottomRecommendList: ArrayList<BookshelfBottomRecommendBook>
        get() = bottomRecommendBooks

    private val readIntentionLiveDataLazy = lazy { createReadIntentionLiveData<ReadIntentionData>() }

    val readIntentionLiveData: MutableUnPeekLiveData<ReadIntentionData> get() = readIntentionLiveDataLazy.value

    private val watchAdTaskGuideLiveDataLazy = lazy { createWatchAdTaskGuideLiveData<Boolean>() }

    /**
     * 触发一次看广得奖励引导
     */
    val watchAdTaskGuideLiveData: MutableUnPeekLiveData<Boolean> get() = watchAdTaskGuideLiveDataLazy.value

    private val receiveRewardLiveDataLazy = lazy { createReceiveRewardLiveData<ReceiveTaskPointRewardResult>() }
    val receiveRewardLiveData: MutableUnPeekLiveData<ReceiveTaskPointRewardResult> get() = receiveRewardLiveDataLazy.value

    private val rechargeCostKeysLiveDataLazy = lazy { createRechargeCostKeysLiveData<ArrayList<String>>() }

    val rechargeCostKeysLiveData get() = rechargeCostKeysLiveDataLazy.value

    private val repository get() = repositoryLazy.value

    private val bottomRecommendVisibleLiveDataLazy = lazy { createRecommendLiveData<Boolean>() }
    val bottomRecommendVisibleLiveData get() = bottomRecommendVisibleLiveDataLazy.value

    private val bottomRecommendRefreshLiveDataLazy = lazy { createUnPeekLiveData<Unit>() }
    val bottomRecommendRefreshLiveData get() = bottomRecommendRefreshLiveDataLazy.value

    // Called from getBottomRecommendData before bottomRecommendRefreshLiveData is posted, so
    // observers find the new list when the signal arrives.
    fun setBottomRecommendList(list: ArrayList<BookshelfBottomRecommendBook>) {
        bottomRecommendBooks = list
    }

    /**
     * 开始阅读
     */
    fun startRead(bookId: String, bookName: String, chapterIndex: Int) {
        launchOnIO {
            startReadTask(bookId, chapterIndex, bookName)
        }
    }

    /**
     * 设置书架角标
     */
    fun setBookshelfCornerMark(bookId: String) {
        // A blank id returns before any coroutine is launched.
        if (bookId.isBlank()) {
            return
        }
        launchOnIO {
            repository.setCornerMark(bookId)
        }
    }

    // Only toggles visibility and the cache. An error result posts nothing and leaves the cached
    // list as it was.
    fun requestBottomRecommendPage() {
        launchOnIO {
            val result = repository.getBottomRecommendPage()
            if (result is RequestResult.Success) {
                val list = result.value?.bookList
                if (list.isNullOrEmpty()) {
                    bottomRecommendVisibleLiveData.postValue(false)
                    CacheManager.clearTmpDiskCache(getBottomRecommendCacheKey())
                } else {
                    // saved before it is shown: the observer reads the list from this cache
                    CacheManager.saveToTmpDiskCache(getBottomRecommendCacheKey(), list)
                    bottomRecommendVisibleLiveData.postValue(true)
                }
            }
        }
    }

    /**
     * 领取看广告任务奖励
     */
    fun receiveWatchAdTaskBonus(taskId: Int) {
        launchOnIO {
            receiveWatchAdTaskBonusTask(taskId)
        }
    }

    /**
     * 获取看广告任务页
     */
    fun getWatchAdTaskPage() {
        launchOnIO {
            // Updates on Dispatchers.Main because it reads the current area and then writes it. An
            // existing area is changed in place and set again to notify observers. Example: an
            // area holding recommend page R gets watch-ad page W and is set again as the same
            // object holding both.
            val result = repository.getWatchAdTaskPage()
            if (result is RequestResult.Success) {
                val watchAdTaskPage = result.value
                if (watchAdTaskPage != null) {
                    withContext(Dispatchers.Main) {
                        val area = topAreaLiveData.value
                        if (area == null) {
                            topAreaLiveData.value = LocalBookshelfTopArea(watchAdTaskPage = watchAdTaskPage)
                        } else {
                            area.watchAdTaskPage = watchAdTaskPage
                            topAreaLiveData.value = area
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取顶部推荐页
     */
    fun getTopRecommendPage() {
        launchOnIO {
            // Same merge as getWatchAdTaskPage, but for the recommend page; a failure or null
            // value leaves the area untouched.
            val result = repository.getTopRecommendPage()
            if (result is RequestResult.Success) {
                val topRecommendPage = result.value
                if (topRecommendPage != null) {
                    withContext(Dispatchers.Main) {
                        val area = topAreaLiveData.value
                        if (area == null) {
                            topAreaLiveData.value = LocalBookshelfTopArea(recommendPage = topRecommendPage)
                        } else {
                            area.recommendPage = topRecommendPage
                            topAreaLiveData.value = area
                        }
                    }
                }
            }
        }
    }

    // Starts both requests at once and waits for both. It then builds a fresh area, so the result
    // replaces any earlier one instead of merging with it. A part that failed or returned null
    // keeps LocalBookshelfTopArea's default value.
    fun getTopArea() {
        launchOnIO {
            val deferredTopRecommend = async { topRecommendJob() }
            val deferredWatchAdTask = async { watchAdTaskJob() }
            val topRecommendResult = deferredTopRecommend.await()
            val watchAdTaskResult = deferredWatchAdTask.await()

            val localBookshelfTopArea = LocalBookshelfTopArea()

            if (topRecommendResult is RequestResult.Success) {
                val topRecommendPage = topRecommendResult.value
                if (topRecommendPage != null) {
                    localBookshelfTopArea.recommendPage = topRecommendPage
                }
            }

            if (watchAdTaskResult is RequestResult.Success) {
                val watchAdTaskPage = watchAdTaskResult.value
                if (watchAdTaskPage != null) {
                    localBookshelfTopArea.watchAdTaskPage = watchAdTaskPage
                }
            }

            topAreaLiveData.postValue(localBookshelfTopArea)
        }
    }

    // Reads the cache first. Example: the cache holds 6 books, so they become the list and a
    // refresh is posted without a request. When the cache is empty and the server returns no
    // books, the cache is cleared, no refresh is posted, and the field keeps its previous list.
    fun getBottomRecommendData() {
        launchOnIO {
            val cacheKey = getBottomRecommendCacheKey()
            val list = CacheManager.getFromTmpDiskCache<ArrayList<BookshelfBottomRecommendBook>>(cacheKey)

            if (list.isNullOrEmpty()) {
                val result = repository.getBottomRecommendPage()
                if (result is RequestResult.Success) {
                    val pageList = result.value?.bookList
                    if (pageList.isNullOrEmpty()) {
                        CacheManager.clearTmpDiskCache(cacheKey)
                    } else {
                        CacheManager.saveToTmpDiskCache(cacheKey, pageList)
                        setBottomRecommendList(pageList)
                        bottomRecommendRefreshLiveData.postValue(Unit)
                    }
                }
            } else {
                setBottomRecommendList(list)
                bottomRecommendRefreshLiveData.postValue(Unit)
            }
        }
    }

    // The same key is used by requestBottomRecommendPage and getBottomRecommendData, so each one
    // reads what the other wrote.
    private fun getBottomRecommendCacheKey() = "bookshelfBottomRecommend"

    fun getBookshelfBookList() = bookshelfBookListLiveData

    val bookshelfPageLiveData: MutableLiveData<ViewResult<BookshelfPage>> get() = bookshelfPageLiveDataLazy.value

    /**
     * 加载书籍
     */
    fun getBookshelfList() {
        launchOnIO {
            // Loading is posted first. The cache is loaded before the network request. A result
            // that is neither Success nor Error leaves Loading as the last value.
            bookshelfPageLiveData.postValue(ViewResult.Loading())
            repository.loadBookshelfFromCache()
            val result = repository.getBookshelfPage()
            if (result is RequestResult.Success) {
                bookshelfPageLiveData.postValue(ViewResult.Success(result.value))
            } else if (result is RequestResult.Error) {
                bookshelfPageLiveData.postValue(ViewResult.Error(result.exception))
            }
        }
    }

    /** The first page of the user's reading history, as the server keeps it. */
    val readHistoryLiveData by lazy { MutableLiveData<ArrayList<ReadHistoryData>>() }

    fun getReadHistory() {
        launchOnIO {
            // Only page 1 is requested. A success with a null value posts an empty list so
            // observers clear, and an error posts nothing.
            val result = UserRepository.getInstance().getReadHistory(1)
            if (result is RequestResult.Success) readHistoryLiveData.postValue(result.value?.itemList ?: arrayListOf())
        }
    }

    fun removeReadHistory(bookId: String) {
        launchOnIO {
            // After a successful removal, page 1 is fetched again so readHistoryLiveData reflects
            // the change.
            if (UserRepository.getInstance().removeReadHistory(0, bookId) is RequestResult.Success) getReadHistory()
        }
    }

    /**
     * 曝光充值金币道具列表
     */
    fun exposeRechargeCoinItemList(costKeys: ArrayList<String>) {
        // An empty list returns before any request, so nothing is reported or posted.
        if (costKeys.isEmpty()) {
            return
        }
        launchOnIO {
            exposeRechargeCoinItemListTask(costKeys)
        }
    }

    /**
     * 删除书籍
     */
    fun deleteBook(bookshelfBook: BookshelfBook) {
        launchOnIO {
            val bookId = bookshelfBook.bookId
            // The local read record is removed only after the server delete succeeds; a failed
            // delete leaves it in place.
            val result = repository.deleteBook(bookId)
            if (result is RequestResult.Success) {
                // 清除阅读记录
                val readRecordEntity = ReadBookDataManager.getReadRecordFromDB(bookId)
                if (readRecordEntity != null) {
                    ReadBookDataManager.removeReadRecordFromDB(readRecordEntity)
                }
            }
        }
    }

    /**
     * 清除列表原生广告
     */
    fun clearNativeAd(nativeAdLoadResultList: List<LocalNativeAdLoadResult>) {
        // Launched in CoroutineUtil's scope instead of through launchOnIO.
        CoroutineUtil.ioCoroutineScope().launch {
            clearNativeAdTask(nativeAdLoadResultList)
        }
    }

    fun checkWatchAdTaskGuide() {
        if (hasCheckedWatchAdTaskGuide) {
            return
        }

        launchOnIO {
            hasCheckedWatchAdTaskGuide = true
            // Shown only while the stored flag is false. The flag is written right after posting,
            // so later checks in any ViewModel instance skip the guide.
            if (!AppPreferencesHelper.getAppBizConfigs().getBoolean("bookshelfHasShownWatchAdTaskGuide", false)) {
                watchAdTaskGuideLiveData.postValue(true)
                AppPreferencesHelper.getAppBizConfigs().putBoolean("bookshelfHasShownWatchAdTaskGuide", true)
            }
        }
    }

    /**
     * 请求顶部推荐页4次，每次请求后间隔2000毫秒
     */
    fun checkTopRecommendPage() {
        launchOnIO {
            try {
                // Four attempts, each followed by a 2000 ms delay including the last, so the loop
                // spans about 8 seconds. Every successful result is merged into the area as in
                // getTopRecommendPage.
                repeat(4) {
                    val topRecommendPageResult = repository.getTopRecommendPage()
                    if (topRecommendPageResult is RequestResult.Success) {
                        val topRecommendPage = topRecommendPageResult.value
                        if (topRecommendPage != null) {
                            withContext(Dispatchers.Main) {
                                val area = topAreaLiveData.value
                                if (area == null) {
                                    topAreaLiveData.value = LocalBookshelfTopArea(recommendPage = topRecommendPage)
                                } else {
                                    area.recommendPage = topRecommendPage
                                    topAreaLiveData.value = area
                                }
                            }
                        }
                    }
                    delay(2000L)
                }
            } catch (ignore: Exception) {
            }
        }
    }

    fun checkToolbarChangeLanguageTip() {
        launchOnIO {
            // Posts the stored click flag as it is, so false means the tip has not been clicked
            // yet.
            val isShowedChangeLanguageTip = AppPreferencesHelper.getAppBizConfigs().getBoolean("bookshelfHasClickChangeLanguage", false)
            changeLanguageTipLiveData.postValue(isShowedChangeLanguageTip)
        }
    }

    fun checkBookshelfPreloadRewardedAd() {
        // Uses launch rather than launchOnIO.
        launch {
            checkBookshelfPreloadRewardedAdTask()
        }
    }

    private suspend fun startReadTask(
        bookId: String,
        chapterIndex: Int,
        bookName : String,
    ) {
        // -1 acts as "no record". With it, a missing record never matches a requested chapter, and
        // reading starts at page 0.
        var cacheChapterIndex = -1
        var cacheChapterPageIndex = 0

        val entity = ReadBookDataManager.getReadRecordFromDB(bookId)
        if (entity != null) {
            cacheChapterIndex = entity.chapterIndex
            cacheChapterPageIndex = entity.chapterPageIndex
        }
        // The saved page is kept only when the requested chapter matches the saved one. Example:
        // with a record at chapter 5, page 12, a request for chapter 5 gives (5, 12), and a
        // request for chapter 6 gives (6, 0).
        val readIntentionData: ReadIntentionData = if (cacheChapterIndex != chapterIndex) {
            ReadIntentionData(bookId, bookName, chapterIndex, 0)
        } else {
            ReadIntentionData(bookId, bookName, cacheChapterIndex, cacheChapterPageIndex)
        }
        readIntentionLiveData.postValue(readIntentionData)
    }

    private suspend fun receiveWatchAdTaskBonusTask(taskId: Int) {
        // On success, the toast and the reward post are independent: either can happen without the
        // other. On error, a toast appears only when the message is not blank. Nothing is posted
        // on error.
        when (val result = ActivitiesManager.receiveTaskPointReward(taskId)) {
            is RequestResult.Success -> {
                // 显示领取成功的 description 描述
                if (!result.description.isNullOrBlank()) {
                    withContext(Dispatchers.Main) {
                        result.showSuccessDescription()
                    }
                }
                // 发布领取到的奖励内容
                if (result.value != null) {
                    receiveRewardLiveData.postValue(result.value)
                }
            }
            is RequestResult.Error -> {
                if (!result.exception?.message.isNullOrBlank()) {
                    withContext(Dispatchers.Main) {
                        result.showErrorMessage()
                    }
                }
            }
        }
    }

    // These wrappers keep each result's type, so getTopArea's async blocks return typed
    // RequestResults.
    private suspend fun topRecommendJob(): RequestResult<BookshelfTopRecommendPage> = repository.getTopRecommendPage()

    private suspend fun watchAdTaskJob(): RequestResult<BookshelfWatchAdTaskPage> = repository.getWatchAdTaskPage()

    //曝光充值商品列表
    private suspend fun exposeRechargeCoinItemListTask(costKeys: ArrayList<String>) {
        // Keys are sent comma-joined, so ["a", "b"] becomes "a,b". The same list is posted only
        // when the report succeeds.
        val rechargeCoinItemListResponse =
            PayBizManager.reportRechargeExposure(costKeys.joinToString(","))
        if (rechargeCoinItemListResponse is RequestResult.Success) {
            rechargeCostKeysLiveData.postValue(costKeys)
        }
    }

    private fun clearNativeAdTask(nativeAdLoadResultList: List<LocalNativeAdLoadResult>) {
        var cleared = false
        // Each entry's ad and its loader are passed together to AdManager.destroyNativeAd.
        nativeAdLoadResultList.forEach {
            AdManager.destroyNativeAd(it.ad, it.adLoader)
            cleared = true
        }
        // A GC is asked for only when at least one ad was destroyed.
        if (cleared) {
            AppBizDataManager.tryTriggerGC(5000L)
        }
    }

    /**
     * 检测激励广告是否预加载成功
     */
    private suspend fun checkBookshelfPreloadRewardedAdTask() {
        //广告SDK初始化不是成功状态的，不做任务处理
        val initSuccess = AdManager.checkAndWaitInitSuccess("bookshelfRewardedAd")
        // When initialization does not succeed, only an error is logged and no preload is started.
        if (!initSuccess) {
            Log.e("JC-Ad", "广告SDK未在30s内初始化完，此时忽略书架的激励视频广告的预加载")
        } else {
            //等待激励广告预加载结束，最多检查3次，每次间隔3秒
            try {
                // The loop stops early once AdManager.hasPreloadPlaceAds returns true; otherwise
                // it ends after the third wait.
                for (i in 0 until 3) {
                    if (AdManager.hasPreloadPlaceAds()) {
                        break
                    }
                    delay(1000.toLong().times(3))
                }

            } catch (e: Exception) {
                // An exception during the wait is printed, and execution still goes on to the
                // preload call.
                e.printStackTrace()
            }
            // Called whether or not the loop found preloaded ads.
            AdManager.preloadAdsForPlace(CDApplication.context, 2)
        }
    }

}
