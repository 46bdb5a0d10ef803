/*
 * Turns book, chapter, purchase, reward-gift and reader-page requests into RequestResult values
 * for callers. Members take one of two paths. Some build a parameter map and pass a block to
 * ReaderHttpRequest.httpExecute; the block turns the map into a request body and calls the
 * matching BookApiService method. Others switch to Dispatchers.IO and hand their arguments,
 * usually with this repository, to a private helper at the end of the class. buyOneChapter is the
 * one member that reads the response status itself.
 */
package com.tormelin.ereader.repository

import androidx.annotation.WorkerThread
import com.tormelin.component.httpbiz.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.AuthorBookListPage
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.BookDetailPage
import com.tormelin.ereader.model.BookDetailRefreshPage
import com.tormelin.ereader.model.BookListPage
import com.tormelin.ereader.model.BookReportPage
import com.tormelin.ereader.model.BulkBuyConfirmPage
import com.tormelin.ereader.model.BulkBuyInfoPage
import com.tormelin.ereader.model.BulkBuyResultPage
import com.tormelin.ereader.model.BuyFullBookResult
import com.tormelin.ereader.model.ChangePushBookPopupResult
import com.tormelin.ereader.model.ChapterEndPushPage
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.EndBookRecommendPage
import com.tormelin.ereader.model.FixedBuyBookResult
import com.tormelin.ereader.model.FixedPriceDialogInfo
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.model.PushBookPopupPage
import com.tormelin.ereader.model.ReadPageH5AdBrowseCompletePage
import com.tormelin.ereader.model.ReadPageRechargePage
import com.tormelin.ereader.model.RechargeBuyNowExposureResult
import com.tormelin.ereader.model.ReportReadHalfTimesResult
import com.tormelin.ereader.model.ReturnReadRecommendPage
import com.tormelin.ereader.model.RewardGiftChargeInfo
import com.tormelin.ereader.model.RewardGiftPage
import com.tormelin.ereader.model.SendRewardGiftResult
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.httpapi.BookApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.tormelin.ereader.repository.fetchChapterPreviewContentFromNetwork as previewContentOf
import com.tormelin.ereader.repository.fetchPurchasedChapterInfoFromNetwork as purchasedChaptersOf
import com.tormelin.ereader.repository.fixedPriceBuyBook as fixedPriceBuyBookOf
import com.tormelin.ereader.repository.getBookReportReasonList as reportReasonListOf

/**
 * Holds no state other than the lazily created service, and each instance builds its own.
 */
