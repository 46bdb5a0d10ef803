/*
 * Loads the return-to-reading recommendation page for a book and chapter through a lazily created
 * BookRepository inside launchOnIO. It then posts the outcome to returnReadRecommendPageData as
 * ViewResult.Success with the page or ViewResult.Error with the exception. That field is a plain
 * MutableLiveData, which keeps the last posted value for observers that attach later.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReturnReadRecommendPage
import com.tormelin.ereader.repository.BookRepository

/**
 * 回来阅读组件 ViewModel
 */
class ReturnReadRecommendViewModel : BaseViewModel() {

    private val bookRepository by lazy { BookRepository() }

    /** 回来阅读推荐数据 */
    val returnReadRecommendPageData by lazy { createPageLiveData() }

    /**
     * 异步加载回来阅读推荐数据
     *
     * @param bookId 书籍 ID
     * @param chapterId 章节 ID
     */
    fun getReturnReadRecommendPage (bookId: String, chapterId: String) {
        launchOnIO {
            when (val result = bookRepository.getReturnReadRecommendPage(bookId, chapterId)) {
                is RequestResult.Success -> returnReadRecommendPageData.postValue(ViewResult.Success(result.value))
                is RequestResult.Error -> returnReadRecommendPageData.postValue(ViewResult.Error(result.exception))
            }
        }
    }


    companion object {
        /**
         * Each call returns a new instance; the lazy field above calls it only once, so all
         * observers share that one.
         */
        fun createPageLiveData() = MutableLiveData<ViewResult<ReturnReadRecommendPage>>()

    }
}
