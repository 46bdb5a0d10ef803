/*
 * Reads JSON booleans leniently, accepting true/false literals, numbers, strings and null, and
 * writes them back as plain JSON booleans. read picks a path by the next token type, and string
 * tokens go through parseBoolean.
 */
package com.tormelin.ereader.util

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Gson布尔类型适配器，兼容数字和字符串形式的布尔值
 */
class GsonBooleanTypeAdapter : TypeAdapter<Boolean?>() {
    /**
     * The !! means a null value is never written as JSON null.
     */
    override fun write(writer: JsonWriter, o: Boolean?) {
        writeBoolean(writer, o!!)
    }

    @Throws(IOException::class)
    fun writeBoolean(out: JsonWriter, value: Boolean) {
        out.value(value)
    }

    /**
     * Matching is exact apart from case: " 0" is not blank and not "0", so it gives true, while
     * "FALSE" gives false.
     */
    fun parseBoolean(value: String?): Boolean {
        return if (value.isNullOrBlank()) {
            // Any non-blank string other than "0" or "false" is true; "0", "false" and blank
            // give false.
            return false
        } else value.equals("true", ignoreCase = true)
                || ("0" != value && !value.equals("false", ignoreCase = true)) //not equals
    }

    override fun read(inJsonReader: JsonReader): Boolean? {
        when (inJsonReader.peek()) {
            JsonToken.BOOLEAN -> return inJsonReader.nextBoolean()
            // Any non-zero integer is true: 2 gives true, 0 gives false.
            JsonToken.NUMBER -> return 0 != inJsonReader.nextInt()
            JsonToken.NULL -> {
                inJsonReader.nextNull()
                return null
            }

            JsonToken.STRING -> {
                val value = inJsonReader.nextString()
                return parseBoolean(value)
            }

            else -> {
                // peek does not consume, so this is the same token that failed the when, such as
                // BEGIN_OBJECT.
                val `val` = inJsonReader.peek()
                throw JsonParseException(
                    "Expected " + JsonToken.BOOLEAN + " or " + JsonToken.NUMBER + " but was " + `val`
                )
            }
        }
    }
}
