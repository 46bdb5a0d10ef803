package com.tormelin.ereader.core.util

import com.google.gson.Gson

object GsonUtil {
    val gson = Gson()

    fun toJson(obj: Any?): String = gson.toJson(obj)

    fun toJson2(obj: Any?): String = toJson(obj)

    /** Null when [json] is null or not valid JSON for [clazz]. */
    fun <T> fromJson2(json: String?, clazz: Class<T>): T? {
        return try {
            gson.fromJson(json ?: return null, clazz)
        } catch (e: Exception) {
            null
        }
    }
}
