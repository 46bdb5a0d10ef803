/*
 * Backs the bookstore screen by loading the server tab list and the recent-read record and
 * publishing each through its own live data. A fetched tab page is published, saved to the cache,
 * and its schemeId is stored. If the fetch fails, the cached page is used instead, unless the
 * request came from a reset. A later refresh publishes again only when the server's schemeId
 * differs from the stored one.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreServerTab
import com.tormelin.ereader.model.LocalRecentReadInfo
import com.tormelin.ereader.repository.BookstoreRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BookstoreViewModel : BaseViewModel() {

    companion object {

        @JvmStatic
        private fun createRepository(): BookstoreRepository = BookstoreRepository()

        @JvmStatic
        private fun newServerTabLiveData() = MutableUnPeekLiveData<ArrayList<BookstoreServerTab>>()

        @JvmStatic
        private fun newRecentReadLiveData() = MutableUnPeekLiveData<LocalRecentReadInfo>()
    }

    /**
     * The repository, like both live data objects, is created on first access.
     */
    private val repository by lazy { createRepository() }
    @get:JvmName("serverTabListLazy")
    private val serverTabList by lazy { newServerTabLiveData() }
    @get:JvmName("recentReadInfoLazy")
    private val recentReadInfo by lazy { newRecentReadLiveData() }

    /**
     * Holds the schemeId of the last page that was published. It stays 0 until a fetched or cached
     * page is applied.
     */
    private var schemeId = 0

    /**
     * Both caches are cleared before the request, and skipCache is true. So if the fetch fails,
     * the list is not posted again from stale cached data.
     */
    fun resetServerTabList() {
        launchOnIO {
            AppBizDataManager.resetServerTabCache()
            AppBizDataManager.clearBookstoreTabCache()
            requestServerTabList(true)
        }
    }

    fun getServerTabList(): MutableUnPeekLiveData<ArrayList<BookstoreServerTab>> {
        return this.serverTabList
    }

    fun loadServerTabList() {
        launchOnIO {
            requestServerTabList()
        }
    }

    // skipCache：用于版本更新后重新请求接口。也就是说，若出现了错误或版本更新后没有tabList，则不从缓存中加载tabList
    private suspend fun requestServerTabList(skipCache: Boolean = false) = withContext(Dispatchers.IO) {
        // An error becomes null, so a single null check below decides whether to fall back to the
        // cache.
        val page = when (val respResult = repository.fetchServerTabList()) {
            is RequestResult.Success -> respResult.value
            is RequestResult.Error -> null
        }
        if (page != null) {
            schemeId = page.schemeId
            getServerTabList().postValue(page.tabList)
            AppBizDataManager.saveBookstoreTabCache(page)
        } else if (!skipCache) {
            val cachePage = AppBizDataManager.getBookstoreTabCache()
            if (cachePage != null) {
                // A cached page whose cacheTime is not above zero is deleted rather than shown.
                if (cachePage.cacheTime > 0) {
                    schemeId = cachePage.schemeId
                    getServerTabList().postValue(cachePage.tabList)
                } else {
                    AppBizDataManager.clearBookstoreTabCache()
                }
            }
        }
    }

    fun refreshServerTabList() {
        launchOnIO {
            val page = when (val respResult = repository.fetchServerTabList()) {
                is RequestResult.Success -> respResult.value
                is RequestResult.Error -> null
            }

            /*第一次请求tab接口若出错，导致没有tabList，则使用缓存数据；
            如果此时请求成功或者服务器发生版本更新了，也就是说，此时的schemeId肯定不等于缓存中的schemeId，则重新获取tabList*/
            if (page != null && schemeId != page.schemeId) {
                schemeId = page.schemeId
                AppBizDataManager.resetServerTabCache()
                AppBizDataManager.saveBookstoreTabCache(page)
                getServerTabList().postValue(page.tabList)
            }
        }
    }

    fun getRecentReadInfo(): MutableUnPeekLiveData<LocalRecentReadInfo> {
        return this.recentReadInfo
    }

    fun loadRecentReadInfo() {
        launchOnIO {
            val recentReadInfo = ReadBookDataManager.getRecentReadInfo()
            getRecentReadInfo().postValue(recentReadInfo)
        }
    }

    /**
     * Returns 0 when no page has been applied yet.
     */
    fun getSchemeId2(): Int {
        return this.schemeId
    }
}
