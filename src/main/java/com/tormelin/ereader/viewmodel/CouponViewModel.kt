/*
 * Loads the coupon page inside launchOnIO and posts the outcome to pageResult. The repository's
 * RequestResult is translated into ViewResult: Success carries the page value, and Error carries
 * the exception.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.CouponPage
import com.tormelin.ereader.repository.CouponRepository

class CouponViewModel : BaseViewModel() {
    companion object {
        private fun createRepository() = CouponRepository()
    }

    private val repository by lazy { createRepository() }
    /**
     * pageResult is a plain MutableLiveData, so an observer that attaches later still receives the
     * last posted page or error.
     */
    val pageResult by lazy { MutableLiveData<ViewResult<CouponPage>>() }

    fun loadCouponPage() {
        launchOnIO {
            val result = repository.getCouponPage()
            when (result) {
                is RequestResult.Success -> {
                    pageResult.postValue(ViewResult.Success(result.value))
                }
                is RequestResult.Error -> {
                    pageResult.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }
}
