/*
 * Limits edited text to a total width of maxLength units, where each character counts charWidth
 * units (one by default). filter measures the part of dest that is kept, adds the width of the
 * incoming source and, if the sum exceeds the limit, trims source via truncateIndex and notifies
 * the optional OnExceedListener.
 */
package com.tormelin.ereader.widget

import android.text.InputFilter
import android.text.Spanned

class LengthInputFilter(
    private val maxLength: Int,
    private val listener: OnExceedListener?
) : InputFilter {

    interface OnExceedListener {
        fun onExceed()
    }

    open fun charWidth(c: Char): Int {
        return 1
    }

    /**
     * Sums widths outside the replaced range [excludeStart, excludeEnd), and an empty range counts
     * everything. For dest "abcd" with 1..3 replaced, only a and d count, giving 2.
     */
    protected fun measureWidth(
        source: CharSequence,
        excludeStart: Int,
        excludeEnd: Int
    ): Int {
        var width = 0
        var index = 0
        for (c in source) {
            if (excludeStart == excludeEnd || excludeStart > index || index >= excludeEnd)
                width += charWidth(c)
            index++
        }
        return width
    }

    /**
     * Walks back from maxIndex - 1, subtracting widths until the excess maxWidth is used up, and
     * returns that index as the number of characters to keep. It returns 0 if the excess is never
     * covered.
     */
    protected fun truncateIndex(source: CharSequence, minIndex: Int, maxIndex: Int, maxWidth: Int): Int {
        var width = maxWidth
        if (minIndex <= maxIndex - 1) {
            for (i in maxIndex - 1 downTo minIndex) {
                width -= charWidth(source[i])
                if (width <= 0)
                    return i
            }
        }
        return 0
    }

    protected fun getTextWidth(source: CharSequence?): Int {
        if (!source.isNullOrEmpty()) {
            var width = 0
            for (c in source) {
                width += charWidth(c)
            }
            return width
        }
        return 0
    }

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {

        if (source.isNullOrEmpty())
            return ""

        // Example: maxLength 5, dest width 4 with nothing replaced and source "xyz" give max = 4 +
        // 3 - 5 = 2. truncateIndex then reaches width 0 at index 1, so "x" is kept and the total
        // is 5.
        val max = measureWidth(dest!!, dstart, dend) + getTextWidth(source) - maxLength
        if (max > 0) {
            val index = truncateIndex(source, 0, source.length, max)
            listener?.onExceed()
            // An index of 0 rejects the whole source by returning an empty string.
            return if (index > 0) {
                source.subSequence(0, index)
            } else {
                ""
            }
        }
        return source
    }
}
