/*
 * Declares the bookstore endpoints as a Retrofit interface. Each suspend method POSTs a
 * caller-built RequestBody and returns the converted reply as a nullable CDHttpRespData. Three of
 * the methods also carry tmpChannelId in the URL query string, alongside the body.
 */
package com.tormelin.ereader.repository.httpapi

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.BookstoreCategoryListPage
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.BookstoreRankPage
import com.tormelin.ereader.model.BookstoreRefreshPage
import com.tormelin.ereader.model.BookstoreServerTabListPage

import kotlin.Unit

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface BookstoreApiService {

    @CDResponseAnnotation
    @POST("c3/v1/bookStore/getChannelDetails")
    suspend fun getBookstoreChannel(
        @Body requestBody: RequestBody,
        @Query("tmpChannelId") tmpChannelId: String,
    ): CDHttpRespData<BookstoreChannelPage>?

    @CDResponseAnnotation
    @POST("c3/v1/bookstore/category")
    suspend fun getBookstoreCategoryList(
        @Body requestBody: RequestBody,
        @Query("tmpChannelId") tmpChannelId: String,
    ): CDHttpRespData<BookstoreCategoryListPage>?

    @CDResponseAnnotation
    @POST("c3/v1/bookStore/getBookLists")
    suspend fun getBookstoreRefresh(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookstoreRefreshPage>?

    @CDResponseAnnotation
    @POST("c3/v1/bookstore/rank")
    suspend fun getBookstoreRank(
        @Body requestBody: RequestBody,
        @Query("tmpChannelId") tmpChannelId: String,
    ): CDHttpRespData<BookstoreRankPage>?

    @CDResponseAnnotation
    @POST("c3/v1/bookStore/getChannelList")
    suspend fun getBookstoreServerTabList(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookstoreServerTabListPage>?

    @CDResponseAnnotation
    @POST("c3/v1/bookStore/collectAlert")
    suspend fun collectBookstoreAlert(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<Unit>?

    @CDResponseAnnotation
    @POST("c3/v1/bookStore/endChapterList")
    suspend fun getBookstoreEndChapterList(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<BookstoreChannelPage>?

}
