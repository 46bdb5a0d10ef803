/*
 * Serves the reading page: each public call starts a launchOnIO coroutine and posts its outcome to
 * a LiveData that the page observes. loadBook builds the book from one page of the chapter list.
 * The purchase, recharge, ad-reward and exposure paths then work on BookChapterManager's per-book
 * state, recording purchased chapters and clearing the chapter preview cache so that a later
 * reload does not show a stale preview. Chapter reloads are requests posted to
 * refreshChapterLiveData. The polling paths ask up to four times, two seconds apart, and post a
 * failure when no attempt succeeds.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.BulkBuyConfirmPage
import com.tormelin.ereader.model.EndBookRecommendPage
import com.tormelin.ereader.model.LocalChapterEndPushPage
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.model.LocalReadPageChapterEndRechargeExposure
import com.tormelin.ereader.model.LocalReadPageWatchH5AdData
import com.tormelin.ereader.model.LocalReadPageWatchH5AdQueryFireflyTaskResult
import com.tormelin.ereader.model.LocalRechargeOrderStatusResult
import com.tormelin.ereader.model.QueryFireflyTaskStatusResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.model.ReceiveTaskPointRewardExtraAd
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.model.RechargeOrderStatusResult
import com.tormelin.ereader.model.ReturnReadRechargeRecommendPage
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The reader's data: the book with the chapter list page holding the chapter to open, the read
 * record, and the unlock, recharge and task results that the reading page shows.
 */
class ReadBookViewModel : BaseViewModel() {
    /**
     * Public, so callers can reach the repository directly; it is created on first use.
     */
    val bookRepository by lazy { BookRepository() }

    /**
     * Also read by checkRechargeAndAutoBuyChapter, which drops a chapter's preview page after a
     * purchase.
     */
    private val bookInfo = MutableLiveData<ViewResult<ReadPageBookInfo>>()
    /**
     * The outcome of buying one chapter: Success with the server's description, or Error.
     */
    private val result = MutableLiveData<ViewResult<String>>()
    /**
     * Posted by checkAdChapterExpired once for each chapter that has newly expired.
     */
    private val expiredChapter = MutableLiveData<LocalPurchasedChapterInfo>()
    /**
     * Only exposures that the server accepted are posted here.
     */
    private val recharge = MutableLiveData<LocalReadPageChapterEndRechargeExposure>()
    /**
     * The cost keys of an accepted coin-item exposure, posted after the preview cache is cleared.
     */
    private val exposedCostKeys = MutableLiveData<ArrayList<String>>()

    /** Index of a chapter to load again, after an unlock or a recharge. */
    val refreshChapterLiveData = MutableLiveData<Int>()
    /**
     * May receive null when the request succeeds without a task.
     */
    val readingPushLiveData = MutableLiveData<ReadingPushTask?>()
    val bulkBuyResult = MutableLiveData<ViewResult<BulkBuyConfirmPage>>()
    /**
     * Success only when a query reports isSuccess; every other outcome ends as Error(null).
     */
    val rechargeBuyNowResultLiveData = MutableLiveData<ViewResult<RechargeOrderStatusResult>>()
    /**
     * Whatever the order status query returns, posted unchanged.
     */
    val rechargeOrderStatusLiveData = MutableLiveData<LocalRechargeOrderStatusResult>()
    val returnRechargeRecommendLiveData = MutableLiveData<ReturnReadRechargeRecommendPage?>()
    /**
     * True once a query reports a reward, false after four attempts without one; the request's
     * data comes back with it.
     */
    val fireflyStatus = MutableLiveData<LocalReadPageWatchH5AdQueryFireflyTaskResult>()
    /**
     * The extra ad that a point reward carries, when it has one.
     */
    val extraAdLiveData = MutableLiveData<ReceiveTaskPointRewardExtraAd>()
    /**
     * Posted after an H5 ad reward has been applied to the local purchased chapters.
     */
    val refreshResult = MutableLiveData<ViewResult<String>>()
    /**
     * Posted only when the request succeeds with a page.
     */
    val endBookRecommendLiveData = MutableLiveData<EndBookRecommendPage>()
    val chapterEndPushPageLiveData = MutableLiveData<LocalChapterEndPushPage>()

    fun bookInfoLiveData() = bookInfo

    fun resultLiveData() = result

    fun expiredChapterLiveData() = expiredChapter

