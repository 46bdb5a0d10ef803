package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage

private suspend inline fun BookshelfViewModel.watchAdTaskJob(): RequestResult<BookshelfWatchAdTaskPage> {
    // Returns the repository result unchanged; errors pass straight to the caller.
    return repository.getWatchAdTaskPage()
}
