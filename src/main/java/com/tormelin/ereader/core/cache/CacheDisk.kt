/*
 * Keeps strings, JSON, byte arrays and serializable objects in a DiskLruCache, where each entry
 * holds two values: index 0 is the payload and index 1 is an absolute expiry time in milliseconds,
 * stored as text. Every key is passed through CipherUtil.getStringMd5 before it reaches the cache.
 * Put methods open an editor, write the payload through a helper that closes the stream, then set
 * the expiry and commit, or abort if the write failed. Get methods take a snapshot and check the
 * expiry first, removing an expired entry and returning the default, and otherwise read index 0.
 * Failures are swallowed and become the default value or a no-op.
 */
package com.tormelin.ereader.core.cache

import com.jakewharton.disklrucache.DiskLruCache
import com.tormelin.ereader.core.util.CipherUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Serializable

/**
 * Simple disk-base cache
 * - maxSize: 50M
 */
class CacheDisk @JvmOverloads constructor(
    dictionary: File,
    appVersion: Long,
    maxSize: Long = 1024 * 1024 * 50
) {
    /**
     * Holds entries under the transformed key, never the caller's raw key.
     */
    private val diskCache: DiskLruCache

    /**
     * The value count of 2 passed to open must match the two slots used by the payload and expiry
     * helpers; appVersion is narrowed with toInt, which keeps only its low 32 bits.
     */
    init {
        if (!dictionary.exists()) {
            dictionary.mkdirs()
        }

        /**
         * @param valueCount the number of values per cache entry.
         * @param maxSize    the maximum number of bytes this cache should use to store.
         */
        diskCache = DiskLruCache.open(
            dictionary, appVersion.toInt(), 2 /* valueCount */,
            maxSize /* maxSize */
        )
    }

    /**
     * Closes the stream whether or not the write succeeds, so the editor's stream is finished
     * before commit or abort; returns false for null data or any I/O error.
     */
    private fun writeBytes(byteArray: ByteArray?, os: OutputStream): Boolean {
        if (byteArray == null) return false

        try {
            os.write(byteArray)
            os.flush()
            return true
        } catch (e: Exception) {
            return false
        } finally {
            try {
                os.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Closing the ObjectOutputStream also closes the editor stream underneath it.
     */
    private fun writeSerializable(serializable: Serializable?, os: OutputStream): Boolean {
        if (serializable == null) return false

        var o: ObjectOutputStream? = null
        try {
            o = ObjectOutputStream(os)
            o.writeObject(serializable)
            o.flush()
            return true
        } catch (e: Exception) {
            return false
        } finally {
            try {
                o?.close()
            } catch (e: Exception) {
            }
        }
    }

    private fun writeString(value: String?, os: OutputStream): Boolean {
        if (value == null) return false

        var bw: BufferedWriter? = null

        try {
            bw = BufferedWriter(OutputStreamWriter(os))
            bw.write(value)
            bw.flush()

            return true
        } catch (e: Exception) {
            return false
        } finally {
            try {
                bw?.close()
            } catch (e: Exception) {
            }
        }
    }

    private fun openInputStream(snapshot: DiskLruCache.Snapshot): InputStream? {
        return snapshot.getInputStream(0)
    }

    private fun openOutputStream(
        editor: DiskLruCache.Editor
    ): OutputStream? {
        return editor.newOutputStream(0)
    }

    /**
     * @param dueTime in millisecond, -1 for permanent, 0 for expired immediately
     */
    private fun setDueTime(editor: DiskLruCache.Editor, dueTime: Long): DiskLruCache.Editor {
        // -1: permanent
        // 0: expired immediately
        var time = -1L
        // Worked example: a dueTime of 60000 at a clock of 1000 stores 61000. A dueTime of 0
        // stores the current time, so any read at or after it counts as expired because readers
        // compare with >=.
        if (dueTime != -1L) {
            time = System.currentTimeMillis() + dueTime
        }
        editor.set(1, time.toString())
        return editor
    }

    /**
     * A missing value reads as -1 (permanent). Non-numeric text throws, and the callers' try
     * blocks turn that into the default.
     */
    private fun getDueTime(snapshot: DiskLruCache.Snapshot): Long {
        return snapshot.getString(1)?.toLong() ?: -1
    }

    /**
     * Any exception from the cache lookup is reported as a miss.
     */
    private fun getSnapshot(key: String): DiskLruCache.Snapshot? {
        try {
            return diskCache[CipherUtil.getStringMd5(key)]
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * DiskLruCache.delete closes the cache, so later calls on this instance throw inside their try
     * blocks and return defaults or do nothing.
     */
    fun clear() {
        try {
            diskCache.delete()
            diskCache.directory.delete()
        } catch (e: Exception) {
        }
    }

    @JvmOverloads
    fun getByteArray(key: String, defaultValue: ByteArray? = null): ByteArray? {
        try {
            val result: ByteArray
            val snapshot = getSnapshot(key) ?: return defaultValue

            val dueTime = getDueTime(snapshot)
            // Entry is -1 (never expires) or an absolute timestamp; an expired entry is removed on
            // read, so expiry is lazy and stale data stays on disk until it is read.
            if (dueTime != -1L && System.currentTimeMillis() >= dueTime) {
                remove(key)
                return defaultValue
            }
            val baos = ByteArrayOutputStream()
            // A null payload stream falls through the elvis to the default; otherwise the bytes
            // are copied in 512-byte chunks.
            openInputStream(snapshot)?.use { inputStream ->
                baos.use { inputStream.copyTo(it, 512) }
            } ?: return defaultValue
            result = baos.toByteArray()

            return result
        } catch (e: Exception) {
        }
        return defaultValue
    }

    @JvmOverloads
    fun getJsonArray(key: String, defaultValue: JSONArray? = null): JSONArray? {
        // Expiry and missing entries are handled by getString; only parse errors are handled here.
        val json = getString(key) ?: return defaultValue
        try {
            return JSONArray(json)
        } catch (e: JSONException) {
        }
        return defaultValue
    }

    @JvmOverloads
    fun getJsonObj(key: String, defaultValue: JSONObject? = null): JSONObject? {
        val json = getString(key) ?: return defaultValue
        try {
            // Catches Throwable, unlike getJsonArray, so even errors during parsing yield the
            // default.
            return JSONObject(json)
        } catch (e: Throwable) {
        }
        return defaultValue
    }

    @JvmOverloads
    fun <T> getSerializable(key: String, defaultValue: T? = null): T? {
        try {
            var serializable: T? = null
            val snapshot = getSnapshot(key) ?: return defaultValue

            val dueTime = getDueTime(snapshot)
            if (dueTime != -1L && System.currentTimeMillis() >= dueTime) {
                remove(key)
                return defaultValue
            }
            // The cast to T is unchecked and erased, so a wrong T does not fail here but at the
            // caller's first use of the result.
            openInputStream(snapshot)?.use { inputStream ->
                ObjectInputStream(inputStream).use { ois ->
                    @Suppress("UNCHECKED_CAST")
                    serializable = ois.readObject() as T?
                }
            } ?: return defaultValue

            return serializable
        } catch (e: Exception) {
        }
        return defaultValue
    }

    @JvmOverloads
    fun getString(key: String, defaultValue: String? = null): String? {
        try {
            val snapshot = getSnapshot(key) ?: return defaultValue

            val dueTime = getDueTime(snapshot)
            if (dueTime != -1L && System.currentTimeMillis() >= dueTime) {
                remove(key)
                return defaultValue
            }

            val inputStream = openInputStream(snapshot) ?: return defaultValue
            // Reads the whole payload as UTF-8 text into memory.
            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
            try {
                return reader.readText()
            } catch (e: Exception) {
            } finally {
                try {
                    reader.close()
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }

        return defaultValue
    }

    /**
     * @return The maximum number of bytes this cache should use to store
     */
    fun maxSize(): Long {
        return diskCache.maxSize
    }

    @JvmOverloads
    fun putByteArray(
        key: String, byteArray: ByteArray?, dueTimeInMillis: Long = -1
    ) {
        try {
            // A null value returns early and leaves any existing entry for the key untouched.
            if (null == byteArray) return

            // edit returns null while another edit for the same key is open, and the put is then
            // silently dropped.
            val editor = diskCache.edit(CipherUtil.getStringMd5(key))
                ?: return
            val os = openOutputStream(editor) ?: return

            // The expiry is written only after a successful payload write, before commit, so a
            // committed entry carries both values.
            if (writeBytes(byteArray, os)) {
                setDueTime(editor, dueTimeInMillis)
                editor.commit()
            } else {
                editor.abort()
            }
        } catch (e: Exception) {
        }
    }

    @JvmOverloads
    fun putJsonArray(
        key: String, jsonArray: JSONArray?, dueTimeInMillis: Long = -1
    ) {
        // A null array becomes a null string, which putString ignores.
        putString(key, jsonArray?.toString(), dueTimeInMillis)
    }

    @JvmOverloads
    fun putJsonObj(
        key: String, jsonObject: JSONObject?, dueTimeInMillis: Long = -1
    ) {
        putString(key, jsonObject?.toString(), dueTimeInMillis)
    }

    @JvmOverloads
    fun putSerializable(
        key: String, serializable: Serializable?, dueTimeInMillis: Long = -1
    ) {
        try {
            if (serializable == null) return

            val editor = diskCache.edit(CipherUtil.getStringMd5(key))
                ?: return
            val os = openOutputStream(editor) ?: return
            if (writeSerializable(serializable, os)) {
                setDueTime(editor, dueTimeInMillis)
                editor.commit()
            } else {
                editor.abort()
            }
        } catch (e: Exception) {
        }
    }

    @JvmOverloads
    fun putString(
        key: String, value: String?, dueTimeInMillis: Long = -1
    ) {
        try {
            if (value == null) return

            // Same flow as putByteArray; writeString uses the platform default charset.
            val editor = diskCache.edit(CipherUtil.getStringMd5(key))
                ?: return
            val os = openOutputStream(editor) ?: return
            if (writeString(value, os)) {
                setDueTime(editor, dueTimeInMillis)
                editor.commit()
            } else {
                editor.abort()
            }
        } catch (e: Exception) {
        }
    }

    fun remove(key: String): Boolean {
        try {
            // Returns false when the key is absent, when removal fails, or when an error is
            // thrown.
            return diskCache.remove(CipherUtil.getStringMd5(key))
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returns the number of bytes currently being used to store the values in
     * this cache.
     */
    fun size(): Long {
        // Counts the bytes of both values of every entry, so expiry strings add to the total that
        // is measured against maxSize.
        return diskCache.size()
    }
}
