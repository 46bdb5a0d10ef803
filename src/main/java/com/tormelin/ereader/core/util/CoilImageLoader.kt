/*
 * Configures the app-wide Coil image loader and offers helpers to clear or preload its caches.
 * initCoilLibrary installs a loader whose memory cache is sized by device RAM class and whose disk
 * cache lives under the app cache directory. The clear helpers look up the loader through the
 * application context. Each cache step swallows any error it throws, and the async variants run
 * the synchronous ones on a shared IO coroutine scope.
 */
package com.tormelin.ereader.core.util

import android.app.ActivityManager
import android.content.Context

import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.request.ImageRequest

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil

import okhttp3.OkHttpClient

import kotlinx.coroutines.launch

/**
 * [Coil] 扩展
 */
object CoilImageLoader {
    /**
     * 计算 coil 的内存缓存比例
     */
    private fun calcCoilMemoryCacheSizePercent(context: Context): Double {
        // The fraction of app memory given to the memory cache is 0.15 normally and 0.1 on low-RAM
        // devices; if reading the service fails, it stays at 0.15.
        var ratio = 0.15
        try {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val isLowRamDevice = activityManager.isLowRamDevice
            if (isLowRamDevice) {
                ratio = 0.1
            }
        } catch (ex: Exception) {
        }
        return ratio
    }

    /**
     * 清空所有缓存
     * @param memory 是否清空内存缓存
     * @param disk 是否清空磁盘缓存
     */
    fun clearAllCache(memory: Boolean = true, disk: Boolean = true) {
        // With both flags false there is nothing to do, so the loader lookup is skipped.
        if (!memory && !disk) return
        val coil = Coil.imageLoader(CDApplication.CONTEXT)
        if (memory) {
            try {
                // A loader built without a memory cache yields null and the step is skipped; a
                // swallowed error here still lets disk clearing run.
                coil.memoryCache?.clear()
            } catch (e: Throwable) {
            }
        }

        if (disk) {
            try {
                coil.diskCache?.clear()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * 清空所有缓存，异步执行
     * @param memory 是否清空内存缓存
     * @param disk 是否清空磁盘缓存
     */
    fun clearAllCacheAsync(memory: Boolean = true, disk: Boolean = true) {
        // Fire-and-forget: the caller is not told when clearing finishes.
        CoroutineUtil.globalIOCoroutineScope.launch {
            clearAllCache(memory, disk)
        }
    }

    /**
     * 清空指定缓存
     * @param memory 是否清空内存缓存
     * @param disk 是否清空磁盘缓存
     */
    fun clearCache(key: String, memory: Boolean = true, disk: Boolean = true) {
        if (!memory && !disk) return
        val coil = Coil.imageLoader(CDApplication.CONTEXT)
        if (memory) {
            try {
                // This key carries only the string, so it matches entries cached under exactly
                // that key with no extras.
                coil.memoryCache?.remove(MemoryCache.Key(key))
            } catch (e: Throwable) {
            }
        }

        if (disk) {
            try {
                // Disk entries are removed by the raw string key.
                coil.diskCache?.remove(key)
            } catch (e: Throwable) {
            }
        }
    }
    
    /**
     * 清空指定缓存，异步执行
     * @param memory 是否清空内存缓存
     * @param disk 是否清空磁盘缓存
     */
    fun clearCacheAsync(key: String, memory: Boolean = true, disk: Boolean = true) {
        CoroutineUtil.globalIOCoroutineScope.launch {
            clearCache(key, memory, disk)
        }
    }

    /**
     * 全局初始化 Coil
     */
    fun initCoilLibrary(context: Context) {
        try {
            val okHttpClient = OkHttpClient.Builder().build()

            // Hardware bitmaps are disabled so decoded bitmaps stay software-backed; if any
            // builder step throws, no loader is installed.
            Coil.setImageLoader(
                ImageLoader.Builder(context)
                    .crossfade(false)
                    .allowHardware(false)
                    .memoryCache {
                        MemoryCache.Builder(context)
                            .maxSizePercent(calcCoilMemoryCacheSizePercent(context))
                            .build()
                    }
                    .diskCache {
                        DiskCache.Builder()
                            .directory(context.cacheDir.resolve("coil_image_cache"))
                            .maxSizePercent(0.02)
                            .build()
                    }
                    .okHttpClient(okHttpClient)
                    .build()
            )
        } catch (e: Exception) {
        }
    }

    /**
     * 预加载到 disk 磁盘缓存
     */
    suspend fun preloadToDiskOnly(context: Context, key: String?) {
        // The request is processed through the loader's pipeline, but the returned result is
        // discarded, so a failed load goes unreported to the caller.
        val request = ImageRequest.Builder(context)
            .data(key)
            .memoryCachePolicy(CachePolicy.DISABLED) // 关键点：跳过内存
            .build()

        val imageLoader = Coil.imageLoader(context)
        // 直接执行请求
        imageLoader.execute(request)
        // 因为 diskCachePolicy 默认为 ENABLED，它会在 execute 过程中
        // 自动完成“下载 -> 写入磁盘”的操作，但不会存入 MemoryCache。
    }
}
