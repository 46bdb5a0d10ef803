/*
 * Loads one page of an author's book list through a lazily created BookRepository and posts the
 * outcome to authorBookListResult.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.AuthorBookListPage
import com.tormelin.ereader.repository.BookRepository

class AuthorBookListViewModel : BaseViewModel() {

    private val bookRepositoryLazy = lazy {
        BookRepository()
    }

    val authorBookListResult = MutableUnPeekLiveData<ViewResult<AuthorBookListPage>>()

    /**
     * The repository is built on the first call and reused by every later getBookList.
     */
    fun getBookRepository() = bookRepositoryLazy.value

    fun getBookList(bookId:String,authorId:String,targetPageIndex:Int){
        launchOnIO {
            val result = getBookRepository().getAuthorBookList(bookId,authorId,targetPageIndex)
            if (result is RequestResult.Success) {
                // parsedSendId runs on each book before the page is posted, so observers see the
                // books after that call. A null page or list skips the loop but still posts
                // Success with a null value.
                result.value?.bookList?.forEach {
                    it.parsedSendId()
                }
                authorBookListResult.postValue(ViewResult.Success(result.value))
            } else if (result is RequestResult.Error) {
                authorBookListResult.postValue(ViewResult.Error(result.exception))
            }
        }
    }

}
