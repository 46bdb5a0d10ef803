package com.tormelin.ereader.core.cache

import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * A cache of strings and objects in a folder, a file a key, each with an optional time to live.
 * When the folder holds more than maxSize bytes or maxCount files, the least recently written go first.
 */
class ALocalCache private constructor(private val dir: File, private val maxSize: Long, private val maxCount: Int) {

    /**
     * Each file is named by the key's hashCode, so keys with the same hash share one file.
     */
    private fun file(key: String) = File(dir, key.hashCode().toString())

    /** Keeps [value] for [saveTime] seconds (forever when saveTime is 0 or less). */
    @JvmOverloads
    fun put(key: String, value: String, saveTime: Int = 0) =
        write(key, value.toByteArray(Charsets.UTF_8), saveTime, STRING)

    @JvmOverloads
    fun put(key: String, value: Serializable, saveTime: Int = 0) =
        write(key, java.io.ByteArrayOutputStream().also { ObjectOutputStream(it).use { o -> o.writeObject(value) } }.toByteArray(), saveTime, OBJECT)

    fun getAsString(key: String): String? = read(key, STRING)?.toString(Charsets.UTF_8)

    fun getAsObject(key: String): Any? = read(key, OBJECT)?.let {
        try {
            // Bytes that do not deserialize read as null.
            ObjectInputStream(it.inputStream()).use { i -> i.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    fun remove(key: String): Boolean = file(key).delete()

    @Synchronized
    fun clear() {
        dir.listFiles()?.forEach { it.delete() }
    }

    @Synchronized
    private fun write(key: String, bytes: ByteArray, saveTime: Int, kind: Byte) {
        dir.mkdirs()
        // For example, saveTime 60 gives now plus 60,000 ms, and 0 means no expiry. The 1000L
        // keeps the multiplication from overflowing Int.
        val dueTime = if (saveTime > 0) System.currentTimeMillis() + saveTime * 1000L else 0L
        file(key).outputStream().use {
            // The file holds one kind byte, the due time as decimal text, a newline, and then the
            // value's bytes.
            it.write(kind.toInt())
            it.write(dueTime.toString().toByteArray())
            it.write('\n'.code)
            it.write(bytes)
        }
        // Files are sorted oldest first. The file just written is the newest, so it is evicted
        // last.
        val files = dir.listFiles()?.sortedBy { it.lastModified() }?.toMutableList() ?: return
        var size = files.sumOf { it.length() }
        // size > 1 keeps the newest file even when it alone is over maxSize.
        while (files.size > 1 && (files.size > maxCount || size > maxSize)) {
            val oldest = files.removeAt(0)
            size -= oldest.length()
            oldest.delete()
        }
    }

    @Synchronized
    private fun read(key: String, kind: Byte): ByteArray? {
        val f = file(key)
        if (!f.exists()) return null
        val data = f.readBytes()
        val end = data.indexOf('\n'.code.toByte())
        // An empty file, a file of the other kind, or one without the newline reads as missing.
        if (data.isEmpty() || data[0] != kind || end < 0) return null
        // The due time is the text between the kind byte and the newline. Unreadable text counts
        // as no expiry.
        val dueTime = String(data, 1, end - 1).toLongOrNull() ?: 0L
        // A due time of 0 never expires. A due time in the past deletes the file on read.
        if (dueTime in 1 until System.currentTimeMillis()) {
            f.delete()
            return null
        }
        return data.copyOfRange(end + 1, data.size)
    }

    companion object {
        private const val STRING: Byte = 1
        private const val OBJECT: Byte = 2
        private val caches = HashMap<String, ALocalCache>()

        /**
         * There is one instance per absolute path, so all writers to a folder share one lock.
         * maxSize and maxCount given later for the same path are ignored.
         */
        @JvmStatic
        @JvmOverloads
        @Synchronized
        fun get(dir: File, maxSize: Long = 50 * 1000 * 1000L, maxCount: Int = Int.MAX_VALUE): ALocalCache =
            caches.getOrPut(dir.absolutePath) { ALocalCache(dir, maxSize, maxCount) }
    }
}
