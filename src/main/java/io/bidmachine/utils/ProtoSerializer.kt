/*
 * Turns Kotlin values into byte arrays: strings as UTF-8, booleans and numbers as fixed-width
 * big-endian bytes, and iterables as UTF-8 JSON text. toJsonValue recursively converts nested
 * maps, collections, arrays and enums into values org.json can hold.
 */
package io.bidmachine.utils

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONObject

internal fun String.stringToBytes(): ByteArray = this.toByteArray(StandardCharsets.UTF_8)

internal fun Iterable<*>.iterableToBytes(): ByteArray = toJsonValue().toString().toByteArray(StandardCharsets.UTF_8)

/**
 * The boolean is stored as a four-byte int, so true gives 00 00 00 01.
 */
internal fun Boolean.booleanToBytes(): ByteArray = (if (this) 1 else 0).intToBytes()

/**
 * Most significant byte first, so 258 becomes 00 00 01 02.
 */
internal fun Int.intToBytes(): ByteArray = allocateBigEndianBuffer(4).putInt(this).array()

internal fun Long.longToBytes(): ByteArray = allocateBigEndianBuffer(8).putLong(this).array()

internal fun Float.floatToBytes(): ByteArray = allocateBigEndianBuffer(4).putFloat(this).array()

internal fun allocateBigEndianBuffer(size: Int): ByteBuffer = ByteBuffer.allocate(size).order(ByteOrder.BIG_ENDIAN)

// Converts a value into a form JSONObject/JSONArray can hold; maps keep only String keys.
internal fun Any?.toJsonValue(): Any {
    return when {
        // Null maps to JSONObject.NULL, because JSONObject.put with a null value removes the key
        // instead of storing it.
        this == null -> JSONObject.NULL
        this is JSONObject || this is JSONArray -> this

        this is Map<*, *> -> JSONObject().apply {
            forEach { (key, value) ->
                if (key is String) {
                    put(key, value.toJsonValue())
                }
            }
        }

        this is Iterable<*> -> JSONArray().apply {
            forEach { put(it.toJsonValue()) }
        }

        // Arrays are handled by the Iterable branch.
        this is Array<*> -> this.asIterable().toJsonValue()
        // Enums are written by constant name.
        this is Enum<*> -> this.name
        this is Boolean || this is Number || this is String -> this
        else -> JSONObject.wrap(this) ?: JSONObject.NULL
    }
}
