/*
 * Loads two things for the ranking screen on background coroutines: the rank tabs of a channel,
 * and one page of books for a chosen rank. Each load turns the repository's RequestResult into a
 * ViewResult and posts it to its own lazily created live-data holder. Tab and book observers
 * therefore update independently. The two loads share no state and can be called in either order.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookListBook
import com.tormelin.ereader.model.BookstoreRankTab
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.BookstoreRepository

/**
 * [排行页面]ViewModel
 */
class BookstoreRankViewModel : BaseViewModel() {
    // 排行 Tabs
    private val rankTabsLazy = lazy {
        MutableUnPeekLiveData<ViewResult<ArrayList<BookstoreRankTab>?>>()
    }
    private val bookstoreRepositoryLazy = lazy { BookstoreRepository() }
    private val bookstoreRepository by bookstoreRepositoryLazy
    val rankTabsLiveData by rankTabsLazy

    fun loadRankTabs(channelId: Int) {
        launchOnIO {
            when (val result = bookstoreRepository.getRankTabList(channelId)) {
                is RequestResult.Success -> {
                    rankTabsLiveData.postValue(ViewResult.Success(result.value?.rankTabList))
                }
                is RequestResult.Error -> {
                    rankTabsLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    // 排行Books
    private val rankBooksLazy = lazy {
        MutableUnPeekLiveData<ViewResult<ArrayList<BookListBook>?>>()
    }
    private val bookRepositoryLazy = lazy { BookRepository() }
    private val bookRepository by bookRepositoryLazy

    val rankBooksLiveData by rankBooksLazy

    fun loadRankBooks(id: String, type: String, channel: String, pageIndex: Int) {
        launchOnIO {
            // The two zero arguments are fixed here, so only pageIndex changes from one page
            // request to the next.
            when (val result = bookRepository.getBookList(id, type, channel, 0, 0, pageIndex)) {
                is RequestResult.Success -> {
                    // Each book runs parseSendId before the list is posted, so observers get
                    // already processed books; a null list skips this and is posted as a null
                    // payload.
                    result.value?.listDetail?.bookList?.forEach{
                        it.parseSendId()
                    }

                    rankBooksLiveData.postValue(ViewResult.Success(result.value?.listDetail?.bookList))
                }
                is RequestResult.Error -> {
                    rankBooksLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }
}
