package com.tormelin.ereader.repository.httpapi

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.SearchHintPage
import com.tormelin.ereader.model.SearchHotPage
import com.tormelin.ereader.model.SearchResultPage
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 搜索模块
 */
interface SearchApiService {

    /**
     * 执行搜索
     */
    @CDResponseAnnotation
    @POST("c3/v1/search/doSearch")
    suspend fun doSearch(@Body requestBody: RequestBody): CDHttpRespData<SearchResultPage>?

    /**
     * 获取热门搜索列表
     */
    @CDResponseAnnotation
    @POST("c3/v1/search/getHotList")
    suspend fun getHotList(@Body requestBody: RequestBody): CDHttpRespData<SearchHotPage>?

    /**
     * 获取联想词，用户输入搜索内容时提醒相关的词
     */
    @CDResponseAnnotation
    @POST("c3/v1/search/getRelatedKeywordList")
    suspend fun getRelatedKeywordList(@Body requestBody: RequestBody): CDHttpRespData<SearchHintPage>?
}
