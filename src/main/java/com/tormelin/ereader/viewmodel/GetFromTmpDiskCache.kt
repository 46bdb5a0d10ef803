package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.cache.CacheManager
import com.tormelin.ereader.model.BookshelfBottomRecommendBook
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 从本地的缓存获取底部推荐书籍对象
 */
private inline fun getFromTmpDiskCache(key: String): ArrayList<BookshelfBottomRecommendBook>? {
    return try {
        val recommendBookListStr = CacheManager.tmpDiskCache.getString(key)
        if (recommendBookListStr != null) {
            // TypeToken keeps the generic element type, so Gson builds
            // BookshelfBottomRecommendBook items rather than untyped maps.
            val list = Gson().fromJson<ArrayList<BookshelfBottomRecommendBook>>(
                recommendBookListStr,
                object : TypeToken<ArrayList<BookshelfBottomRecommendBook>>() {}.type
            )
            list
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
}
