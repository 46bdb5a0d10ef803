/*
 * Each search request builds its body from a map and returns httpExecute's RequestResult. The
 * history is one list stored in shared preferences under "search_history" through
 * DefaultSharedPrefsDelegate, and it is read and written as a whole. Every history method returns
 * a fresh copy, so callers may change what they get without touching the stored list.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.properties.DefaultSharedPrefsDelegate
import com.tormelin.ereader.model.SearchHintPage
import com.tormelin.ereader.model.SearchHotPage
import com.tormelin.ereader.model.SearchResultPage
import com.tormelin.ereader.repository.httpapi.SearchApiService

/**
 * Search requests, and the search history kept on the device (newest first, at most
 * [MAX_HISTORY] words, each once).
 */
class SearchRepository {
    /**
     * Looked up on the first request and then reused for the life of this instance.
     */
    private val api by lazy { CDHttpRequest.getApiService(SearchApiService::class.java) }
    /**
     * Defaults to an empty list. Changes are stored only when a whole list is assigned, not by
     * editing a list read from it.
     */
    private var history by DefaultSharedPrefsDelegate(CDApplication.appContext, "search_history", arrayListOf<String>())

    /** [vip] is "1" to search the VIP area only. */
    suspend fun searchBook(keyword: String, pageIndex: Int, pageSize: Int, vip: String, channel: String): RequestResult<SearchResultPage> =
        ReaderHttpRequest.httpExecute {
            api.doSearch(
                CDHttpRequest.createRequestBody(
                    mapOf("keyword" to keyword, "pageIndex" to pageIndex, "pageSize" to pageSize, "vip" to vip, "channel" to channel)
                )
            )
        }

    suspend fun getHotSearch(channel: String): RequestResult<SearchHotPage> =
        ReaderHttpRequest.httpExecute { api.getHotList(CDHttpRequest.createRequestBody(mapOf("channel" to channel))) }

    suspend fun getSearchHint(keyword: String, channel: String): RequestResult<SearchHintPage> = ReaderHttpRequest.httpExecute {
        api.getRelatedKeywordList(CDHttpRequest.createRequestBody(mapOf("keyword" to keyword, "channel" to channel)))
    }

    /**
     * Returns a copy, so the caller's list is detached from the stored value.
     */
    fun getSearchHistory(): ArrayList<String> = ArrayList(history)

    fun addSearchHistory(keyword: String): ArrayList<String> {
        val word = keyword.trim()
        // Blank or whitespace-only input leaves the history unchanged.
        if (word.isEmpty()) return getSearchHistory()
        val list = getSearchHistory()
        // Matching ignores case. Adding "Cat" when "cat" is stored removes "cat" and puts "Cat"
        // first.
        list.removeAll { it.equals(word, true) }
        list.add(0, word)
        // With 10 words stored and a new word added, the list reaches 11 and the oldest (last)
        // word is dropped. Re-adding a stored word only moves it to the front.
        while (list.size > MAX_HISTORY) list.removeAt(list.size - 1)
        // Assigning writes the new list through the delegate, and the return reads it back.
        history = list
        return getSearchHistory()
    }

    fun clearSearchHistory(): ArrayList<String> {
        history = arrayListOf()
        return getSearchHistory()
    }

    companion object {
        const val MAX_HISTORY = 10
    }
}
