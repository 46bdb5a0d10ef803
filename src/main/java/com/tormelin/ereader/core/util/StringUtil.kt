/*
 * Pure string helpers for trimming trailing characters, repeating, converting to full width and
 * detecting digits.
 */
package com.tormelin.ereader.core.util

import java.util.regex.Pattern

object StringUtil {

    val ideographicSpace = '\u3000'.toString()

    fun trimEnd(str: String): String {
        var result = str
        try {
            var len = result.length
            // Only chars at or below the space character count, so trailing control chars are
            // removed but an ideographic space stays; "ab" followed by a space and a newline
            // becomes "ab".
            while (len > 0 && result[len - 1] <= ' ') {
                len -= 1
            }
            if (len < result.length) {
                result = result.substring(0, len)
            }
        } catch (e: Exception) {
            return result
        }
        return result
    }

    /**
     * An n of 0 or less returns an empty string.
     */
    fun repeat(str: String, n: Int): String {
        val sb = StringBuilder()
        for (i in 0 until n) {
            sb.append(str)
        }
        return sb.toString()
    }

    fun toFullWidth(input: String): String {
        val c = input.toCharArray()
        for (i in c.indices) {
            if (c[i] == ' ') {
                c[i] = '\u3000'
            } else if (c[i] in '!'..'~') {
                // 65248 is the offset from printable ASCII to the Unicode full-width forms: 'A'
                // (65) becomes 65313, the full-width A.
                c[i] = (c[i] + 65248).code.toChar()
            }
        }
        return String(c)
    }

    // Matches an optionally signed integer anywhere in the text
    fun containsDigit(source: String): Boolean {
        // find succeeds at the first digit, so the result is true exactly when the text has any
        // digit.
        val m = Pattern.compile("-?\\d+").matcher(source)
        return m.find()
    }

}
