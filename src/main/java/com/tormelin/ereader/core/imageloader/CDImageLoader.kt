/*
 * Wraps Coil 3's process-wide singleton ImageLoader so the reader can load images by URL or other
 * data into views, custom targets or memory. initialize sets up that singleton once. It gets an
 * OkHttp-backed fetcher for Coil Uris, a memory cache sized from the device's RAM class and a disk
 * cache under the app cache directory. enqueue, enqueueSized and load turn their flags into an
 * ImageRequest and queue it without waiting. preload, downloadImage and the drawable and bitmap
 * wrappers suspend on execute and turn failures into null. Every call reaches the loader through
 * SingletonImageLoader.get, so initialize must run before the first get for its configuration to
 * apply, since setSafe leaves an already created singleton in place.
 */
package com.tormelin.ereader.core.imageloader

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.Px
import androidx.annotation.WorkerThread

import coil3.Image
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.asDrawable
import coil3.toBitmap
import coil3.decode.BlackholeDecoder
import coil3.disk.DiskCache
import coil3.disk.directory
import coil3.memory.MemoryCache
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.CachePolicy
import coil3.request.Disposable
import coil3.request.ImageRequest
import coil3.request.ImageResult
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.request.allowRgb565
import coil3.request.bitmapConfig
import coil3.request.crossfade
import coil3.request.error
import coil3.request.fallback
import coil3.request.placeholder
import coil3.request.target
import coil3.request.transformations
import coil3.size.Size
import coil3.size.SizeResolver
import coil3.target.Target
import coil3.transform.Transformation
import coil3.util.DebugLogger

import com.tormelin.component.http.HttpRequest
import com.tormelin.ereader.core.util.AppUtil

object CDImageLoader {

    /**
     * Set by initialize from AppUtil.isMainProcess and exposed to Java callers as a plain field.
     */
    @JvmField
    var isMainProcess = false
    /**
     * Guards initialize against running twice; it is set before setup is attempted, so a setup
     * that throws is not retried.
     */
    @JvmField
    var isInitialized = false

    /**
     * Queues a URL request asynchronously and returns the Disposable that can cancel it; with a
     * null target the result only reaches the caches.
     */
    fun enqueue(
        context: Context,
        url: String,
        onlyToDisk: Boolean = false,
        disableHardware: Boolean = false,
        sizeSolver: SizeResolver? = null,
        target: Target? = null
    ): Disposable {
        val builder = ImageRequest.Builder(context)
            .data(url)

        // Disk-only mode disables the memory cache and swaps in BlackholeDecoder, so the bytes are
        // fetched into the disk cache without a real bitmap decode.
        if (onlyToDisk) {
            builder
                .memoryCachePolicy(CachePolicy.DISABLED)
                .decoderFactory(BlackholeDecoder.Factory())
        }

        if (sizeSolver != null) {
            builder.size(sizeSolver)
        }

        if (disableHardware) {
            builder.allowHardware(false)
        }

        // Applied unconditionally; a null target is allowed and simply leaves no one to receive
        // the image.
        builder.target(target)

        val imageLoader = SingletonImageLoader.get(context)
        return imageLoader.enqueue(builder.build())
    }

    /**
     * Converts pixel dimensions into a fixed SizeResolver only when both are positive. For
     * example, 300 by 0 falls to the else branch and leaves Coil's default size resolution.
     */
    fun enqueueSized(
        context: Context,
        url: String,
        onlyToDisk: Boolean = false,
        disableHardware: Boolean = false,
        @Px width: Int = -1,
        @Px height: Int = -1,
        target: Target? = null
    ): Disposable {
        return if (width > 0 && height > 0) {
            enqueue(
                context = context,
                url = url,
                onlyToDisk = onlyToDisk,
                disableHardware = disableHardware,
                sizeSolver = SizeResolver(Size(width, height)),
                target = target
            )
        } else {
            enqueue(
                context = context,
                url = url,
                onlyToDisk = onlyToDisk,
                disableHardware = disableHardware,
                sizeSolver = null,
                target = target
            )
        }
    }

