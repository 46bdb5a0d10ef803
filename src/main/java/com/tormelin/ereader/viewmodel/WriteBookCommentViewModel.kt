/*
 * Submits a book comment with a score and posts the outcome as a ViewResult to
 * commitResultLiveData. The request runs in a coroutine started by launchOnIO, and a success is
 * also reported through ReportManager.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.CommentRepository

class WriteBookCommentViewModel : BaseViewModel() {

    /**
     * Built once per view model on first use, by the companion factory.
     */
    private val commentRepository: CommentRepository by lazy {
        createCommentRepository()
    }

    val commitResultLiveData = MutableLiveData<ViewResult<String>>()

    fun commitBookComment(
        bookId: String,
        content: String,
        score: Float
    ) {
        launchOnIO {
            when (val result = commentRepository.commitBookComment(bookId, content, score)) {
                is RequestResult.Success -> {
                    // Reporting happens only after a successful commit and before observers are
                    // notified.
                    ReportManager.comment()
                    // The success payload is the server's description, not the submitted comment
                    // text.
                    commitResultLiveData.postValue(
                        ViewResult.Success(
                            result.description
                        )
                    )
                }
                is RequestResult.Error -> {
                    commitResultLiveData.postValue(
                        ViewResult.Error(
                            exception = result.exception
                        )
                    )
                }
            }
        }
    }


    companion object {

        private fun createCommentRepository(): CommentRepository = CommentRepository()

    }

}
