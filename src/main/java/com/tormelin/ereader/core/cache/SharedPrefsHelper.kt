/*
 * Wraps one named SharedPreferences store with typed getters that fall back to defaults and
 * setters that write at once. All writes pass through a single editor created at construction, and
 * each put, remove or clear calls commit, which blocks the calling thread until the write
 * finishes. The companion works out where the backing XML file sits under the app data directory,
 * so callers can check for a store or delete it by name without opening it.
 */
package com.tormelin.ereader.core.cache

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import java.io.File

/**
 * SharedPreferences kotlin版本增强工具类
 */
class SharedPrefsHelper(
    context: Context,
    name: String,
    mode: Int = Context.MODE_PRIVATE
) {
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences(name, mode)
    /**
     * Public and shared, so any edits a caller stages here are committed together with the next
     * put, remove or clear.
     */
    val editor: SharedPreferences.Editor = sharedPrefs.edit()

    fun clear() {
        // The boolean result of commit is dropped, so a failed write is not reported to the
        // caller.
        editor.clear().commit()
    }

    operator fun contains(key: String): Boolean = sharedPrefs.contains(key)

    fun getAll(): MutableMap<String, *> = sharedPrefs.all

    fun getBoolean(key: String, defValue: Boolean = false): Boolean =
        sharedPrefs.getBoolean(key, defValue)

    fun getFloat(key: String, defValue: Float = -1f): Float =
        sharedPrefs.getFloat(key, defValue)

    /**
     * With the -1 default, a stored -1 looks the same as a missing key.
     */
    fun getInt(key: String, defValue: Int = -1): Int = sharedPrefs.getInt(key, defValue)

    fun getLong(key: String, defValue: Long = -1L): Long = sharedPrefs.getLong(key, defValue)

    fun getString(key: String, defValue: String = ""): String =
        sharedPrefs.getString(key, defValue) ?: ""

    fun getStringSet(key: String, defValue: MutableSet<String> = HashSet()): MutableSet<String> =
        sharedPrefs.getStringSet(key, defValue) ?: HashSet()

    fun putBoolean(key: String, value: Boolean) {
        editor.putBoolean(key, value).commit()
    }

    fun putFloat(key: String, value: Float) {
        editor.putFloat(key, value).commit()
    }

    fun putInt(key: String, value: Int) {
        editor.putInt(key, value).commit()
    }

    fun putLong(key: String, value: Long) {
        editor.putLong(key, value).commit()
    }

    fun putString(key: String, value: String) {
        editor.putString(key, value).commit()
    }

    fun putStringSet(key: String, value: MutableSet<String>) {
        editor.putStringSet(key, value).commit()
    }

    fun remove(key: String) {
        editor.remove(key).commit()
    }

    companion object {
        fun getSharedPreferenceDir(context: Context): File {
            return File(ContextCompat.getDataDir(context), "shared_prefs")
        }

        fun isSharedPreferencesFileExist(context: Context, spName: String): Boolean {
            // A store named "reader" maps to shared_prefs/reader.xml.
            val spFileName = "$spName.xml"
            val spFile = File(getSharedPreferenceDir(context), spFileName)
            return spFile.exists()
        }

        fun deleteSharedPreferencesFile(context: Context, spName: String): Boolean {
            val spFileName = "$spName.xml"
            val spFile = File(getSharedPreferenceDir(context), spFileName)
            return if (spFile.exists()) {
                spFile.delete()
            } else {
                // A missing file counts as success, so false only means the delete failed.
                true
            }
        }
    }
}
