/*
 * Passes values through a shared map: putTemp files a value under the prefix plus the current
 * milliseconds and returns that key, and takeTemp reads and removes it.
 */
package com.tormelin.ereader.util

/**
 * 临时透传参数
 */
object TempParamCache {

    @JvmField
    val store: MutableMap<String?, Any?> = mutableMapOf<String?, Any?>()

    /**
     * 放入临时透传参数
     */
    fun <T : Any> putTemp(value: T?,prefix:String): String {
        val uuid = "$prefix${System.currentTimeMillis()}"
        store[uuid] = value
        return uuid
    }
    /**
     * 取出临时透传参数
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> takeTemp(uuid: String?): T? {
        if (uuid == null) return null
        val value = (store[uuid] as? T)
        // Removal happens even if the cast fails.
        store.remove(uuid)
        return value
    }
}