class BookRepository : BaseRepository() {
    /**
     * This property, resolveApiService and the companion apiService all read this one delegate.
     * SYNCHRONIZED makes concurrent first reads from IO threads wait on a single initializer, so
     * createBookApiService runs at most once per repository. If the initializer throws, nothing is
     * stored and the next access tries again.
     */
    internal val apiService : BookApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createBookApiService() }

    private fun createBookApiService(): BookApiService {
        // Called only from the lazy delegate above.
        return CDHttpRequest.getApiService(BookApiService::class.java)
    }

    /**
     * The helper takes its parameters as autoBuy, bookId, which is the reverse of this signature.
     */
    suspend fun updateAutoBulkBuyStatus(bookId: String, autoBuy: Boolean) : RequestResult<Any> {
        return withContext(Dispatchers.IO) {
            updateAutoBulkBuyStatusRequest(autoBuy, bookId, this@BookRepository)
        }
    }

    suspend fun rewardGiftSent(
        bookId: String,
        giftId: String,
        num: Int
    ) : RequestResult<SendRewardGiftResult> {
        return withContext(Dispatchers.IO) {
            sendRewardGiftRequest(bookId, giftId, num, this@BookRepository)
        }
    }

    suspend fun requestBulkBuyConfirmInfo(
        bookId: String,
        chapterId: String,
        chapterCount: String
    ): RequestResult<BulkBuyConfirmPage> {
        return withContext(Dispatchers.IO) {
            requestBulkBuyConfirmInfoRequest(bookId, chapterId, chapterCount, this@BookRepository)
        }
    }

    suspend fun reportReadPageRechargeBuyNowExposure(
        bookId: String,
        chapterId: String
    ): RequestResult<RechargeBuyNowExposureResult> {
        // Unlike the withContext members, this one does not switch dispatcher itself. The map is
        // built on the caller's thread, and only the body creation and the service call run inside
        // the httpExecute block.
        val map = HashMap<String, Any>().apply {
            put("bookId", bookId)
            put("chapterId", chapterId)
        }
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(map)
            apiService.setRechargeBuyNowExposure(body)
        }
    }

    suspend fun reportReadPageH5AdBrowseComplete(
        bookId: String,
        chapterId: String,
        extraParam: String
    ) : RequestResult<ReadPageH5AdBrowseCompletePage> {
        val map = HashMap<String, Any>().apply {
            put("bookId", bookId)
            put("chapterId", chapterId)
            put("extraParam", extraParam)
            // isListening is always sent as 0, and callers cannot change it.
            put("isListening", 0)
        }
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(map)
            apiService.reportHalfScreenAdBrowseComplete(body)
        }
    }

    suspend fun reportReadHalfTimes(
        bookId: String,
        chapterId: String,
        halfInfo: String
    ): RequestResult<ReportReadHalfTimesResult> {
        // halfInfo is forwarded as an opaque string. Nothing here parses or checks it.
        return withContext(Dispatchers.IO) {
            reportReadHalfTimesRequest(bookId, chapterId, halfInfo, this@BookRepository)
        }
    }

    /**
     * reportBookRequest produces the RequestResult<Unit> through an unchecked cast.
     */
    suspend fun reportBook(
        bookId: String,
        reasonId: Int,
        email: String,
        reasonRemark: String
    ) : RequestResult<Unit> {
        return withContext(Dispatchers.IO) {
            reportBookRequest(bookId, reasonId, email, reasonRemark, this@BookRepository)
        }
    }

    suspend fun getRewardGiftPage(bookId: String) : RequestResult<RewardGiftPage> {
        return withContext(Dispatchers.IO) {
            getRewardGiftPageRequest(bookId, this@BookRepository)
        }
    }

    suspend fun getRewardGiftChargeInfo(
        bookId: String,
        giftId: String,
        num: Int
    ) : RequestResult<RewardGiftChargeInfo> {
        return withContext(Dispatchers.IO) {
            getRewardGiftChargeInfoRequest(bookId, giftId, num, this@BookRepository)
        }
    }

    suspend fun getReturnReadRecommendPage(bookId: String, chapterId: String) : RequestResult<ReturnReadRecommendPage> {
        return withContext(Dispatchers.IO) {
            getReturnReadRecommendPageRequest(bookId, chapterId, this@BookRepository)
        }
    }

    suspend fun getReadPageRechargePage(
        bookId: String,
        chapterId: String,
        extData: HashMap<String, String>
    ) : RequestResult<ReadPageRechargePage> {
        // extData is passed to the helper as the same map object, not a copy.
        return withContext(Dispatchers.IO) {
            getReadPageRechargePageRequest(bookId, chapterId, extData, this@BookRepository)
        }
    }

    /**
     * The declared return type is nullable, so callers must handle null as well as Success and
     * Error.
     */
    suspend fun getPushBookPopupPage(
        type: Int,
        bookId: String,
        chapterId: String
    ) : RequestResult<PushBookPopupPage>? {
        val map = HashMap<String, Any>().apply {
            put("type", type)
            put("bookId", bookId)
            put("chapterId", chapterId)
        }
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(map)
            apiService.getPushBookPopup(body)
        }
    }

    /**
     * The return type is nullable here too, unlike most members.
     */
    suspend fun getFixedPriceDialogInfo(bookId: String) : RequestResult<FixedPriceDialogInfo>? {
        return withContext(Dispatchers.IO) {
            getFixedPriceDialogInfoRequest(bookId, this@BookRepository)
        }
    }

    suspend fun getEndBookRecommend(bookId: String) : RequestResult<EndBookRecommendPage> {
        return withContext(Dispatchers.IO) {
            getEndBookRecommendRequest(bookId, this@BookRepository)
        }
    }

    suspend fun getChapterEndPushPage(
        bookId: String,
        chapterId: String,
        startReadingChapterIndex: Int,
        currentChapterIndex: Int
    ) : RequestResult<ChapterEndPushPage> {
        // Both indexes are sent as given, and nothing checks that currentChapterIndex is at or
        // after startReadingChapterIndex.
        val map = HashMap<String, Any>().apply {
            put("bookId", bookId)
            put("chapterId", chapterId)
            put("startReadingChapterIndex", startReadingChapterIndex)
            put("currentChapterIndex", currentChapterIndex)
        }
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(map)
            apiService.getChapterEndPush(body)
        }
    }

    suspend fun getBulkBuyInfo(bookId: String, chapterId: String) : RequestResult<BulkBuyInfoPage> {
        return withContext(Dispatchers.IO) {
            getBulkBuyInfoRequest(bookId, chapterId, this@BookRepository)
        }
    }

    suspend fun getBookReportReasonList(bookId: String) : RequestResult<BookReportPage> {
        return withContext(Dispatchers.IO) {
            getBookReportReasonListRequest(bookId, this@BookRepository)
        }
    }

    suspend fun getBookList(
        id: String,
        type: String,
        channel: String,
        schemeId: Int,
        channelId: Int,
        pageIndex: Int
    ) : RequestResult<BookListPage> {
        // Page size is fixed at 20 under the key take, and pageIndex is sent as given. For
        // example, pageIndex 2 sends pageIndex 2 with take 20.
        val map = HashMap<String, Any>().apply {
            put("id", id)
            put("type", type)
            put("channel", channel)
            put("schemeId", schemeId)
            put("channelId", channelId)
            put("pageIndex", pageIndex)
            put("take", 20)
        }
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(map)
            apiService.getBookList(body)
        }
    }

    suspend fun getBookDetail(bookId: String) : RequestResult<BookDetailPage> {
        // The id goes under the lowercase key bookid. Key casing differs across members (bookid,
        // BookId, resId), so keep each key exactly as written.
        val map = HashMap<String, Any>().apply {
            put("bookid", bookId)
        }
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(map)
            apiService.getBookDetail(body)
        }
    }

    suspend fun getAuthorBookList(
        bookId: String,
        authorId: String,
        targetIndex: Int
    ) : RequestResult<AuthorBookListPage> {
        // targetIndex is sent as pi with a fixed ps of 5. For example, targetIndex 3 sends pi 3
        // and ps 5.
        val map = HashMap<String, Any>().apply {
            put("bookid", bookId)
            put("authorId", authorId)
            put("pi", targetIndex)
            put("ps", 5)
        }

        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(map)
            apiService.getAuthorBookList(body)
        }
    }

    suspend fun fixedPriceBuyBook(bookId: String) : RequestResult<FixedBuyBookResult> {
        return withContext(Dispatchers.IO) {
            fixedPriceBuyBookRequest(bookId, this@BookRepository)
        }
    }

    /**
     * The work is done by an imported extension with this same name, reached under an alias
     * through a private helper.
     */
    suspend fun fetchPurchasedChapterInfoFromNetwork(bookId: String): RequestResult<ArrayList<LocalPurchasedChapterInfo>> {
        return withContext(Dispatchers.IO) {
            fetchPurchasedChapterInfoFromNetworkRequest(bookId, this@BookRepository)
        }
    }

    suspend fun fetchChapterPreviewContentFromNetwork(
        bookId: String,
        chapterId: String
    ): RequestResult<ChapterPreviewPage> {
        return withContext(Dispatchers.IO) {
            fetchChapterPreviewContentFromNetworkRequest(bookId, chapterId, this@BookRepository)
        }
    }

    suspend fun fetchChapterListPageFromNetwork(
        bookId: String,
        pageIndex: Int,
        pageSize: Int
    ): RequestResult<ChapterListPage> {
        // pageIndex and pageSize are sent unchanged as pi and ps. For example, pageIndex 1 and
        // pageSize 50 send pi 1 and ps 50.
        val map = HashMap<String, Any>().apply {
            put("BookId", bookId)
            put("pi", pageIndex)
            put("ps", pageSize)
        }
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(map)
            apiService.getChapterList(body)
        }
    }

    suspend fun fetchBookBasicInfoFromNetwork(bookId: String): RequestResult<BookBasicInfo> {
        val map = HashMap<String, Any>().apply {
            // The book id is sent under resId.
            put("resId", bookId)
        }
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(map)
            apiService.getBookBasicInfo(body)
        }
    }

    @WorkerThread
    suspend fun downloadChapterFile(
        // 内容url
        url: String,
        bookId: String,
        chapterId: String
    ): RequestResult<String> {
        return withContext(Dispatchers.IO) {
            // No repository is passed here, unlike most withContext members.
            downloadChapterFileRequest(bookId, chapterId, url)
        }
    }

    suspend fun changePushBookPopup(
        channelId: Int,
        schemeId: Int,
        listId: Int,
        bookId: String,
        chapterId: String,
        currentIndex: Int
    ): RequestResult<ChangePushBookPopupResult> {
        val map = HashMap<String, Any>().apply {
            put("schemeId", schemeId)
            put("channelId", channelId)
            put("listId", listId)
            put("bookId", bookId)
            put("chapterId", chapterId)
            // currentIndex is sent under the key currentIndx, which is kept as written.
            put("currentIndx", currentIndex)
        }
        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(map)
            apiService.getChangePushBookPopup(body)
        }
    }

    /**
     * Builds its own request and status handling instead of using httpExecute. With the defaults,
     * buyOneChapter("b", "c") sends only BookId, ChapterId and configVer. IsContinue is added, as
     * the string "1", only when isNewbieContinue is true.
     */
    suspend fun buyOneChapter(bookId: String,
                              chapterId: String,
                              isNewbieContinue: Boolean = false,
                              unlockChapterTryToUseCoupon: Boolean = true) : RequestResult<ChapterPreviewPage> {
        return withContext(Dispatchers.IO) {
            val map = HashMap<String, Any>().apply {
                put("BookId", bookId)
                put("ChapterId", chapterId)
                // configVer is read from CDConfigs on every call, so a changed version applies to
                // the next purchase.
                put("configVer", CDConfigs.payRechargeItemConfigVersion)
                if (isNewbieContinue) {
                    put("IsContinue", "1")
                }
                // 不尝试优先使用券时传0
                if (!unlockChapterTryToUseCoupon) {
                    put("UnlockByExclusivelyGift", 0)
                }
            }
            try {
                val body = CDHttpRequest.createRequestBody(map)
                // If the service returns null, !! throws a NullPointerException. The catch below
                // turns that into RequestResult.Error, as it does any exception thrown while
                // creating the body or calling the service.
                val data = apiService.buyOneChapter(body)!!
                // 以下状态码均视为成功
                if (data.statusCode == 10000 ||
                    data.statusCode == 10011 ||
                    data.statusCode == 10015) {
                    // Only 10000 triggers ReportManager.buyOneChapterSuccess, while 10011 and
                    // 10015 return Success without that report. Every Success carries its
                    // statusCode, so callers can tell the three apart.
                    if (data.statusCode == 10000) {
                        ReportManager.buyOneChapterSuccess()
                    }
                    RequestResult.Success(data.responseObject, data.description, data.statusCode)
                } else {
                    // Any other status becomes an Error wrapping a CDHttpException with the
                    // server's statusCode and description, and responseObject is dropped. For
                    // example, a response with status 10001 ends here.
                    RequestResult.Error(
                        CDHttpException(
                            data.statusCode,
                            data.description
                        )
                    )
                }
            } catch (e : Exception) {
                RequestResult.Error(e)
            }
        }
    }

    suspend fun buyFullBook(bookId: String) : RequestResult<BuyFullBookResult> {
        return withContext(Dispatchers.IO) {
            // buyFullBookRequest receives only bookId, not this repository.
            buyFullBookRequest(bookId)
        }
    }

    suspend fun bulkBuyAfterConfirmed(
        bookId: String,
        chapterId: String,
        chapterCount: String
    ) : RequestResult<BulkBuyResultPage> {
        return withContext(Dispatchers.IO) {
            // chapterCount stays a String, as in requestBulkBuyConfirmInfo, and is forwarded
            // without parsing. No repository is passed.
            bulkBuyAfterConfirmedRequest(bookId, chapterId, chapterCount)
        }
    }

    suspend fun bookDetailChangeBooks(
        channelId: Int = 0,
        schemeId: Int = 0,
        listId: Int,
        bookId: String,
        skipBooks: Int,
        take: Int = 4
    ) : RequestResult<BookDetailRefreshPage> {
        // Only listId, bookId and skipBooks are required. A call with listId 7, bookId "b" and
        // skipBooks 8 sends channelId 0, schemeId 0 and take 4.
        val map = HashMap<String, Any>().apply {
            put("listId", listId)
            put("channelId", channelId)
            put("schemeId", schemeId)
            put("bookId", bookId)
            put("skipBooks", skipBooks)
            put("take", take)
        }

        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(map)
            apiService.refreshBookDetail(body)
        }
    }

    /**
     * Returns the same lazy instance as apiService, creating it first if it has not been built
     * yet.
     */
    internal fun resolveApiService() = apiService

    // The requests the members above hand their parameters to, each with this repository.
    private suspend fun updateAutoBulkBuyStatusRequest(autoBuy: Boolean, bookId: String, repository: BookRepository) =
        UpdateAutoBulkBuyStatusAction(autoBuy, bookId, repository)()

    /**
     * Each action object is built and invoked at once with (), which calls its invoke operator,
     * and none is kept afterwards.
     */
    private suspend fun sendRewardGiftRequest(bookId: String, giftId: String, num: Int, repository: BookRepository) =
        RewardGiftSentAction(bookId, giftId, num, repository)()

    private suspend fun requestBulkBuyConfirmInfoRequest(bookId: String, chapterId: String, chapterCount: String, repository: BookRepository) =
        RequestBulkBuyConfirmInfoAction(bookId, chapterId, chapterCount, repository)()

    private suspend fun reportReadHalfTimesRequest(bookId: String, chapterId: String, halfInfo: String, repository: BookRepository) =
        ReportReadHalfTimesAction(bookId, chapterId, halfInfo, repository)()

    /**
     * The cast from load() to RequestResult<Unit> is unchecked. Generic arguments are erased at
     * runtime, so a payload of another type passes here and fails only where a caller reads it.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun reportBookRequest(bookId: String, reasonId: Int, email: String, reasonRemark: String, repository: BookRepository) =
        ReportBookLoader(repository, bookId, reasonId, email, reasonRemark).load() as RequestResult<Unit>

    @Suppress("UNCHECKED_CAST")
    private suspend fun getRewardGiftPageRequest(bookId: String, repository: BookRepository) =
        RewardGiftPageLoader(repository, bookId).load() as RequestResult<RewardGiftPage>

    @Suppress("UNCHECKED_CAST")
    private suspend fun getRewardGiftChargeInfoRequest(bookId: String, giftId: String, num: Int, repository: BookRepository) =
        RewardGiftChargeInfoLoader(repository, bookId, giftId, num).load() as RequestResult<RewardGiftChargeInfo>

    /**
     * The loaders above and here share the same unchecked-cast pattern, each naming its own result
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun getReturnReadRecommendPageRequest(bookId: String, chapterId: String, repository: BookRepository) =
        ReturnReadRecommendPageLoader(repository, bookId, chapterId).load() as RequestResult<ReturnReadRecommendPage>

    /**
     * These request objects are constructed and invoked with () just like the actions above.
     */
    private suspend fun getReadPageRechargePageRequest(bookId: String, chapterId: String, extData: HashMap<String, String>, repository: BookRepository) =
        ReadPageRechargeRequest(bookId, chapterId, extData, repository)()

    private suspend fun getFixedPriceDialogInfoRequest(bookId: String, repository: BookRepository) =
        FixedPriceDialogInfoRequest(bookId, repository)()

    private suspend fun getEndBookRecommendRequest(bookId: String, repository: BookRepository) =
        EndBookRecommendRequest(bookId, repository)()

    private suspend fun getBulkBuyInfoRequest(bookId: String, chapterId: String, repository: BookRepository) =
        BulkBuyInfoRequest(bookId, chapterId, repository)()

    /**
     * The extensions are called through import aliases. Inside this class, a call like
     * repository.fetchPurchasedChapterInfoFromNetwork(bookId) would resolve to the member of that
     * name, because members win over extensions, and so it would call itself.
     */
    private suspend fun getBookReportReasonListRequest(bookId: String, repository: BookRepository) =
        repository.reportReasonListOf(bookId)

    private suspend fun fixedPriceBuyBookRequest(bookId: String, repository: BookRepository) =
        repository.fixedPriceBuyBookOf(bookId)

    private suspend fun fetchPurchasedChapterInfoFromNetworkRequest(bookId: String, repository: BookRepository) =
        repository.purchasedChaptersOf(bookId)

    private suspend fun fetchChapterPreviewContentFromNetworkRequest(bookId: String, chapterId: String, repository: BookRepository) =
        repository.previewContentOf(bookId, chapterId)

    companion object {
        // Reads the given repository's lazy property, so calling it also triggers service creation
        // on first use.
        internal fun apiService(repository: BookRepository) = repository.apiService
    }
}
