package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreCategoryListPage
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.BookstoreRankPage
import com.tormelin.ereader.model.BookstoreRefreshPage
import com.tormelin.ereader.model.BookstoreServerTabListPage
import com.tormelin.ereader.repository.httpapi.BookstoreApiService

/**
 * The bookstore's requests: the channel tabs, a channel's sections, a section's next batch, the
 * categories and the ranks.
 */
class BookstoreRepository {
    /**
     * The service is looked up on first use and kept for the repository's lifetime.
     */
    private val api by lazy { CDHttpRequest.getApiService(BookstoreApiService::class.java) }

    suspend fun fetchServerTabList(): RequestResult<BookstoreServerTabListPage> =
        ReaderHttpRequest.httpExecute { api.getBookstoreServerTabList(CDHttpRequest.createRequestBody()) }

    /**
     * One page of a channel's sections; [serverData] is the tab's ExtData, [skip] the sections and
     * [skipBooks] the books already shown.
     */
    suspend fun getChannelPage(
        serverData: String,
        channelId: Int,
        schemeId: Int,
        lastListIndex: Int,
        skip: Int,
        skipBooks: Int
    ): RequestResult<BookstoreChannelPage> = ReaderHttpRequest.httpExecute {
        // channelId goes out twice: once in the body and once as a separate string argument to the
        // call.
        api.getBookstoreChannel(
            CDHttpRequest.createRequestBody(
                mapOf(
                    "extData" to serverData, "channelId" to channelId, "schemeId" to schemeId,
                    "lastListIndex" to lastListIndex, "skip" to skip, "skipBooks" to skipBooks
                )
            ),
            channelId.toString()
        )
    }

    /** The recommendation channel shown after the last chapter of [bookId]; paged like [getChannelPage]. */
    suspend fun getEndBookChannelDetails(
        serverData: String, bookId: String, channelId: Int, schemeId: Int, lastListIndex: Int, skip: Int, skipBooks: Int
    ): RequestResult<BookstoreChannelPage> = ReaderHttpRequest.httpExecute {
        // Unlike the channel call, this one gets no separate channelId argument; the book goes in
        // the body as bookId.
        api.getBookstoreEndChapterList(
            CDHttpRequest.createRequestBody(
                mapOf(
                    "extData" to serverData, "bookId" to bookId, "channelId" to channelId, "schemeId" to schemeId,
                    "lastListIndex" to lastListIndex, "skip" to skip, "skipBooks" to skipBooks
                )
            )
        )
    }

    /**
     * The next batch of one section ("change another batch"); [source] is 0 from the bookstore, 1
     * from the end of a book.
     */
    suspend fun getBookstoreRefresh(
        extData: String,
        channelId: Int,
        schemeId: Int,
        listId: Int,
        listIndex: Int,
        skipBooks: Int,
        take: Int,
        source: Int
    ): RequestResult<BookstoreRefreshPage> = ReaderHttpRequest.httpExecute {
        // listId and listIndex pick the section. skipBooks counts the books it has already shown.
        // source is 0 from the bookstore and 1 from the end of a book.
        api.getBookstoreRefresh(
            CDHttpRequest.createRequestBody(
                mapOf(
                    "extData" to extData, "channelId" to channelId, "schemeId" to schemeId, "listId" to listId,
                    "listIndex" to listIndex, "skipBooks" to skipBooks, "take" to take, "source" to source
                )
            )
        )
    }

    /** Tells the server that a channel's sections do not fill the screen. */
    suspend fun reportNotFullScreen(channelId: Int): RequestResult<Unit> =
        ReaderHttpRequest.httpExecute { api.collectBookstoreAlert(CDHttpRequest.createRequestBody(mapOf("channelId" to channelId))) }

    /**
     * As with the channel page, channelId is sent in the body and as a separate string argument.
     */
    suspend fun getCategoryList(channelId: Int): RequestResult<BookstoreCategoryListPage> = ReaderHttpRequest.httpExecute {
        api.getBookstoreCategoryList(CDHttpRequest.createRequestBody(mapOf("channelId" to channelId)), channelId.toString())
    }

    /**
     * channelId is sent in the body and again as a separate string argument.
     */
    suspend fun getRankTabList(channelId: Int): RequestResult<BookstoreRankPage> = ReaderHttpRequest.httpExecute {
        api.getBookstoreRank(CDHttpRequest.createRequestBody(mapOf("channelId" to channelId)), channelId.toString())
    }
}
