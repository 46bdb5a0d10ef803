/*
 * Holds values of any type in an LRU cache keyed by string, with optional expiry per entry. Each
 * value is wrapped with a due time, and get drops an expired entry lazily. Capacity counts either
 * entries or estimated sizes, depending on the size mode. A Bitmap is recycled when its entry is
 * removed or replaced by a different object. Exceptions inside the synchronized methods are
 * swallowed.
 */
package com.tormelin.ereader.core.cache

import android.graphics.Bitmap
import androidx.collection.LruCache

private const val DEFAULT_CACHE_KEY = ""
private const val DEFAULT_CACHE_SIZE = 100

class CacheMemory @JvmOverloads constructor(
    val cacheKey: String = DEFAULT_CACHE_KEY,
    cacheSize: Int = DEFAULT_CACHE_SIZE,
    mSizeMode: SizeMode = SizeMode.Count
) {

    // Changing the size mode invalidates all cached sizes, so the cache is cleared
    var mSizeMode: SizeMode = mSizeMode
        set(value) {
            field = value
            mLruCache.evictAll()
        }

    /**
     * dueTimeInMillis is an absolute wall-clock time, or -1 for no expiry.
     */
    class TimedCacheValue(
        var value: Any?,
        var dueTimeInMillis: Long
    )

    private val mLruCache: LruCache<String, TimedCacheValue> =
        object : LruCache<String, TimedCacheValue>(cacheSize) {
            override fun sizeOf(key: String, value: TimedCacheValue): Int {
                // In Size mode an entry weighs CacheUtil.sizeof of its value, and 1 when the value
                // is null. In Count mode every entry weighs 1, so cacheSize is then an entry
                // count.
                return if (mSizeMode === SizeMode.Size) {
                    value.value?.let { CacheUtil.sizeof(it) } ?: 1
                } else 1
            }

            override fun entryRemoved(
                evicted: Boolean,
                key: String,
                oldValue: TimedCacheValue,
                newValue: TimedCacheValue?
            ) {
                try {
                    // Skips recycling when the same Bitmap is put again under its own key, because
                    // the new entry still uses it.
                    if (oldValue.value is Bitmap && newValue?.value !== oldValue.value) {
                        val bitmap: Bitmap? = oldValue.value as Bitmap
                        bitmap!!.recycle()
                    }
                } catch (e: Exception) {
                }
            }
        }

    @Synchronized
    fun clear() {
        mLruCache.evictAll()
    }

    @Synchronized
    fun contains(s: String): Boolean {
        return try {
            val value = mLruCache[s]
            value != null
        } catch (e: Exception) {
            false
        }
    }

    @Synchronized
    @JvmOverloads
    operator fun <T> get(s: String, defaultValue: T? = null): T? {
        return try {
            val value = mLruCache[s] ?: return defaultValue
            // Example: a put with ttl 5000 at time 1000 stores a due time of 6000. A get at time
            // 6001 removes the entry and returns defaultValue.
            if (value.dueTimeInMillis != -1L && value.dueTimeInMillis < System.currentTimeMillis()) {
                mLruCache.remove(s)
                defaultValue
            } else {
                value.value as T?
            }
        } catch (e: Exception) {
            e.toString()
            defaultValue
        }
    }

    fun maxSize(): Int {
        return mLruCache.maxSize()
    }

    @Synchronized
    @JvmOverloads
    fun put(s: String, o: Any?, ttlInMillis: Long = -1) {
        try {
            // A put of null leaves any existing entry unchanged. A ttl of zero or less means the
            // entry never expires.
            if (o == null) return
            val cacheValue =
                TimedCacheValue(o, if (ttlInMillis <= 0) -1 else System.currentTimeMillis() + ttlInMillis)
            mLruCache.put(s, cacheValue)
        } catch (e: Exception) {
        }
    }

    @Synchronized
    fun remove(s: String): Any? {
        return try {
            val value = mLruCache.remove(s)
            value?.value
        } catch (e: Exception) {
            null
        }
    }

    fun size(): Int {
        return mLruCache.size()
    }

    override fun toString(): String {
        return cacheKey + "@" + Integer.toHexString(hashCode())
    }

    enum class SizeMode {
        Size, Count
    }
}
