/*
 * Each public call starts a launchOnIO coroutine that asks CommentRepository and posts the outcome
 * to one LiveData, which the screen reads through the matching get...Data accessor. The text of
 * the comment and of each reply has its emojiContent parsed before posting, so the views receive
 * ready text. Likes of comments and of replies share one routine that differs only in the LiveData
 * it posts to. Like and report results carry the id, position and isReply back, so the screen can
 * update the right row.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.emoji.EmojiManager
import com.tormelin.ereader.ReaderConstants
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.model.LocalReportCommentResult
import com.tormelin.ereader.model.LocalSupportCommentResult
import com.tormelin.ereader.model.ReplyComment
import com.tormelin.ereader.repository.CommentRepository

/** A comment and its replies (CommentReplyListActivity): pages of replies, sending, likes and reports. */
class CommentReplyListViewModel : BaseViewModel() {
    private val repository by lazy { CommentRepository() }
    private val commentDetail = MutableLiveData<ViewResult<Comment>>()
    /**
     * A null value means the page failed, or that the answer had no reply list.
     */
    private val replyList = MutableUnPeekLiveData<ArrayList<ReplyComment>?>()
    /**
     * Null when the send failed or the answer had no item.
     */
    private val sendReply = MutableUnPeekLiveData<ReplyComment?>()
    private val reportComment = MutableUnPeekLiveData<LocalReportCommentResult>()
    private val supportComment = MutableUnPeekLiveData<LocalSupportCommentResult>()
    private val supportReply = MutableUnPeekLiveData<LocalSupportCommentResult>()

    fun getCommentDetailData(): LiveData<ViewResult<Comment>> = commentDetail
    fun getReplyListData(): LiveData<ArrayList<ReplyComment>?> = replyList
    fun getSendReplyData(): LiveData<ReplyComment?> = sendReply
    fun getReportCommentData(): LiveData<LocalReportCommentResult> = reportComment
    fun getSupportCommentData(): LiveData<LocalSupportCommentResult> = supportComment
    fun getSupportReplyData(): LiveData<LocalSupportCommentResult> = supportReply

    /**
     * Parsed at ReaderConstants.textSizePx, on the IO coroutine that loaded the text.
     */
    private fun emoji(text: String): CharSequence =
        EmojiManager.getInstance(CDApplication.appContext).parseEmoji(text, ReaderConstants.textSizePx)

    fun loadReplyList(bookId: String, commentId: String, pageIndex: Int) {
        launchOnIO {
            when (val result = repository.getCommentReplyList(bookId, commentId, pageIndex)) {
                is RequestResult.Success -> {
                    // A success without a comment leaves commentDetail as it was; only the reply
                    // list is posted.
                    result.value?.comment?.let {
                        it.emojiContent = emoji(it.content)
                        commentDetail.postValue(ViewResult.Success(it))
                    }
                    val replies = result.value?.replyList
                    replies?.forEach { it.emojiContent = emoji(it.content) }
                    replyList.postValue(replies)
                }
                is RequestResult.Error -> {
                    // A failure posts to both LiveData, so both observers hear of it.
                    commentDetail.postValue(ViewResult.Error(result.exception))
                    replyList.postValue(null)
                }
            }
        }
    }

    /**
     * replyToName goes only into the local ReplyComment as toName; the server receives replyToId.
     */
    fun sendReply(commentId: String, replyToId: String, replyToName: String, content: String) {
        launchOnIO {
            val result = repository.commitCommentReply(commentId, replyToId, content)
            // The reply is the first item of the first form; if any level is missing, the result
            // is null.
            val item = (result as? RequestResult.Success)?.value?.formList?.firstOrNull()?.dataItemList?.firstOrNull()
            sendReply.postValue(item?.let {
                ReplyComment(replyId = it.commentID, senderName = it.userName, headUrl = it.headUrl,
                    headFrameUrl = it.headFrameUrl, content = it.content, toName = replyToName,
                    emojiContent = emoji(it.content))
            })
        }
    }

    fun supportComment(commentId: String, isSupport: Boolean, position: Int, isReply: Boolean) =
        support(commentId, isSupport, position, isReply, supportComment)

    fun supportReply(replyId: String, isSupport: Boolean, position: Int, isReply: Boolean) =
        support(replyId, isSupport, position, isReply, supportReply)

    private fun support(id: String, isSupport: Boolean, position: Int, isReply: Boolean,
                        target: MutableUnPeekLiveData<LocalSupportCommentResult>) {
        launchOnIO {
            // isReply alone picks the endpoint, whichever public method was called; the target
            // only decides where the result goes.
            val result = if (isReply) repository.supportCommentReply(id, isSupport) else repository.supportComment(id, isSupport)
            val out = LocalSupportCommentResult(result is RequestResult.Success, isSupport, id, position, isReply = isReply)
            // The server's description on success, or the exception's message on error, replaces
            // the default message only when it has text.
            when (result) {
                is RequestResult.Success -> result.description?.takeIf { it.isNotBlank() }?.let { out.message = it }
                is RequestResult.Error -> result.exception?.message?.takeIf { it.isNotEmpty() }?.let { out.message = it }
            }
            target.postValue(out)
        }
    }

    fun reportComment(commentId: String, position: Int, isReply: Boolean) {
        launchOnIO {
            val result = repository.reportComment(commentId)
            // This always uses the comment report endpoint; isReply is only carried back with the
            // result.
            val out = LocalReportCommentResult(result is RequestResult.Success, commentId, position, isReply = isReply)
            when (result) {
                is RequestResult.Success -> result.description?.takeIf { it.isNotBlank() }?.let { out.message = it }
                is RequestResult.Error -> result.exception?.message?.takeIf { it.isNotEmpty() }?.let { out.message = it }
            }
            reportComment.postValue(out)
        }
    }
}
