/*
 * Supplies ViewModelProvider with ChapterViewModel instances built from one book's id, name,
 * author and cover URL.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ChapterViewModelFactory(
    val bookId: String,
    val bookName: String,
    val bookAuthor: String,
    val coverUrl: String
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored.
        return ChapterViewModel(bookId, bookName, bookAuthor, coverUrl) as T
    }
}
