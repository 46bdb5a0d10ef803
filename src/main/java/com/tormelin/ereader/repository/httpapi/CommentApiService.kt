/*
 * Declares the comment endpoints as a Retrofit interface. Each suspend method sends one POST with
 * a RequestBody the caller has already encoded, under c3/v1/comment/. It returns the converted
 * reply as a nullable CDHttpRespData, with no state held between calls.
 */
package com.tormelin.ereader.repository.httpapi

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.CommentListPage
import com.tormelin.ereader.model.CommentReplyListPage
import com.tormelin.ereader.model.CommitSubCommentResultPage

import kotlin.Unit

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface CommentApiService {

    /**
     * supportComment and supportCommentReply return Unit, and commitBookComment returns Any?, so
     * these three give callers no typed payload. commitCommentReply and commitCommentReport both
     * decode into CommitSubCommentResultPage, so one model type must fit both replies.
     */
    @CDResponseAnnotation
    @POST("c3/v1/comment/getCommentReplyList")
    suspend fun getCommentReplyList(
        @Body requestBody: RequestBody,
    ) : CDHttpRespData<CommentReplyListPage>?

    @CDResponseAnnotation
    @POST("c3/v1/comment/support")
    suspend fun supportComment(
        @Body requestBody: RequestBody,
    ) : CDHttpRespData<Unit>?

    @CDResponseAnnotation
    @POST("c3/v1/comment/replySupport")
    suspend fun supportCommentReply(
        @Body requestBody: RequestBody,
    ) : CDHttpRespData<Unit>?

    @CDResponseAnnotation
    @POST("c3/v1/comment/commitCommentReply")
    suspend fun commitCommentReply(
        @Body requestBody: RequestBody,
    ) : CDHttpRespData<CommitSubCommentResultPage>?

    @CDResponseAnnotation
    @POST("c3/v1/comment/commitBookComment")
    suspend fun commitBookComment(
        @Body requestBody: RequestBody,
    ) : CDHttpRespData<Any?>?

    @CDResponseAnnotation
    @POST("c3/v1/comment/commitReport")
    suspend fun commitCommentReport(
        @Body requestBody: RequestBody,
    ) : CDHttpRespData<CommitSubCommentResultPage>?

    @CDResponseAnnotation
    @POST("c3/v1/comment/bookCommentList")
    suspend fun getBookCommentList(
        @Body requestBody: RequestBody,
    ) : CDHttpRespData<CommentListPage>?

}
