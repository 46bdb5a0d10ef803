/*
 * Retrofit interface that sends reading activity to the server: books being read, reading records,
 * chapter lists, reading time, books already read and chapter records. All six methods are suspend
 * POSTs that take a caller-built RequestBody and return a nullable CDHttpRespData.
 */
package com.tormelin.ereader.repository.httpapi

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.ReportReadingTimeResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Only reportReadingTime declares a typed result, ReportReadingTimeResult; the other five return
 * CDHttpRespData<out Any>. reportChapterRecord is the only path here outside databack, under
 * shelfbook.
 */
interface AppDatabackApiService {
    /**
     * 上报阅读书籍
     */
    @CDResponseAnnotation
    @POST("c3/v1/databack/reportReadingBook")
    suspend fun reportReadingBook(@Body requestBody: RequestBody): CDHttpRespData<out Any>?

    /**
     * 上报阅读记录
     */
    @CDResponseAnnotation
    @POST("c3/v1/databack/reportReadingRecord")
    suspend fun reportReadingRecord(@Body requestBody: RequestBody): CDHttpRespData<out Any>?

    /**
     * 上报阅读章节列表
     */
    @CDResponseAnnotation
    @POST("c3/v1/databack/reportReadingChapterList")
    suspend fun reportReadingChapterList(@Body requestBody: RequestBody): CDHttpRespData<out Any>?

    /**
     * 上报阅读时长
     */
    @CDResponseAnnotation
    @POST("c3/v1/databack/reportReadingTimeNew")
    suspend fun reportReadingTime(@Body requestBody: RequestBody): CDHttpRespData<ReportReadingTimeResult>?

    /**
     * 上报已阅读的书籍
     */
    @CDResponseAnnotation
    @POST("c3/v1/databack/backReadingBook")
    suspend fun backReadingBook(@Body requestBody: RequestBody): CDHttpRespData<out Any>?

    /**
     * 上报章节记录
     */
    @CDResponseAnnotation
    @POST("c3/v1/shelfbook/chapterRecord")
    suspend fun reportChapterRecord(@Body requestBody: RequestBody): CDHttpRespData<out Any>?
}
