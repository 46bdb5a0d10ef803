/*
 * Helpers for the cache layer: object persistence to files through Java serialization, byte-size
 * estimates used to weigh entries, and Drawable-to-Bitmap conversion. The constants hold shared
 * defaults, including the -1 sentinel for entries that never expire. Failures are swallowed
 * throughout. Reads and serialization return null, size estimates fall back to 1, and writes do
 * nothing.
 */
package com.tormelin.ereader.core.cache

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream

object CacheUtil {

    /**
     * A due time of -1 marks an entry with no expiry. put stores it for any non-positive duration.
     */
    const val DEFAULT_DUE_TIME_IN_MILLIS = -1L
    const val DEFAULT_CACHE_KEY = "defaultCache"
    /**
     * CacheSoftMemory uses this as its capacity: 100 entries in Count mode, or 100 size units in
     * Size mode.
     */
    const val DEFAULT_MEMORY_MAX_SIZE = 100
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    const val DEFAULT_DISK_MAX_SIZE = 50 * 1024 * 1024L
    const val TAG = "CDCache"

    fun getDataFormFileCache(cacheDir: String, name: String): Any? {
        val file = File(cacheDir + File.separator + name)
        if (file.exists()) {
            // A missing file and a failed read both give null, so callers cannot tell a stored
            // null from an error.
            return deserializeObject(file)
        }

        return null
    }

    fun deserializeObject(file: File): Any? {
        var stream: ObjectInputStream? = null
        return try {
            stream =
                ObjectInputStream(BufferedInputStream(FileInputStream(file), 2 * 1024))
            stream.readObject()
        } catch (e: Exception) {
            // Corrupt data, an unknown class or an IO error all end here as null. The finally
            // block still closes the stream.
            null
        } finally {
            try {
                stream?.close()
            } catch (closeException: Exception) {
            }
        }
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            // The drawable's own bitmap is returned, not a copy, so its byteCount reflects shared
            // memory.
            return drawable.bitmap
        }

        val bitmap: Bitmap
        // Drawables with no intrinsic size, such as plain colors, are rendered into a 1x1 bitmap.
        bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        }
        val canvas = Canvas(bitmap)
        // This overwrites the drawable's bounds as a side effect of drawing it.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun serializeObject(obj: Any): ByteArray? {
        var objectOutputStream: ObjectOutputStream? = null
        try {
            val baos = ByteArrayOutputStream()
            objectOutputStream = ObjectOutputStream(baos)
            objectOutputStream.writeObject(obj)
            objectOutputStream.flush()
            return baos.toByteArray()
        } catch (e: Exception) {
        } finally {
            try {
                objectOutputStream?.close()
            } catch (closeException: Exception) {
            }
        }
        return null
    }

    /**
     * 获取对象大小
     * @param any Any
     * @return Int
     */
    fun sizeof(any: Any): Int {
        if (any is String) {
            // A String is measured by its encoded bytes in the default charset. On Android that is
            // UTF-8, so "abc" gives 3 and "中" gives 3.
            return any.toByteArray().size
        } else if (any is ByteArray) {
            return any.size
        } else if (any is Drawable) {
            // A non-bitmap drawable gets a new bitmap allocated only to measure it. At 100x50 that
            // is 20000 bytes.
            return drawableToBitmap(any).byteCount
        } else if (any is Bitmap) {
            return any.byteCount
        }

        // 尽量不使用序列化的方式
        return sizeofByByteStreamSize(any)
    }

    /**
     * 序列化后统计字节数
     * */
    fun sizeofByByteStreamSize(any: Any): Int {
        val baos = ByteArrayOutputStream()
        var stream: ObjectOutputStream? = null

        try {
            stream = ObjectOutputStream(baos)
            stream.writeObject(any)
            stream.flush()
            // The count includes the serialization stream header, so it is somewhat larger than
            // the payload itself.
            return baos.size()
        } catch (e: Exception) {
        } finally {
            try {
                stream?.close()
            } catch (e: Exception) {
            }
        }
        // Objects that cannot be serialized weigh 1, the same as an entry in Count mode.
        return 1
    }

    fun writeDataToFileCache(cacheDir: String, fileName: String, obj: Any) {
        val resultBytes = serializeObject(obj)
        // Serializing first means a failed serialization never opens or truncates the target file.
        if (resultBytes == null) return
        var bufferedOutputStream: OutputStream? = null
        try {
            val file = File(cacheDir + File.separator + fileName)
            // Opening the stream replaces any existing file content. If the directory is missing,
            // the exception is swallowed and nothing is written.
            val outputStream: OutputStream = FileOutputStream(file)
            bufferedOutputStream = BufferedOutputStream(outputStream, 8 * 1024)
            bufferedOutputStream.write(resultBytes)
            bufferedOutputStream.flush()
        } catch (e: Exception) {
        } finally {
            try {
                bufferedOutputStream?.close()
            } catch (closeException: Exception) {
            }
        }
    }
}
