/*
 * Fetches the chapters a user holds for one book, turns them into local purchase records, hands
 * them to BookChapterManager and deletes files of expired ad-unlocked chapters. Bought chapter ids
 * become records of type 0 that are always valid. Ad-unlocked chapters become type 1, valid only
 * while not expired, and keep their unlock type and expiry days. The built list is returned with
 * the server's description and status code, while errors pass through untouched.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.BookChapterManager

internal suspend fun BookRepository.fetchPurchasedChapterInfoFromNetwork(
    bookId: String
): RequestResult<ArrayList<LocalPurchasedChapterInfo>> {
    val params = HashMap<String, Any>()
    params["BookId"] = bookId
    return when (
        val response = ReaderHttpRequest.httpExecute {
            resolveApiService().getPurchasedChapterList(CDHttpRequest.createRequestBody(params))
        }
    ) {
        is RequestResult.Success -> {
            // Stays empty when the response value is null, so such a success returns an empty list
            // and stores nothing.
            val purchasedChapterIdList = ArrayList<LocalPurchasedChapterInfo>()
            response.value?.let { chapterData ->
                if (!chapterData.chapterIdList.isNullOrEmpty()) {
                    chapterData.chapterIdList.forEach { chapterId ->
                        purchasedChapterIdList.add(
                            LocalPurchasedChapterInfo(
                                chapterId,
                                0,
                                true
                            )
                        )
                    }
                }
                if (!chapterData.adChapterList.isNullOrEmpty()) {
                    chapterData.adChapterList.forEach { chapter ->
                        purchasedChapterIdList.add(
                            LocalPurchasedChapterInfo(
                                chapter.chapterId,
                                1,
                                !chapter.beExpired(),
                                chapter.unlockType,
                                chapter.unlockExpireDays
                            )
                        )
                        // Expired ad chapters are still recorded, marked not valid, but their
                        // stored chapter file is removed.
                        if (chapter.beExpired()) {
                            BookChapterManager.deleteChapterFile(bookId, chapter.chapterId)
                        }
                    }
                }
                // Reached for any non-null value, even when both lists are empty, in which case an
                // empty list is stored.
                BookChapterManager.putPurchasedChapters(bookId, purchasedChapterIdList)
            }
            RequestResult.Success(
                value = purchasedChapterIdList,
                description = response.description,
                statusCode = response.statusCode
            )
        }

        is RequestResult.Error -> response
    }
}