    fun rechargeLiveData() = recharge

    fun exposedCostKeysLiveData() = exposedCostKeys

    /**
     * Loads the chapter list page that holds the chapter to open (the callers resume at the read
     * record themselves).
     */
    fun loadBook(intention: ReadIntentionData) {
        // Set with value, so loadBook must be called on the main thread; every later outcome is
        // posted.
        bookInfo.value = ViewResult.Loading()
        launchOnIO {
            val chapterIndex = intention.chapterIndex
            val pageIndex = intention.chapterPageIndex
            // Pages hold 50 chapters and are numbered from 1: chapter index 120 asks for page 120
            // / 50 + 1 = 3, which holds chapters 100 to 149.
            val pageSize = 50
            val page = when (val list = bookRepository.fetchChapterListPageFromNetwork(intention.bookId, chapterIndex / pageSize + 1, pageSize)) {
                is RequestResult.Success -> list.value
                is RequestResult.Error -> {
                    bookInfo.postValue(ViewResult.Error(list.exception))
                    return@launchOnIO
                }
            }
            // A success with no page is treated as an error without an exception.
            if (page == null) {
                bookInfo.postValue(ViewResult.Error(null))
                return@launchOnIO
            }
            val book = ReadPageBookInfo.generate(
                id = intention.bookId,
                name = intention.bookName,
                normalBaseUrl = page.normalBaseUrl,
                vipBaseUrl = page.vipBaseUrl,
                chapterCount = page.pagination.recordNum,
                isFull = page.isFull,
                fullPrice = page.fullPrice,
                footerAdList = page.footerAdList,
                showAdEveryPaidChapterNum = page.showAdEveryPaidChapterNum,
                paidChapterEndAdList = page.paidChapterEndAdList,
                showAdEveryFreeChapterNum = page.showAdEveryFreeChapterNum,
                freeChapterEndAdList = page.freeChapterEndAdList,
                chapterEndRemoveAdInfo = page.chapterEndRemoveAdInfo,
                pageInsertAdConfig = page.pageInsertAdConfig,
                menuRemoveAdInfo = page.menuRemoveAdInfo,
                popupTaskEntryInfo = page.watchAdTaskActivityInfo,
                watchAdTaskCoolingRule = page.watchAdTaskCoolingRule,
                watermarkList = page.watermarkList
            )
            // The first index on the page is (120 / 50) * 50 = 100, so the page's chapters get
            // 100, 101 and onward, in list order.
            var index = (chapterIndex / pageSize) * pageSize
            book.addChapters(ArrayList(page.chapterList.map { ReadPageChapterInfo(intention.bookId, index++, it) }))
            // Clamped into the book's chapters: with a chapterCount of 320, an index of 500
            // becomes 319, and a chapterCount of 0 gives 0.
            book.currentChapterIndex = chapterIndex.coerceIn(0, maxOf(0, book.chapterCount - 1))
            book.currentChapterPageIndex = pageIndex
            // The opening chapter is kept, because loadChapterEndPushPage sends it with each
            // request.
            book.initChapterIndex = book.currentChapterIndex
            bookInfo.postValue(ViewResult.Success(book))
        }
    }

    /** The last chapter was read on: the end-of-book recommendations. */
    fun loadEndBookRecommend(bookId: String) {
        // Only a success with a value is posted; failures are silent.
        launchOnIO {
            (bookRepository.getEndBookRecommend(bookId) as? RequestResult.Success)?.value?.let { endBookRecommendLiveData.postValue(it) }
        }
    }

    /** The chapter end's recommendation and recharge card of [chapterIndex] (each answer is set, none dropped as posts would be). */
    fun loadChapterEndPushPage(book: ReadPageBookInfo, chapterIndex: Int) {
        // Returns without a request when the chapter at that index is not among the loaded
        // chapters.
        val chapterId = book.getChapterByChapterIndex(chapterIndex)?.chapter?.id ?: return
        launchOnIO {
            // Failures and empty answers post nothing.
            val page = (bookRepository.getChapterEndPushPage(book.id, chapterId, book.initChapterIndex, chapterIndex) as? RequestResult.Success)?.value
                ?: return@launchOnIO
            withContext(Dispatchers.Main) { chapterEndPushPageLiveData.value = LocalChapterEndPushPage(page, book.id, chapterId, chapterIndex) }
        }
    }

