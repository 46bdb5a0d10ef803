/*
 * Loads a book list's detail through BookRepository on an IO coroutine and publishes the outcome
 * as a ViewResult in one live-data holder. Callers observe the holder returned by getBookListData,
 * then call getBookList; each call posts either Success with the books or Error with the request's
 * exception.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookListBook
import com.tormelin.ereader.repository.BookRepository

class BookListViewModel : BaseViewModel() {
    private val repository by lazy { BookRepository() }

    /**
     * The renamed getter keeps the JVM signature of this property apart from the explicit
     * getBookListData function.
     */
    @get:JvmName("bookListDataLazy")
    private val bookListData: MutableUnPeekLiveData<ViewResult<ArrayList<BookListBook>>> by lazy {
        MutableUnPeekLiveData()
    }

    fun getBookListData(): MutableUnPeekLiveData<ViewResult<ArrayList<BookListBook>>> {
        return bookListData
    }

    /**
     * 获取书单详情
     * @param id 书单ID
     * @param type 书单类型
     * @param channel 渠道ID
     * @param schemeId 方案ID
     */
    fun getBookList(
        id: String, type: String, channel: String, schemeId: Int,
        channelId: Int, targetPageIndex: Int,
    ) {
        launchOnIO {
            when (val bookListResult =
                repository.getBookList(
                    id, type, channel, schemeId, channelId,
                    targetPageIndex,
                )) {
                is RequestResult.Success -> {
                    // Each book's parseSendId runs before posting, so observers see the parsed
                    // values; a null at any level skips the loop.
                    bookListResult.value?.listDetail?.bookList?.forEach {
                        it.parseSendId()
                    }
                    // A null value, listDetail or bookList still posts Success, carrying null.
                    bookListData.postValue(ViewResult.Success(bookListResult.value?.listDetail?.bookList))
                }
                is RequestResult.Error -> {
                    bookListData.postValue(ViewResult.Error(bookListResult.exception))
                }
            }
        }
    }
}
