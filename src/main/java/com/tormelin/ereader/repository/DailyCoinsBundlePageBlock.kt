/*
 * Builds the daily coins bundle request from only the optional page source and book ID, then runs
 * fetchDailyCoinsBundlePage inside ReaderHttpRequest.httpExecute.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.model.DailyCoinsBundlePage
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.dailyCoinsBundlePageBlock(pageSource: String?, bookId: String?) = ReaderHttpRequest.httpExecute {
    // When both arguments are null or empty, an empty map is passed on.
    val map = HashMap<String, Any?>()
    // Optional parameters are only sent when present
    if (!pageSource.isNullOrEmpty()) {
        map["pageSource"] = pageSource
    }
    if (!bookId.isNullOrBlank()) {
        map["bookId"] = bookId
    }

    return@httpExecute fetchDailyCoinsBundlePage(map)
}
