/*
 * Posts the caller's map as a request body to getChapterPreviewInfo and returns the raw nullable
 * response, without the RequestResult wrapping the sibling requests use.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.ereader.model.ChapterPreviewPage

/**
 * 获取章预览内容
 */
internal suspend fun BookRepository.fetchChapterPreviewInfoRequest(
    businessParamMap: HashMap<String, Any?>,
): CDHttpRespData<ChapterPreviewPage>? {
    return resolveApiService().getChapterPreviewInfo(
        CDHttpRequest.createRequestBody(
            businessParamMap
        )
    )
}
