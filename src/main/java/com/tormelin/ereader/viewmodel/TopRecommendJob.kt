package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookshelfTopRecommendPage

private suspend inline fun BookshelfViewModel.topRecommendJob(): RequestResult<BookshelfTopRecommendPage> {
    // Returns the repository result unchanged; errors pass straight to the caller.
    return repository.getTopRecommendPage()
}
