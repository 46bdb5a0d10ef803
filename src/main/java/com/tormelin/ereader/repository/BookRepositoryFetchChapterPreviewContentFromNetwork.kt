/*
 * Requests the preview page for one chapter by posting the book id, chapter id and the current
 * recharge-item config version, and returns the wrapped network result as it comes back.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ChapterPreviewPage

internal suspend fun BookRepository.fetchChapterPreviewContentFromNetwork(
    bookId: String,
    chapterId: String
): RequestResult<ChapterPreviewPage> {
    val params = HashMap<String, Any>()
    params["BookId"] = bookId
    params["ChapterId"] = chapterId
    params["configVer"] = CDConfigs.payRechargeItemConfigVersion
    return ReaderHttpRequest.httpExecute {
        resolveApiService().getChapterPreviewInfo(CDHttpRequest.createRequestBody(params))
    }
}
