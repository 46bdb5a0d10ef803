/*
 * Submits a book report through a lazily created BookRepository. It posts Success with the server
 * description, or Error with the exception, to reportResultLiveData.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.BookRepository

class BookDetailReportDialogViewModel : BaseViewModel() {

    private val bookRepositoryLazy = lazy {
        BookRepository()
    }

    private fun getBookRepository() = bookRepositoryLazy.value

    private val reportResultLiveDataLazy = lazy {
        MutableLiveData<ViewResult<Unit>>()
    }

    /**
     * The MutableLiveData is created on its first read, whether by an observer or by submitReport,
     * and the same instance is returned after that.
     */
    val reportResultLiveData get() = reportResultLiveDataLazy.value

    fun submitReport(bookId: String, reasonId: Int, email: String, reasonRemark: String) {
        launchOnIO {
            when (val result = getBookRepository().reportBook(bookId, reasonId, email, reasonRemark)) {
                is RequestResult.Success -> {
                    // postValue hands the value to the main thread, so if several reports finish
                    // before it runs, observers may only receive the last one.
                    reportResultLiveData.postValue(ViewResult.Success(Unit, result.description))
                }
                is RequestResult.Error -> {
                    reportResultLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

}
