/*
 * Declares the HTTP endpoints for book data, chapter lists, purchases, gifts, reports and
 * reading-page popups as a Retrofit interface, so Retrofit generates the client and each method
 * becomes one POST. The caller encodes the request into an okhttp RequestBody beforehand, and the
 * interface adds nothing to it. Every method is a suspend function, so a call suspends the calling
 * coroutine until the response has been read and converted into CDHttpRespData of the declared
 * type. No state is kept here, and nothing in the interface orders the calls, including the
 * bulk-buy info, confirm and result endpoints.
 */
package com.tormelin.ereader.repository.httpapi

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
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
import com.tormelin.ereader.model.PurchasedChapterListPage
import com.tormelin.ereader.model.PushBookPopupPage
import com.tormelin.ereader.model.ReadPageH5AdBrowseCompletePage
import com.tormelin.ereader.model.ReadPageRechargePage
import com.tormelin.ereader.model.RechargeBuyNowExposureResult
import com.tormelin.ereader.model.ReportReadHalfTimesResult
import com.tormelin.ereader.model.ReturnReadRecommendPage
import com.tormelin.ereader.model.RewardGiftChargeInfo
import com.tormelin.ereader.model.RewardGiftPage
import com.tormelin.ereader.model.SendRewardGiftResult

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Paths without a leading slash are resolved relative to the base URL given to Retrofit, so they
 * keep any path prefix it carries. The four paths that start with "/" (setExposure,
 * bookReport/reasonList, bookReport/report and recordHalfTimes) resolve against the host root and
 * drop that prefix. For example, with a base URL whose path is /api/, c3/v1/book/list becomes
 * /api/c3/v1/book/list, while /c3/v1/book/recordHalfTimes stays /c3/v1/book/recordHalfTimes.
 * Changing or adding a leading slash therefore changes which server path is hit.
 */
interface BookApiService {

    @CDResponseAnnotation
    @POST("c3/v1/book/getBasicInfo")
    suspend fun getBookBasicInfo(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookBasicInfo>?

    @CDResponseAnnotation
    @POST("c3/v1/bookStore/endChapterChannel")
    suspend fun getEndChapterRecommend(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<EndBookRecommendPage>?

    @CDResponseAnnotation
    @POST("c3/v1/halfScreen/browseComplete")
    suspend fun reportHalfScreenAdBrowseComplete(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<ReadPageH5AdBrowseCompletePage>?

    @CDResponseAnnotation
    @POST("c3/v1/bookStore/authorBookList")
    suspend fun getAuthorBookList(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<AuthorBookListPage>?

    @CDResponseAnnotation
    @POST("c3/v1/reward/giftRewardChargeInfo")
    suspend fun getGiftRewardChargeInfo(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<RewardGiftChargeInfo>?

    @CDResponseAnnotation
    @POST("c3/v1/reward/giftRewardList")
    suspend fun getGiftRewardList(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<RewardGiftPage>?

    @CDResponseAnnotation
    @POST("/c3/v1/chargeBuyNow/setExposure")
    suspend fun setRechargeBuyNowExposure(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<RechargeBuyNowExposureResult>?

    @CDResponseAnnotation
    @POST("c3/v1/book/getNewBulkBuyInfo")
    suspend fun getBulkBuyInfo(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BulkBuyInfoPage>?

    @CDResponseAnnotation
    @POST("c3/v1/book/getChapterPreviewInfo")
    suspend fun getChapterPreviewInfo(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<ChapterPreviewPage>?

    @CDResponseAnnotation
    @POST("c3/v1/comment/endChapterPush")
    suspend fun getChapterEndPush(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<ChapterEndPushPage>?

    @CDResponseAnnotation
    @POST("c3/v1/book/getBookOutPricePopInfo")
    suspend fun getFixedPriceDialogInfo(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<FixedPriceDialogInfo>?

    @CDResponseAnnotation
    @POST("c3/v1/book/chapterList")
    suspend fun getChapterList(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<ChapterListPage>?

    @CDResponseAnnotation
    @POST("/c3/v1/bookReport/reasonList")
    suspend fun getBookReportReasonList(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookReportPage>?

    @CDResponseAnnotation
    @POST("c3/v1/book/buyOneChapter")
    suspend fun buyOneChapter(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<ChapterPreviewPage>?

    @CDResponseAnnotation
    @POST("c3/v1/bookStore/bookDetail")
    suspend fun getBookDetail(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookDetailPage>?

    @CDResponseAnnotation
    @POST("c3/v1/book/fullBuy")
    suspend fun buyFullBook(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BuyFullBookResult>?

    @CDResponseAnnotation
    @POST("c3/v1/book/buyBookOutPrice")
    suspend fun buyFixedPriceBook(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<FixedBuyBookResult>?

    @CDResponseAnnotation
    @POST("c3/v1/book/setAutoBulkBuyStatus")
    suspend fun setAutoBulkBuyStatus(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<Any?>?

    @CDResponseAnnotation
    @POST("c3/v1/book/getBulkBuyConfirmInfo")
    suspend fun getBulkBuyConfirmInfo(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BulkBuyConfirmPage>?

    @CDResponseAnnotation
    @POST("c3/v1/reward/giftReward")
    suspend fun sendGiftReward(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<SendRewardGiftResult>?

    @CDResponseAnnotation
    @POST("c3/v1/recommend/returnRecommend")
    suspend fun getReturnReadRecommend(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<ReturnReadRecommendPage>?

    @CDResponseAnnotation
    @POST("c3/v1/book/list")
    suspend fun getBookList(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookListPage>?

    @CDResponseAnnotation
    @POST("c3/v1/book/getPurchasedChapter")
    suspend fun getPurchasedChapterList(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<PurchasedChapterListPage>?

    @CDResponseAnnotation
    @POST("/c3/v1/bookReport/report")
    suspend fun submitBookReport(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<Unit>?

    @CDResponseAnnotation
    @POST("c3/v1/book/bulkBuyAfterConfirmed")
    suspend fun getBulkBuyResult(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BulkBuyResultPage>?

    @CDResponseAnnotation
    @POST("c3/v1/book/openHalfCharge")
    suspend fun openHalfCharge(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<ReadPageRechargePage>?

    @CDResponseAnnotation
    @POST("/c3/v1/book/recordHalfTimes")
    suspend fun recordReadHalfTimes(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<ReportReadHalfTimesResult>?

    @CDResponseAnnotation
    @POST("c3/v1/bookStore/pushBookChange")
    suspend fun getChangePushBookPopup(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<ChangePushBookPopupResult>?

    @CDResponseAnnotation
    @POST("c3/v1/bookStore/pushBookPopup")
    suspend fun getPushBookPopup(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<PushBookPopupPage>?

    @CDResponseAnnotation
    @POST("c3/v1/bookStore/changeBooks")
    suspend fun refreshBookDetail(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookDetailRefreshPage>?
}
