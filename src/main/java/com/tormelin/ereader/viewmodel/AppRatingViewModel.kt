/*
 * Sends an app rating with an optional comment and tags, and fetches a page of rating tags, each
 * through UserRepository inside launchOnIO. Results reach the view only through the two posted
 * fields, so the view must observe them to see any outcome.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.AppRatingRefreshTagPage
import com.tormelin.ereader.repository.UserRepository

class AppRatingViewModel : BaseViewModel() {

    val refreshTagLiveData = MutableUnPeekLiveData<AppRatingRefreshTagPage>()
    val commentResultLiveData = MutableUnPeekLiveData<ViewResult<Unit>>()

    /**
     * Tag ids are joined with commas before sending, so [3, 7] becomes "3,7" and the default empty
     * list becomes an empty string. With needResult false the request is still made, but nothing
     * is posted.
     */
    fun writeAppComment(score: Double, comment: String = "", tagList: MutableList<Long> = mutableListOf(), needResult: Boolean = true) {
        launchOnIO {
            val repository = UserRepository.getInstance()
            val result = repository.writeAppComment(score, comment, tagList.joinToString(","))
            if (needResult) {
                when (result) {
                    is RequestResult.Success -> {
                        // Success carries the server's description along with Unit.
                        commentResultLiveData.postValue(ViewResult.Success(Unit, result.description))
                    }
                    is RequestResult.Error -> {
                        commentResultLiveData.postValue(ViewResult.Error(result.exception))
                    }
                }
            }
        }
    }

    fun refreshAppRatingTag(refreshToken: Int) {
        launchOnIO {
            val repository = UserRepository.getInstance()
            val result = repository.refreshAppRatingTag(refreshToken)
            // Only a success with a non-null page is posted. Errors and null values leave
            // refreshTagLiveData untouched.
            if (result is RequestResult.Success) {
                result.value?.let { refreshTagLiveData.postValue(it) }
            }
        }
    }

}