    fun saveReadRecord(book: ReadPageBookInfo, chapterIndex: Int, pageIndex: Int) {
        // No record is saved for a chapter that is not among the loaded chapters.
        val chapter = book.getChapterByChapterIndex(chapterIndex)?.chapter ?: return
        ReadBookDataManager.updateReadRecord(book.id, book.name, chapterIndex, pageIndex, chapter.id, chapter.name)
    }

    internal fun reloadChapter(bookId: String, chapterIndex: Int, showLoading: Boolean) {
        // The page observes this and loads the chapter at the index again; postValue lets IO
        // coroutines call it.
        refreshChapterLiveData.postValue(chapterIndex)
    }

    private fun refreshChapter(bookId: String, chapterIndex: Int, showLoading: Boolean) {
        reloadChapter(bookId, chapterIndex, showLoading)
    }

    private fun showReturnRechargeRecommend(page: ReturnReadRechargeRecommendPage?) {
        // Null is posted as well, so the observer hears of a failure.
        returnRechargeRecommendLiveData.postValue(page)
    }

    /**
     * Buys one chapter: 10000 unlocks and downloads it; 10011 (too few coins) and 10015 (newbie)
     * keep it locked with the preview the server sends.
     */
    private suspend fun purchaseChapter(bookId: String, chapterId: String, useCoupon: Boolean, showCouponTip: Boolean = false) {
        when (val buy = bookRepository.buyOneChapter(bookId, chapterId, unlockChapterTryToUseCoupon = useCoupon)) {
            is RequestResult.Success -> {
                val preview = buy.value
                if (buy.statusCode == 10000) {
                    // The chapter is recorded as purchased and the book's preview cache is cleared
                    // before the file is downloaded.
                    BookChapterManager.addPurchasedChapter(bookId, LocalPurchasedChapterInfo(chapterId, 0, true))
                    BookChapterManager.clearChapterPreviewCache(bookId)
                    if (preview != null) {
                        // The download's result is not checked; Success is posted whatever it was.
                        bookRepository.downloadChapterFile(preview.downloadUrl, bookId, chapterId)
                    }
                    if (showCouponTip) {
                        // The coupon toast is shown only on this 10000 path.
                        showUnlockChapterCouponToast()
                    }
                    result.postValue(ViewResult.Success(buy.description))
                } else {
                    if (preview != null) {
                        // The preview is marked as a newbie one only for 10015, then cached for
                        // the locked page.
                        preview.isNewbieStatus = buy.statusCode == 10015
                        BookChapterManager.cacheChapterPreview(bookId, chapterId, preview)
                    }
                    // Every code other than 10000 posts the same Error(null); only the cached
                    // preview tells them apart.
                    result.postValue(ViewResult.Error(null))
                }
            }

            is RequestResult.Error -> result.postValue(ViewResult.Error(buy.exception))
        }
    }

    /**
     * useCoupon picks the coupon path, which also shows the coupon toast when the purchase
     * succeeds.
     */
    fun buyOneChapter(bookId: String, isAutoBuyNextChapterSelected: Boolean, chapterId: String, useCoupon: Boolean) {
        launchOnIO {
            if (useCoupon) {
                buyOneChapterCoupon(bookId, isAutoBuyNextChapterSelected, chapterId)
            } else {
                buyOneChapterNormal(bookId, isAutoBuyNextChapterSelected, chapterId)
            }
        }
    }

    fun refreshAfterRecharge(bookId: String, currentChapterIndex: Int, chapterId: String) {
        launchOnIO {
            // Expiry is checked first; checkAdAfterRecharge then clears the preview cache and asks
            // for the reload.
            checkAdChapterExpired(bookId, chapterId)
            checkAdAfterRecharge(bookId, currentChapterIndex)
        }
    }

    fun checkRechargeAndAutoBuy(bookId: String, autoBuyNextChapterSelected: Boolean, chapterId: String) {
        launchOnIO { checkRechargeAndAutoBuyChapter(bookId, autoBuyNextChapterSelected, chapterId) }
    }

    fun exposeChapterEndRecharge(exposure: LocalReadPageChapterEndRechargeExposure) {
        launchOnIO { exposeChapterEndRechargeItem(exposure) }
    }

    fun exposeActivityZone(exposureDataList: ArrayList<String>) {
        launchOnIO { exposeReadPagePayHintActivityZone(exposureDataList) }
    }

