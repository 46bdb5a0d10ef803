/*
 * Each public method builds a request body with body(), sends it to one CommentApiService endpoint
 * and returns the RequestResult that ReaderHttpRequest.httpExecute produces. The class keeps no
 * state between calls, so the calls can go in any order. Paging is driven only by the pageIndex
 * the caller passes.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.CommentListPage
import com.tormelin.ereader.model.CommentReplyListPage
import com.tormelin.ereader.model.CommitSubCommentResultPage
import com.tormelin.ereader.repository.httpapi.CommentApiService

/** A book's comments and their replies, likes and reports, from the server. */
class CommentRepository {
    /**
     * This is a getter, not a stored field, so getApiService is called again for every request.
     */
    private val api get() = CDHttpRequest.getApiService(CommentApiService::class.java)

    /**
     * The pairs go into a HashMap in order, so a repeated key keeps its last value. Null values
     * are passed on as they are.
     */
    private fun body(vararg kv: Pair<String, Any?>) = CDHttpRequest.createRequestBody(hashMapOf(*kv))

    suspend fun getCommentList(bookId: String, pageIndex: Int): RequestResult<out CommentListPage> =
        ReaderHttpRequest.httpExecute { api.getBookCommentList(body("bookId" to bookId, "pageIndex" to pageIndex)) }

    /**
     * True and false go to the same endpoint, so one method both likes and unlikes. The result
     * carries no data.
     */
    suspend fun supportComment(commentId: String, isSupport: Boolean): RequestResult<out Unit> =
        ReaderHttpRequest.httpExecute { api.supportComment(body("commentId" to commentId, "isSupport" to isSupport)) }

    /**
     * Works the same way as supportComment, but the body is keyed by replyId.
     */
    suspend fun supportCommentReply(replyId: String, isSupport: Boolean): RequestResult<out Unit> =
        ReaderHttpRequest.httpExecute { api.supportCommentReply(body("replyId" to replyId, "isSupport" to isSupport)) }

    suspend fun reportComment(commentId: String): RequestResult<out CommitSubCommentResultPage> =
        ReaderHttpRequest.httpExecute { api.commitCommentReport(body("commentId" to commentId)) }

    /**
     * Score is sent as given, with no range check here. The result is Any?, so callers can only
     * tell success from failure.
     */
    suspend fun commitBookComment(bookId: String, content: String, score: Float): RequestResult<out Any?> =
        ReaderHttpRequest.httpExecute { api.commitBookComment(body("bookId" to bookId, "content" to content, "score" to score)) }

    suspend fun getCommentReplyList(bookId: String, commentId: String, pageIndex: Int): RequestResult<out CommentReplyListPage> =
        ReaderHttpRequest.httpExecute {
            // Replies are paged per comment, and bookId is sent along with commentId.
            api.getCommentReplyList(body("bookId" to bookId, "commentId" to commentId, "pageIndex" to pageIndex))
        }

    suspend fun commitCommentReply(commentId: String, replyToId: String, content: String): RequestResult<out CommitSubCommentResultPage> =
        ReaderHttpRequest.httpExecute {
            // ReplyToId is sent as given, with no check here that it belongs to commentId.
            api.commitCommentReply(body("commentId" to commentId, "replyToId" to replyToId, "content" to content))
        }
}
