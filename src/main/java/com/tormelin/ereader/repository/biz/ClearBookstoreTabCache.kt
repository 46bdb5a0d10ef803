package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.core.cache.ALocalCache

private fun clearBookstoreTabCache(cache: ALocalCache): Boolean {
    // Returns whatever the cache reports for the removal of the bookstore tab key.
    return cache.remove(AppBizDataManager.getBookstoreTabCacheKey())
}