    fun exposeRechargeCoinItems(costKeys: ArrayList<String>, bookId: String) {
        launchOnIO { exposeReadPagePayHintRechargeCoinItemList(costKeys, bookId) }
    }

    fun startReadAfterRechargeVips(
        needRequest200185: Boolean, payCustomData: String?, needUnlockCurrentChapter: Boolean, bookId: String,
        autoBuyNextChapterSelected: Boolean, chapterId: String, currentChapterIndex: Int
    ) {
        launchOnIO {
            fullStartReadAfterRechargeVips(needRequest200185, payCustomData, needUnlockCurrentChapter, bookId,
                autoBuyNextChapterSelected, chapterId, currentChapterIndex)
        }
    }

    fun loadReadingPushTask(bookId: String, currentChapterIndex: Int) {
        launchOnIO { getReadingPushTask(bookId, currentChapterIndex) }
    }

    fun queryRechargeBuyNowResult(orderId: String, bookId: String) {
        launchOnIO { getRechargeBuyNowRechargeResult(orderId, bookId) }
    }

    fun queryRechargeOrderStatus(customData: String, rechargeTarget: Int, rechargeExtParam: String, isRetry: Boolean) {
        launchOnIO { getRechargeOrderStatus(customData, rechargeTarget, rechargeExtParam, isRetry) }
    }

    fun loadReturnRechargeRecommend(bookId: String) {
        launchOnIO { getReturnRechargeRecommend(bookId) }
    }

    fun queryFirefly(data: LocalReadPageWatchH5AdData) {
        launchOnIO { queryFireflyTaskStatus(data) }
    }

    fun receiveTaskPoint(taskId: Int) {
        launchOnIO { receiveReportReadingTimeGetPointReward(taskId) }
    }

    fun afterWatchH5AdComplete(bookId: String, rewardChapterIds: String?) {
        launchOnIO { refreshAfterWatchH5AdComplete(bookId, rewardChapterIds) }
    }

    fun loadBulkBuyConfirmInfo(bookId: String, chapterId: String, chapterCount: String) {
        launchOnIO { requestBulkBuyConfirmInfo(bookId, chapterId, chapterCount) }
    }

    internal suspend fun buyOneChapterCoupon(
        bookId: String,
        isAutoBuyNextChapterSelected: Boolean,
        chapterId: String
    ) {
        // The auto-buy choice is handed to setManualBuy before the purchase, here and in
        // buyOneChapterNormal.
        BookChapterManager.setManualBuy(bookId, isAutoBuyNextChapterSelected)
        purchaseChapter(bookId, chapterId, useCoupon = true, showCouponTip = true)
    }

    internal suspend fun buyOneChapterNormal(
        bookId: String,
        isAutoBuyNextChapterSelected: Boolean,
        chapterId: String
    ) {
        BookChapterManager.setManualBuy(bookId, isAutoBuyNextChapterSelected)
        purchaseChapter(bookId, chapterId, useCoupon = false)
    }

    internal suspend fun checkAdAfterRecharge(
        bookId: String,
        currentChapterIndex: Int
    ) {
        // Cleared before the reload, so the reloaded chapter does not come from a cached preview.
        BookChapterManager.clearChapterPreviewCache(bookId)
        reloadChapter(bookId, currentChapterIndex, false)
    }

    internal suspend fun checkAdChapterExpired(
        bookId: String,
        chapterId: String
    ) {
        // Nothing is done for a chapter that has no local purchase record.
        val purchasedChapter =
            BookChapterManager.findPurchasedChapter(bookId, chapterId) ?: return
        // All three conditions must hold: the chapter can expire, is no longer valid, and is not
        // yet marked. Marking it first keeps the same chapter from being posted twice.
        if (purchasedChapter.isCanBeExpiredChapter() &&
            !purchasedChapter.valid &&
            !BookChapterManager.isChapterExpired(bookId, chapterId)
        ) {
            BookChapterManager.markChapterExpired(bookId, chapterId)
            // 将失效章节通知给界面
            expiredChapterLiveData().postValue(purchasedChapter)
        }
    }

