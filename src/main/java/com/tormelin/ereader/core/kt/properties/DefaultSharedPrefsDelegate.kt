/*
 * Backs a Kotlin delegated property with one key in a SharedPreferences file, choosing the typed
 * getter or setter from the runtime type of the value or the default. Int, Long, String, Boolean
 * and Float map to native preference types. Any other value is Java-serialized, turned into an
 * ISO-8859-1 string and URL-encoded, then stored as a String; reads reverse those steps. Writes
 * use commit, so they finish on the calling thread.
 */
package com.tormelin.ereader.core.kt.properties

import android.content.Context
import android.content.SharedPreferences
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class DefaultSharedPrefsDelegate<T>(
    context: Context,
    private val key: String,
    private val defaultValue: T
) : ReadWriteProperty<Any?, T> {
    open val prefsName: String = context.packageName + "_preferences"
    /**
     * Lazy, so prefsName is read on first access, after any subclass override has been
     * initialized; mode 0 is the private mode.
     */
    private val prefs by lazy { context.getSharedPreferences(prefsName, 0) }

    @Suppress("UNCHECKED_CAST")
    private fun <A> deSerialization(str: String): A {
        val redStr = URLDecoder.decode(str, "UTF-8")
        // ISO-8859-1 maps each char back to exactly one byte, which restores the bytes that
        // serialize wrote.
        val byteArrayInputStream = ByteArrayInputStream(redStr.toByteArray(Charset.forName("ISO-8859-1")))
        val objectInputStream = ObjectInputStream(byteArrayInputStream)
        val obj = objectInputStream.readObject() as A
        objectInputStream.close()
        byteArrayInputStream.close()
        return obj
    }

    private fun <V> putValue(keyName: String, value: V): Boolean {
        return with(prefs.edit()) {
            when (value) {
                is Int -> putInt(keyName, value)
                is Long -> putLong(keyName, value)
                is String -> putString(keyName, value)
                is Boolean -> putBoolean(keyName, value)
                is Float -> putFloat(keyName, value)
                else -> putString(keyName, serialize(value))
            }.commit()
        }
    }

    // 对象序列化为 ISO-8859-1 字符串后再做 URL 编码保存
    private fun <A> serialize(obj: A): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(obj)
        val serStr = byteArrayOutputStream.toString("ISO-8859-1")
        val strEncode = URLEncoder.encode(serStr, "UTF-8")
        objectOutputStream.close()
        byteArrayOutputStream.close()
        return strEncode
    }

    /**
     * Removes every key in the file, not only this delegate's key, and so clears data of other
     * delegates that share the file.
     */
    fun clear() {
        prefs.edit().clear().commit()
    }

    operator fun contains(key: String) = prefs.contains(key)

    fun delete(key: String) {
        prefs.edit().remove(key).commit()
    }

    fun getAll() = prefs.all

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return getValue(key, defaultValue)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putValue(key, value)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <V> getValue(keyName: String, defaultValue: V): V {
        with(prefs) {
            // The branch follows the default's runtime type. For example, a Double default of 1.5
            // is not a listed type, so it takes the serialized-String path. When the key is
            // missing, the serialized default is deserialized, which yields a copy of the default.
            return when (defaultValue) {
                is Int -> getInt(keyName, defaultValue)
                is Long -> getLong(keyName, defaultValue)
                is String -> getString(keyName, defaultValue) ?: ""
                is Boolean -> getBoolean(keyName, defaultValue)
                is Float -> getFloat(keyName, defaultValue)
                else -> {
                    val json = getString(keyName, serialize(defaultValue))
                    deSerialization(json ?: "")
                }
            } as V
        }
    }
}