    /**
     * Preload image via Coil 3 execute() and return the loaded image.
     */
    @WorkerThread
    suspend fun preload(
        context: Context,
        url: String,
        onlyToDisk: Boolean = false,
        @Px width: Int = -1,
        @Px height: Int = -1
    ): Image? {
        // Builds the same disk-only and size options as enqueue, but runs the request in place
        // through execute instead of queueing it.
        val builder = ImageRequest.Builder(context)
            .data(url)

        if (onlyToDisk) {
            builder
                .memoryCachePolicy(CachePolicy.DISABLED)
                .decoderFactory(BlackholeDecoder.Factory())
        }

        if (width > 0 && height > 0) {
            builder.size(width, height)
        }

        val imageLoader = SingletonImageLoader.get(context)
        val result = imageLoader.execute(builder.build())
        // An ErrorResult yields null. In disk-only mode a success carries the BlackholeDecoder's
        // image rather than the real picture.
        return if (result is SuccessResult) {
            result.image
        } else {
            null
        }
    }

    /**
     * Resource ids of 0 or less mean no drawable is set. The vararg transformations come last, so
     * Kotlin callers pass the earlier options by name.
     */
    fun load(
        imageView: ImageView,
        data: Any?,
        placeholderResId: Int = 0,
        errorResId: Int = 0,
        fallbackResId: Int = 0,
        skipMemoryCache: Boolean = false,
        skipDiskCache: Boolean = false,
        allowAutoRgb565: Boolean = false,
        forceRgb565: Boolean = false,
        disableHardware: Boolean = false,
        @Px width: Int = -1,
        @Px height: Int = -1,
        listener: ImageRequest.Listener? = null,
        vararg transformations: Transformation
    ) {
        val imageLoader = SingletonImageLoader.get(imageView.context)
        val builder = ImageRequest.Builder(imageView.context)
            .data(data)
            .target(imageView)

        if (placeholderResId > 0) builder.placeholder(placeholderResId)
        if (errorResId > 0) builder.error(errorResId)
        if (fallbackResId > 0) builder.fallback(fallbackResId)

        if (skipMemoryCache) {
            builder.memoryCachePolicy(CachePolicy.DISABLED)
        }

        if (skipDiskCache) {
            builder.diskCachePolicy(CachePolicy.DISABLED)
        }

        if (allowAutoRgb565) {
            builder.allowRgb565(true)
        }

        // Forces RGB_565 whatever allowAutoRgb565 says, whereas allowRgb565 only lets Coil choose
        // it.
        if (forceRgb565) {
            builder.bitmapConfig(Bitmap.Config.RGB_565)
        }

        if (disableHardware) {
            builder.allowHardware(false)
        }

        // Both dimensions must be positive; otherwise Coil sizes the request from the ImageView
        // target.
        if (width > 0 && height > 0) {
            builder.size(width, height)
        }

        listener?.let {
            builder.listener(it)
        }

        if (transformations.isNotEmpty()) {
            builder.transformations(*transformations)
        }

        imageLoader.enqueue(builder.build())
    }