    internal suspend fun checkRechargeAndAutoBuyChapter(
        bookId: String,
        autoBuyNextChapterSelected: Boolean,
        chapterId: String
    ) {
        try {
            // Each of the four attempts asks buyOneChapter without a coupon. A 10000 answer
            // records the purchase, clears the caches, downloads the chapter and posts the
            // outcome. A 10011 answer, any other code and an error all wait 2 seconds and try
            // again, so the last attempt starts about 6 seconds after the first. An exception ends
            // the loop with nothing posted.
            BookChapterManager.setManualBuy(bookId, autoBuyNextChapterSelected)
            // 最多查询4次，每次间隔2秒
            for (index in 0 until 4) {
                val result = bookRepository.buyOneChapter(bookId, chapterId, false, false)
                when (result) {
                    is RequestResult.Success -> {
                        when (result.statusCode) {
                            10000 -> {
                                // code=10000 已购买
                                BookChapterManager.addPurchasedChapter(
                                    bookId,
                                    LocalPurchasedChapterInfo(
                                        chapterId,
                                        0,
                                        true,
                                    )
                                )
                                UserRepository.getInstance().autoLogin()
                                // Both the book's preview cache and the loaded book's preview page
                                // for this chapter are dropped, so neither is shown again.
                                BookChapterManager.clearChapterPreviewCache(bookId)
                                // 清除该章节的预览页缓存
                                (bookInfoLiveData().value as? ViewResult.Success)?.data?.getChapterByChapterId(chapterId)
                                    ?.previewPage = null

                                val previewFile = result.value
                                // A 10000 answer without a preview file posts nothing and lets the
                                // loop try again.
                                previewFile?.let {
                                    // 开始获取章节内容
                                    when (val downloadResult = bookRepository.downloadChapterFile(
                                        previewFile.downloadUrl,
                                        bookId,
                                        chapterId,
                                    )) {
                                        is RequestResult.Success -> {
                                            resultLiveData().postValue(ViewResult.Success(result.description))
                                            return
                                        }

                                        is RequestResult.Error -> {
                                            // A failed download is reported as the result,
                                            // although the purchase is already recorded.
                                            resultLiveData().postValue(ViewResult.Error(downloadResult.exception))
                                            return
                                        }
                                    }
                                }
                            }

                            10011 -> {
                                // 不处理，稍后重试
                            }

                            else -> {
                            }
                        }
                    }

                    is RequestResult.Error -> {
                    }
                }

                // There is no wait after the fourth attempt.
                if (index != 3) {
                    delay(2000)
                }
            }
            // Reached only when no attempt returned early.
            resultLiveData().postValue(ViewResult.Error(null))
        } catch (e: Exception) {
        }
    }

    internal suspend fun exposeChapterEndRechargeItem(
        localReadPageChapterEndRechargeExposure: LocalReadPageChapterEndRechargeExposure
    ) {
        val result = PayBizManager.reportRechargeExposure(localReadPageChapterEndRechargeExposure.costKey)
        when (result) {
            is RequestResult.Success -> {
                rechargeLiveData().postValue(localReadPageChapterEndRechargeExposure)
            }

            is RequestResult.Error -> {
            }
        }
    }

    internal suspend fun exposeReadPagePayHintActivityZone(
        exposureDataList: ArrayList<String>
    ) {
        // A copy of the list is sent, so later changes by the caller do not reach the request.
        AppCommonRepository.reportExposure(
            1,
            ArrayList(exposureDataList)
        )
    }

    internal suspend fun exposeReadPagePayHintRechargeCoinItemList(
        costKeys: ArrayList<String>,
        bookId: String
    ) {
        val result =
            PayBizManager.reportRechargeExposure(costKeys.joinToString(separator = ","))
        when (result){
            is RequestResult.Success->{
                // On success the preview cache is cleared before the keys are posted back.
                BookChapterManager.clearChapterPreviewCache(bookId)
                exposedCostKeysLiveData().postValue(costKeys)
            }
            is RequestResult.Error->{

            }
        }
    }

