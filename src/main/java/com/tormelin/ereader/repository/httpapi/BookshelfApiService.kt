/*
 * Declares the bookshelf endpoints as a Retrofit interface. Each suspend method POSTs a
 * RequestBody the caller has already encoded to a path under c3/v1/bookshelf/, relative to the
 * base URL. It returns the converted reply as a nullable CDHttpRespData. The interface holds no
 * state and imposes no order between calls.
 */
package com.tormelin.ereader.repository.httpapi

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.BookshelfBottomRecommendPage
import com.tormelin.ereader.model.BookshelfPage
import com.tormelin.ereader.model.BookshelfTopRecommendPage
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface BookshelfApiService {

    /**
     * deleteBookshelfBook, addBookshelfBook and setBookshelfCornerMark declare Any? as their
     * payload, so callers get only the wrapper and an untyped value back. The other four methods
     * decode into dedicated page types.
     */
    @CDResponseAnnotation
    @POST("c3/v1/bookshelf/getBookShelfTopImg")
    suspend fun getBookshelfTopRecommend(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookshelfTopRecommendPage>?

    @CDResponseAnnotation
    @POST("c3/v1/bookshelf/deleteBook")
    suspend fun deleteBookshelfBook(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<Any?>?

    @CDResponseAnnotation
    @POST("c3/v1/bookshelf/getYouMayLikeBookList")
    suspend fun getBookshelfBottomRecommend(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookshelfBottomRecommendPage>?

    @CDResponseAnnotation
    @POST("c3/v1/bookshelf/index")
    suspend fun getBookshelfPage(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookshelfPage>?

    @CDResponseAnnotation
    @POST("c3/v1/bookshelf/addBook")
    suspend fun addBookshelfBook(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<Any?>?

    @CDResponseAnnotation
    @POST("c3/v1/bookshelf/setCornerMark")
    suspend fun setBookshelfCornerMark(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<Any?>?

    @CDResponseAnnotation
    @POST("c3/v1/bookshelf/getActivityInfo")
    suspend fun getBookshelfWatchAdTask(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookshelfWatchAdTaskPage>?

}