    @JvmOverloads
    fun initialize(
        context: Context,
        debug: Boolean = false
    ) {
        if (isInitialized) {
            return
        }
        // Marked before the try block, so a failure below still counts as initialized and is
        // swallowed silently.
        isInitialized = true
        isMainProcess = AppUtil.isMainProcess(context)
        try {
            // A fresh client is built from the shared HttpRequest builder, so image traffic uses
            // its own client instance configured like the app's.
            val okHttpClient = HttpRequest.createNewOkHttpClientBuilder()
                .build()

            val builder = ImageLoader.Builder(context)
                .crossfade(false)
                .memoryCache {
                    createMemoryCache(context)
                }
                .diskCache {
                    createDiskCache(context)
                }
                .components {
                    // Registers the OkHttp fetcher for coil3.Uri data, which is the type string
                    // URLs map to before fetching.
                    add(
                        OkHttpNetworkFetcherFactory(okHttpClient), Uri::class
                    )
                }
            if (debug) {
                builder.logger(DebugLogger())
            }
            // setSafe stores a factory that builds the loader lazily, on the first
            // SingletonImageLoader.get.
            SingletonImageLoader.setSafe {
                buildImageLoader(builder, it)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Builds the singleton ImageLoader from the prepared builder.
     */
    private fun buildImageLoader(builder: ImageLoader.Builder, context: Context): ImageLoader {
        // Builds the loader from the builder prepared in initialize, which already carries the
        // context and caches.
        return builder.build()
    }

    private fun createDiskCache(context: Context): DiskCache {
        // Lives in cache_dir/cd_image_cache and is capped at 2 percent of that volume's space,
        // within Coil's default size bounds.
        return DiskCache.Builder()
            .directory(context.cacheDir.resolve("cd_image_cache"))
            .maxSizePercent(0.02)
            .build()
    }

    private fun createMemoryCache(context: Context): MemoryCache {
        return MemoryCache.Builder()
            .maxSizePercent(context, memoryCacheRatio(context))
            .build()
    }

    /**
     * Returns 0.10 on low-RAM devices and 0.15 otherwise, or when the service lookup throws. At
     * 0.15, a 256 MB memory class allows about 38 MB of cached bitmaps.
     */
    fun memoryCacheRatio(context: Context): Double {
        return try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            if (am.isLowRamDevice) 0.10 else 0.15
        } catch (e: Exception) {
            0.15
        }
    }

    suspend fun downloadAsDrawable(
        context: Context,
        url: String,
        skipMemoryCache: Boolean = false,
        skipDiskCache: Boolean = false,
        allowAutoRgb565: Boolean = false,
        forceRgb565: Boolean = false,
        disableHardware: Boolean = false,
        @Px width: Int = -1,
        @Px height: Int = -1
    ): Drawable? {
        // Returns null for three cases: downloadImage itself returns null, the result is an
        // ErrorResult, or conversion throws.
        return try {
            val result = downloadImage(
                context, url, skipMemoryCache, skipDiskCache,
                allowAutoRgb565, forceRgb565, disableHardware, width, height
            )
            if (result is SuccessResult) {
                // Wraps the Coil Image as an Android Drawable using the context's resources.
                result.image?.asDrawable(context.resources)
            } else null
        } catch (e: Exception) {
            null
        }
    }

    suspend fun downloadAsBitmap(
        context: Context,
        url: String,
        skipMemoryCache: Boolean = false,
        skipDiskCache: Boolean = false,
        allowAutoRgb565: Boolean = false,
        forceRgb565: Boolean = false,
        disableHardware: Boolean = false,
        @Px width: Int = -1,
        @Px height: Int = -1
    ): Bitmap? {
        return try {
            val result = downloadImage(
                context, url, skipMemoryCache, skipDiskCache,
                allowAutoRgb565, forceRgb565, disableHardware, width, height
            )
            if (result is SuccessResult) {
                // Converts the Coil Image to a Bitmap; this path returns null on exactly the same
                // cases as downloadAsDrawable.
                result.image?.toBitmap()
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Runs a one-shot request with the same cache, RGB_565, hardware and size switches as load,
     * but without target, placeholders or transformations. It returns the raw ImageResult,
     * including ErrorResult, and null only when building or executing throws.
     */
    suspend fun downloadImage(
        context: Context,
        url: String,
        skipMemoryCache: Boolean = false,
        skipDiskCache: Boolean = false,
        allowAutoRgb565: Boolean = false,
        forceRgb565: Boolean = false,
        disableHardware: Boolean = false,
        @Px width: Int = -1,
        @Px height: Int = -1
    ): ImageResult? {
        return try {
            val builder = ImageRequest.Builder(context)
                .data(url)

            if (skipMemoryCache) builder.memoryCachePolicy(CachePolicy.DISABLED)
            if (skipDiskCache) builder.diskCachePolicy(CachePolicy.DISABLED)
            if (allowAutoRgb565) builder.allowRgb565(true)
            if (forceRgb565) builder.bitmapConfig(Bitmap.Config.RGB_565)
            if (disableHardware) builder.allowHardware(false)
            if (width > 0 && height > 0) builder.size(width, height)

            val imageLoader = SingletonImageLoader.get(context)
            imageLoader.execute(builder.build())
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns before touching the singleton when neither flag is set. Each clear runs in its own
     * runCatching, so a memory-cache failure does not stop the disk clear.
     */
    fun clearCache(context: Context, memory: Boolean, disk: Boolean) {
        if (!memory && !disk) {
            return
        }
        val imageLoader = SingletonImageLoader.get(context)
        if (memory) {
            runCatching { imageLoader.memoryCache?.clear() }
        }
        if (disk) {
            runCatching { imageLoader.diskCache?.clear() }
        }
    }

}