    /**
     * 充值会员后：按需查询订单状态；需要解锁当前章节时设置自动购买，获取章节预览并下载章节文件；最后刷新当前章节
     *
     */
    private suspend fun fullStartReadAfterRechargeVips(
        needRequest200185: Boolean,
        payCustomData: String?,
        needUnlockCurrentChapter: Boolean,
        bookId: String,
        autoBuyNextChapterSelected: Boolean,
        chapterId: String,
        currentChapterIndex: Int
    ) {
        // The order status is queried only when it is asked for and the custom data has text; its
        // result is not used here.
        if (needRequest200185 && payCustomData.isNullOrBlank().not()) {
            PayBizManager.queryRechargeOrderStatus(payCustomData!!, -1, "", true)
        }
        if (needUnlockCurrentChapter) {
            try {
                BookChapterManager.setManualBuy(bookId, autoBuyNextChapterSelected)
                val chapterPreviewPage = bookRepository.buyOneChapter(bookId, chapterId, false, false)
                when (chapterPreviewPage) {
                    is RequestResult.Success -> {
                        // Only a 10000 answer with a preview downloads the chapter file; this path
                        // adds no local purchase record and posts no result.
                        val previewPage = if (chapterPreviewPage.statusCode == 10000) chapterPreviewPage.value else null
                        if (previewPage != null) {
                            bookRepository.downloadChapterFile(
                                previewPage.downloadUrl,
                                bookId,
                                chapterId
                            )
                        }
                    }

                    is RequestResult.Error -> {}
                }
            } catch (e: Exception) {
                // An exception is printed, and the cache clearing and refresh below still run.
                e.printStackTrace()
            }

        }
        BookChapterManager.clearChapterPreviewCache(bookId)
        // Runs in every case, so the page reloads the current chapter even when no unlock was
        // tried.
        refreshChapter(bookId, currentChapterIndex, false)
    }

    /**
     * 获取阅读推送任务并发布到 LiveData
     * @param bookId 书本id
     * @param currentChapterIndex 当前章节索引
     */
    private suspend fun getReadingPushTask(
        bookId: String, currentChapterIndex: Int
    ) {
        when (val nextTaskResult = ActivitiesManager.getActivitiesRepository()
            .fetchReadingPush(bookId, currentChapterIndex)) {
            is RequestResult.Success -> {
                readingPushLiveData.postValue(nextTaskResult.value)
            }

            is RequestResult.Error -> {}
        }
    }

    private suspend fun getRechargeBuyNowRechargeResult(orderId: String, bookId: String) {
        // A success on the first query is posted at once, without the cache clearing and
        // purchased-chapter fetch that the polling below does.
        when (val orderResult = PayBizManager.queryRechargeOrderResult(orderId, "")) {
            is RequestResult.Success -> {
                if (orderResult.value?.isSuccess == true) {
                    rechargeBuyNowResultLiveData.postValue(ViewResult.Success<RechargeOrderStatusResult>(orderResult.value!!))
                    return
                }
            }

            else -> {}
        }
        try {
            // 未成功时最多再轮询 4 次，每次间隔 2 秒
            for (index in 0..3) {
                when (val orderResult = PayBizManager.queryRechargeOrderResult(orderId, "")) {
                    is RequestResult.Success -> {
                        if (orderResult.value?.isSuccess == true) {
                            // The preview cache is cleared and the purchased chapters are fetched
                            // again before the success is posted, so the reload sees the unlock.
                            BookChapterManager.clearChapterPreviewCache(bookId)
                            bookRepository.fetchPurchasedChapterInfoFromNetwork(bookId)
                            rechargeBuyNowResultLiveData.postValue(ViewResult.Success<RechargeOrderStatusResult>(orderResult.value!!))
                            return
                        }
                    }

                    else -> {}
                }
                if (index != 3) delay(2000)
            }
            rechargeBuyNowResultLiveData.postValue(ViewResult.Error<RechargeOrderStatusResult>(null))
        } catch (e: Exception) {
            // Any exception posts the same failure as running out of attempts.
            rechargeBuyNowResultLiveData.postValue(ViewResult.Error<RechargeOrderStatusResult>(null))
        }
    }

    private suspend fun getRechargeOrderStatus(customData: String,rechargeTarget: Int,rechargeExtParam: String,isRetry:Boolean) {
        val result = PayBizManager.queryRechargeOrderStatus(customData,rechargeTarget,rechargeExtParam,isRetry)
        // Whatever PayBizManager returns is posted as it is.
        rechargeOrderStatusLiveData.postValue(result)
    }

    /**
     *  根据书籍id获取回流充值推荐并展示
     * */
    private suspend fun getReturnRechargeRecommend(bookId: String) {
        // A failed request shows no recommendation (null), so the reader just closes.
        when (val result = PayBizManager.fetchReturnRechargeRecommend(bookId)) {
            is RequestResult.Success -> showReturnRechargeRecommend(result.value)
            is RequestResult.Error -> showReturnRechargeRecommend(null)
        }
    }

