/*
 * An in-memory key-value cache that keeps an LruCache behind a SoftReference, so the garbage
 * collector may drop the whole cache under memory pressure and getCache then starts over with an
 * empty one. Each value is wrapped in a TimedCacheValue carrying an absolute expiry time, and get
 * removes expired entries when they are read. mSizeMode chooses whether capacity counts entries or
 * approximate bytes from CacheUtil.sizeof. The reading and writing methods are synchronized on the
 * instance, but maxSize and size are not.
 */
package com.tormelin.ereader.core.cache

import android.graphics.Bitmap
import androidx.collection.LruCache
import java.lang.ref.SoftReference

/**
 * 软引用Cache存储器，内存
 * */
class CacheSoftMemory @JvmOverloads constructor(
    val cacheKey: String = "",
    val memoryMaxSize: Int = CacheUtil.DEFAULT_MEMORY_MAX_SIZE,
    mode: CacheMemory.SizeMode = CacheMemory.SizeMode.Count
) {

    var mSizeMode: CacheMemory.SizeMode = mode
        set(value) {
            field = value
            // LruCache records each entry's size when it is inserted, so entries sized under the
            // old mode are dropped rather than mixed with sizes from the new mode.
            getCache().evictAll()
        }

    private var cacheRef = SoftReference(
        createCache()
    )

    private fun getCache(): LruCache<String, CacheMemory.TimedCacheValue> {
        // Once the soft referent has been collected, every earlier entry is gone and callers see
        // an empty cache.
        return cacheRef.get() ?: SoftReference(
            createCache()
        ).also {
            cacheRef = it
        }.get()!!
    }

    private fun createCache(): LruCache<String, CacheMemory.TimedCacheValue> {
        // memoryMaxSize is read as an entry count or a byte total, depending on mSizeMode.
        return object : LruCache<String, CacheMemory.TimedCacheValue>(memoryMaxSize) {
            override fun entryRemoved(
                evicted: Boolean,
                key: String,
                oldValue: CacheMemory.TimedCacheValue,
                newValue: CacheMemory.TimedCacheValue?
            ) {
                try {
                    // A Bitmap is recycled when it is evicted, removed or replaced by a different
                    // object, so callers must not keep drawing a bitmap after it leaves the cache.
                    // Putting the same bitmap again under its key does not recycle it.
                    if (oldValue.value is Bitmap && oldValue.value !== newValue?.value) {
                        (oldValue.value as Bitmap).recycle()
                    }
                } catch (e: Exception) {
                }
            }

            override fun sizeOf(
                key: String,
                value: CacheMemory.TimedCacheValue
            ): Int {
                // In Size mode a 100x100 ARGB_8888 bitmap weighs 40000. In Count mode every entry
                // weighs 1, so the default limit of 100 means 100 entries.
                return if (mSizeMode == CacheMemory.SizeMode.Size) {
                    value.value?.let { CacheUtil.sizeof(it) } ?: 1
                } else {
                    1
                }
            }
        }
    }

    /**
     *  移除所有数据
     * */
    @Synchronized
    fun clear() {
        getCache().evictAll()
    }

    /**
     * 当前缓存内容中是否包含key
     * */
    @Synchronized
    operator fun contains(key: String): Boolean =
        try {
            // An entry counts as present even after its due time has passed, because only get
            // checks expiry. The lookup also marks the entry as recently used.
            getCache().get(key) != null
        } catch (e: Exception) {
            false
        }

    /**
     * 当前能允许缓存大小上限
     * */
    fun maxSize(): Int =
        getCache().maxSize()

    /**
     * 移除
     * */
    @Synchronized
    fun remove(key: String): Any? = try {
        getCache().remove(key)?.value
    } catch (e: Exception) {
        null
    }

    /**
     * 已缓存的条目个数/占用空间
     * */
    fun size(): Int =
        getCache().size()

    override fun toString(): String {
        return "$cacheKey@${Integer.toHexString(hashCode())}"
    }

    /**
     * 取出数据
     * */
    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    @Synchronized
    operator fun <T> get(key: String, defaultValue: T? = null): T? {
        try {
            return getCache().get(key)?.let { t ->
                if (t.dueTimeInMillis != CacheUtil.DEFAULT_DUE_TIME_IN_MILLIS && t.dueTimeInMillis < System.currentTimeMillis()) {
                    // 如果有期限则判断是否过期
                    getCache().remove(key)
                    defaultValue
                } else {
                    // Generic erasure makes this cast unchecked here, so a wrong T fails only
                    // where the caller uses the result.
                    t.value as T
                }
            } ?: defaultValue
        } catch (e: Exception) {
            // The exception is discarded and control falls through to return defaultValue.
            e.toString()
        }

        return defaultValue
    }

    /**
     * put( key , value , 有效期毫秒)
     * */
    @JvmOverloads
    @Synchronized
    fun put(
        key: String, value: Any?,
        dueTimeInMillis: Long = CacheUtil.DEFAULT_DUE_TIME_IN_MILLIS
    ) {
        // A null value is ignored, so put(key, null) leaves any existing entry in place.
        value ?: return
        try {
            // A zero or negative duration is stored as the -1 sentinel, which get treats as never
            // expiring.
            val dueTime = if (dueTimeInMillis <= 0) {
                CacheUtil.DEFAULT_DUE_TIME_IN_MILLIS
            } else {
                dueTimeInMillis + System.currentTimeMillis()
            }

            getCache().put(key, CacheMemory.TimedCacheValue(value, dueTime))
        } catch (e: Exception) {
        }
    }
}
