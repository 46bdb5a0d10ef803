/*
 * Loads the category tabs for a channel on a background coroutine and publishes the outcome
 * through a lazily created live-data holder that the screen observes. A successful request yields
 * ViewResult.Success with the tab list, and a failed one yields ViewResult.Error with the
 * request's exception.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreCategoryTab
import com.tormelin.ereader.repository.BookstoreRepository

/**
 * [分类页面]ViewModel
 */
class BookstoreCategoryViewModel : BaseViewModel() {
    // 分类 tabs
    private val categoryTabsLazy = lazy { MutableUnPeekLiveData<ViewResult<ArrayList<BookstoreCategoryTab>?>>() }
    private val repository by lazy { BookstoreRepository() }
    val categoryTabsLiveData by categoryTabsLazy

    /**
     * 加载分类列表
     */
    fun loadCategoryList(channelId: Int) {
        launchOnIO {
            when (val result = repository.getCategoryList(channelId)) {
                is RequestResult.Success -> {
                    // The safe call yields a null list when the response value is null, so
                    // observers can receive Success with a null payload.
                    categoryTabsLiveData.postValue(ViewResult.Success(result.value?.categoryTabList))
                }
                is RequestResult.Error -> {
                    categoryTabsLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }
}
