/*
 * Hands out shared caches keyed by a string: memory caches, disk caches, and dual caches that pair
 * one of each under the same key. Each kind lives in its own map inside this singleton, so callers
 * using the same key get the same instance back. Disk locations are worked out on first use from
 * the external cache path, falling back to the download cache path, and then stored. The temp disk
 * helpers turn values to and from JSON with Gson on the IO dispatcher. They ignore exceptions, so
 * a failed read simply gives null.
 */
package com.tormelin.ereader.core.cache

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.StorageUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CacheManager {

    /**
     * Built on first use, which here only happens in clearTmpDiskCacheAsync.
     */
    private val scope by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        createIoScope()
    }

    /**
     * The three maps share keys, so one cacheKey names a memory, a disk and a dual cache at once.
     */
    private val memoryCaches = mutableMapOf<String, CacheMemory>()
    private val diskCaches = mutableMapOf<String, CacheDisk>()
    private val dualCaches = mutableMapOf<String, DualCache>()

    private var defaultDiskRootDirPath: String? = ""
    private var tmpDiskDirPath: String? = ""

    private fun createIoScope() = CoroutineUtil.ioCoroutineScope("CacheManager")

    /**
     *
     * @param cacheKey 缓存key
     * @param diskCachePath 磁盘缓存的目录路径；目录已存在时，同个key只会对应一个实例
     * @param appVersion 版本
     * @param diskMaxSize 最大缓存数量，字节
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    @Throws(IOException::class)
    fun getCacheDisk(
        cacheKey: String = "defaultCache",
        diskCachePath: String = getDefaultDiskCacheRootDirPath(),
        appVersion: Long = 1L,
        diskMaxSize: Long = 50 * 1024 * 1024 /*50M*/
    ): CacheDisk {
        val file = File(diskCachePath)
        // When the directory exists, a stored instance for the key is reused. Otherwise a fresh
        // CacheDisk is made and replaces whatever the map held for that key.
        return if (file.exists()) {
            diskCaches[cacheKey] ?: CacheDisk(file, appVersion, diskMaxSize).also {
                diskCaches[cacheKey] = it
            }
        } else {
            CacheDisk(file, appVersion, diskMaxSize).also {
                diskCaches[cacheKey] = it
            }
        }
    }

    /**
     * A stored instance is returned whatever the size arguments are, e.g. getCacheMemory("a", 500)
     * after getCacheMemory("a", 100) returns the 100-unit cache.
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun getCacheMemory(
        cacheKey: String = "defaultCache",
        memoryMaxSize: Int = 100, /*单元容量*/
        memorySizeMode: CacheMemory.SizeMode = CacheMemory.SizeMode.Count
    ): CacheMemory = memoryCaches[cacheKey] ?: CacheMemory(cacheKey, memoryMaxSize, memorySizeMode).also {
        memoryCaches[cacheKey] = it
    }

    /**
     * 具体的缓存初始化方法用内部的了
     *
     * @param cacheKey 缓存Key
     * @param memoryMaxSize 最大缓存数量，字节
     * @param memorySizeMode 内存缓存容量大小的计算模式
     * @param diskCachePath 磁盘缓存的目录路径
     * @param appVersion 版本
     * @param diskMaxSize 最大缓存数量，字节
     */
    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class)
    fun getDualCache(
        cacheKey: String = "defaultCache",
        memoryMaxSize: Int = 100, /*单元容量*/
        memorySizeMode: CacheMemory.SizeMode = CacheMemory.SizeMode.Count,
        diskCachePath: String = getDefaultDiskCacheRootDirPath(),
        appVersion: Long = 1L,
        diskMaxSize: Long = 50 * 1024 * 1024 /*50M*/
    ): DualCache = dualCaches[cacheKey] ?: run {
        // Both parts are fetched through the keyed getters, so the same memory and disk caches are
        // also reachable directly by this cacheKey.
        val memory = getCacheMemory(cacheKey, memoryMaxSize, memorySizeMode)
        val disk = getCacheDisk(cacheKey, diskCachePath, appVersion, diskMaxSize)
        DualCache(memory, disk).also {
            dualCaches[cacheKey] = it
        }
    }

    suspend fun clearTmpDiskCache(key: String) {
        withContext(Dispatchers.IO) {
            try {
                getTmpDiskCache().remove(key)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Fire-and-forget variant: returns at once and runs the removal on the lazily created IO
     * scope.
     */
    fun clearTmpDiskCacheAsync(key: String) {
        scope.launch {
            clearTmpDiskCache(key)
        }
    }

    /**
     * 私有的用于获取保存在app私有目录cache里的磁盘缓存
     */
    fun getDefaultDiskCacheRootDirPath(): String {
        // Resolved only while still blank, then stored, e.g. an external cache path "/x/cache"
        // becomes "/x/cache/cdCache" for every later call.
        if (defaultDiskRootDirPath.isNullOrBlank()) {
            defaultDiskRootDirPath = StorageUtil.getExternalCachePath(CDApplication.appContext)
            if (defaultDiskRootDirPath.isNullOrBlank()) {
                // 这里是取不到cache目录，才会用到下载目录
                defaultDiskRootDirPath = StorageUtil.getDownloadCachePath()
            }
            defaultDiskRootDirPath += "/cdCache"
        }

        return defaultDiskRootDirPath ?: ""
    }

    /**
     * reified T lets the TypeToken keep generic arguments such as List<Book> for Gson. A missing
     * key and a parse failure both yield null.
     */
    suspend inline fun <reified T> getFromTmpDiskCache(key: String): T? = withContext(Dispatchers.IO) {
        var res: T?
        try {
            val json = getTmpDiskCache().getString(key) ?: return@withContext null
            val gson = Gson()
            val type = object : TypeToken<T>() {}.type
            res = gson.fromJson(json, type)
        } catch (e: Exception) {
            res = null
        }
        res
    }

    /**
     * 私有的用于获取保存在app私有目录中和用户数据相关的临时数据
     */
    @Throws(IOException::class)
    fun getTmpDiskCache(): CacheDisk =
        getCacheDisk("tmp", getTmpDiskCacheDirPath(), 1, 50 * 1024 * 1024 /*50M*/)

    /**
     * Same resolution as the default path but with the "/cdTmp" suffix, so temp data sits in a
     * sibling directory under the same base.
     */
    fun getTmpDiskCacheDirPath(): String {
        if (tmpDiskDirPath.isNullOrBlank()) {
            tmpDiskDirPath = StorageUtil.getExternalCachePath(CDApplication.appContext)
            if (tmpDiskDirPath.isNullOrBlank()) {
                // 这里是取不到cache目录，才会用到下载目录
                tmpDiskDirPath = StorageUtil.getDownloadCachePath()
            }
            tmpDiskDirPath += "/cdTmp"
        }

        return tmpDiskDirPath ?: ""
    }

    /**
     * The value is stored as Gson JSON text under key, and getFromTmpDiskCache reads it back with
     * the caller's type.
     */
    suspend fun saveToTmpDiskCache(key: String, value: Any) {
        withContext(Dispatchers.IO) {
            try {
                getTmpDiskCache().putString(key, Gson().toJson(value))
            } catch (e: Exception) {
            }
        }
    }
}
