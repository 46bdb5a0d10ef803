/*
 * Fetches a book's comment page and sends support and report actions for single comments. Each
 * call runs the repository request inside launchOnIO and hands the outcome to the UI by posting to
 * one of four lazily created observable holders. getCommentList posts the book details, when
 * present, before the comment list, and converts each comment's text to emoji form before the list
 * is posted. commitSupport and commitReport wrap the request outcome together with the comment id
 * and list position so the observer can update the matching row.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.component.emoji.EmojiManager
import com.tormelin.ereader.ReaderConstants
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.model.CommentBook
import com.tormelin.ereader.model.CommentListPage
import com.tormelin.ereader.model.LocalReportCommentResult
import com.tormelin.ereader.model.LocalSupportCommentResult
import com.tormelin.ereader.repository.CommentRepository

class CommentListViewModel : BaseViewModel(){
    companion object {
        private fun createSupportResult()= MutableUnPeekLiveData<LocalSupportCommentResult>()
        private fun createReportResult()= MutableUnPeekLiveData<LocalReportCommentResult>()
        private fun createRepository()= CommentRepository()
        private fun createComments()= MutableUnPeekLiveData<ArrayList<Comment>>()
        private fun createBook() = MutableUnPeekLiveData<CommentBook>()
    }
    private val repository by lazy { createRepository() }
    val supportResult by lazy { createSupportResult() }
    val reportResult by lazy { createReportResult() }
    val comments by lazy { createComments() }
    val book by lazy { createBook() }

    fun getCommentList(bookId:String,pageIndex: Int) {
        launchOnIO {
            val result = repository.getCommentList(bookId,pageIndex)
            when (result) {
                is RequestResult.Success -> {
                    // The book is posted only when the response carries one, so a page without it
                    // leaves the previously posted book in place.
                    result.value?.book?.let { book.postValue(it) }
                    // A missing body or missing list becomes an empty list, so observers still
                    // receive a value.
                    val commentList = result.value?.commentList ?: arrayListOf()
                    val size = ReaderConstants.textSizePx
                    val mEmojiManager = EmojiManager.getInstance(CDApplication.appContext)
                    for (comment in commentList) {
                        // Each comment's emojiContent is filled in at the reader's pixel text size
                        // before posting, so observers get content that is already parsed.
                        comment.emojiContent = mEmojiManager.parseEmoji(comment.content, size)
                    }
                    comments.postValue(commentList)
                }
                is RequestResult.Error -> {
                    // A failed load posts an empty list, which is the same value an empty page
                    // produces.
                    comments.postValue(arrayListOf())
                }
            }
        }
    }
    fun commitSupport(commentId: String, isSupport: Boolean, position: Int, isReply: Boolean) {
        launchOnIO {
            val result = repository.supportComment(commentId, isSupport)
            when (result) {
                is RequestResult.Success -> {
                    // isSupport, position and isReply are copied into the result so the observer
                    // can update the matching row.
                    val success = LocalSupportCommentResult(true, isSupport, commentId, position, isReply = isReply)
                    // The server description replaces the result's message only when it contains
                    // non-whitespace text.
                    if (result.description?.isNotBlank() == true) {
                        success.message = result.description
                    }
                    supportResult.postValue(success)
                }
                is RequestResult.Error -> {
                    val error = LocalSupportCommentResult(false, isSupport, commentId, position, isReply = isReply)
                    // Unlike the success branch, this check uses isNotEmpty, so a whitespace-only
                    // exception message is still used.
                    if (result.exception?.message?.isNotEmpty() == true) {
                        error.message = result.exception?.message.orEmpty()
                    }
                    supportResult.postValue(error)
                }
            }
        }
    }

    fun commitReport(commentId: String, position: Int) {
        launchOnIO {
            val result = repository.reportComment(commentId)
            when (result) {
                is RequestResult.Success -> {
                    // Report results follow the same pattern as support results and are keyed by
                    // comment id and list position.
                    val success = LocalReportCommentResult(true, commentId, position)
                    if (result.description?.isNotBlank() == true) {
                        success.message = result.description
                    }
                    reportResult.postValue(success)
                }
                is RequestResult.Error -> {
                    val error = LocalReportCommentResult(false, commentId, position)
                    if (result.exception?.message?.isNotEmpty() == true) {
                        error.message = result.exception?.message.orEmpty()
                    }
                    reportResult.postValue(error)
                }
            }
        }
    }



}