    private suspend fun queryFireflyTaskStatus(data: LocalReadPageWatchH5AdData) {
        var retryCount = 0
        // Four attempts, counted by the do-while: retryCount goes from 0 to 3, with a 2 second
        // wait after each attempt but the last.
        do {
            when (val resp = ActivitiesManager.getActivitiesRepository().getFireflyTaskStatus(fireFlyTaskInfo = data.fireFlyTaskInfo)) {
                is RequestResult.Success -> {
                    // Only a reward ends the polling early; an answer without one counts the same
                    // as an error.
                    if (resp.value?.hasReward == true) {
                        fireflyStatus.postValue(
                            LocalReadPageWatchH5AdQueryFireflyTaskResult(
                                true,
                                data
                            )
                        )
                        return
                    }
                }

                is RequestResult.Error -> {
                    // ignore
                }
            }
            // wait between attempts, but not after the last one
            if (retryCount != 3) {
                delay(2000)
            }
        } while (++retryCount < 4)
        // Reached after four attempts without a reward.
        fireflyStatus.postValue(
            LocalReadPageWatchH5AdQueryFireflyTaskResult(
                false,
                data
            )
        )
    }

    private suspend fun receiveReportReadingTimeGetPointReward(taskId: Int) {
        when (val resp = ActivitiesManager.receiveTaskPointReward(taskId)) {
            is RequestResult.Success -> {
                // The server's description is toasted only when no extra ad came; when there is an
                // extra ad, that ad is posted instead and no toast is shown.
                if (!resp.description.isNullOrBlank() && resp.value?.extraAd == null) {
                    // The toasts are shown from the main thread.
                    withContext(Dispatchers.Main) {
                        ToastUtil.dispatchShow(
                            CDApplication.instance,
                            resp.description
                        )
                    }
                }

                resp.value?.extraAd?.let { extraAdLiveData.postValue(it) }
            }

            is RequestResult.Error -> {
                // An error is toasted only when its message has text.
                if (!resp.exception?.message.isNullOrBlank()) {
                    withContext(Dispatchers.Main) {
                        ToastUtil.dispatchShow(
                            CDApplication.instance,
                            resp.exception?.message.orEmpty()
                        )
                    }
                }

            }
        }
    }

    private suspend fun refreshAfterWatchH5AdComplete(
        bookId: String,
        rewardChapterIds: String? = null
    ) {
        // 清除预览缓存
        BookChapterManager.clearChapterPreviewCache(bookId)

        // 新增本地购买章节
        if (rewardChapterIds.isNullOrBlank()) {
            // ignore
        } else {
            // Ids are trimmed, empty ones dropped and duplicates removed: " 12, 15,,12" records 12
            // and 15, each as type 1 and valid.
            rewardChapterIds.split(',')
                .map { it.trim() } // 去除空格
                .filter { it.isNotEmpty() } // 过滤空项
                .distinct() // 去重
                .forEach {
                    BookChapterManager.addPurchasedChapter(
                        bookId,
                        LocalPurchasedChapterInfo(
                            chapterId = it,
                            type = 1,
                            valid = true,
                        )
                    )
                }
        }
        // Posted in every case, even with no reward ids, so the observer always hears back.
        refreshResult.postValue(ViewResult.Success(""))
    }

    /**
     * All three arguments are passed through unchanged; the outcome is posted to
     * bulkBuyResult as a ViewResult.
     */
    private suspend fun requestBulkBuyConfirmInfo(
        bookId: String,
        chapterId: String,
        chapterCount: String
    ) {
        when (val response = bookRepository.requestBulkBuyConfirmInfo(bookId, chapterId, chapterCount)) {
            is RequestResult.Success -> {
                bulkBuyResult.postValue(ViewResult.Success(response.value))
            }

            is RequestResult.Error -> {
                bulkBuyResult.postValue(ViewResult.Error(response.exception))
            }
        }
    }

    internal suspend fun showUnlockChapterCouponToast() {
        ToastUtil.dispatchShow(
            CDApplication.instance,
            CDApplication.instance.getString(R.string.unlock_chapter_success_using_chapter_coupon)
        )
    }
}
