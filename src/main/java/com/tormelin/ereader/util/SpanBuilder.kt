/*
 * Builds styled text by finding regex matches in a string and attaching Android spans to each
 * match. applyBracketStyles styles [bracketed] segments and then strips the brackets. The other
 * methods style integer or decimal numbers with strikethrough, color, size or bold. Every method
 * returns an empty string for blank input, and all but applyBracketStyles catch any exception and
 * return an unstyled copy of the input.
 */
package com.tormelin.ereader.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorInt
import com.tormelin.ereader.widget.NumberColorSpan
import java.util.regex.Pattern

object SpanBuilder {
    /**
     *  用于删除[]按照 italic 和 bold 参数添加格式以及指定 color
     */
    fun applyBracketStyles(
        text: String,
        color: Int,
        italic: Boolean,
        bold: Boolean,
        textSize: Int
    ): SpannableStringBuilder {
        // Whitespace-only text also counts as blank and yields an empty builder rather than the
        // spaces.
        if (text.isBlank()) {
            return SpannableStringBuilder("")
        }
        val spannable = SpannableStringBuilder(text)
        // Matches a '[', then one or more non-']' characters, then a ']', so '[]' is left
        // untouched and in '[a[b]' the match starts at the first '['.
        val matcher = Pattern.compile("\\[([^\\]]+)\\]").matcher(text)
        val removePostion: MutableList<Int> = ArrayList()
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            // Spans cover the whole match including both brackets. A size of 0 or less skips the
            // size span, and the one-argument AbsoluteSizeSpan reads the size as pixels.
            if (textSize > 0) {
                spannable.setSpan(
                    AbsoluteSizeSpan(textSize),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Bold and italic together use one BOLD_ITALIC span rather than two separate styles.
            if (bold && italic) {
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD_ITALIC),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else if (bold) {
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else if (italic) {
                spannable.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // A color value of 0 is treated as no color and adds no span.
            if (color != 0) {
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // 收集待删除位置
            removePostion.add(start) // '['

            // end is exclusive, so end - 1 is the index of the closing bracket.
            removePostion.add(end - 1) // ']'
        }

        // 从后往前删除，避免位置偏移
        for (i in removePostion.indices.reversed()) {
            // For 'a[bc]d' the positions are [1, 4]: index 4 is deleted, then index 1, giving
            // 'abcd' with the spans now covering 'bc'. Going forward would have moved the ']' from
            // 4 to 3 before its deletion.
            val pos = removePostion[i]
            spannable.delete(pos, pos + 1)
        }
        return spannable
    }

    /**
     * 删除线
     */
    fun strikethroughNumbers(content: CharSequence): SpannableString {
        if (content.isBlank()) {
            return SpannableString("")
        }
        try {
            val spannable = SpannableString(content)
            // Matches runs of digits with an optional leading minus, so '12.5' is struck as two
            // separate matches, '12' and '5'.
            val pattern = Pattern.compile("-?\\d+")
            val matcher = pattern.matcher(content)
            while (matcher.find()) {
                spannable.setSpan(
                    StrikethroughSpan(),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannable
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(content)
        }
    }

    /**
     * 数字颜色
     */
    fun setNumberColorSpan(
        content: CharSequence,
        color: Int,
        isBold: Boolean = true
    ): SpannableString {
        if (content.isBlank()) {
            return SpannableString("")
        }
        try {
            val spannable = SpannableString(content)
            val pattern = Pattern.compile("-?\\d+")
            val matcher = pattern.matcher(content)
            while (matcher.find()) {
                // Each integer match, such as '-3' in 'x-3' with its minus, gets a NumberColorSpan
                // with the given color.
                spannable.setSpan(
                    NumberColorSpan(color),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannable
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(content)
        }
    }

    /**
     * 数字颜色
     */
    fun setDecimalColorSpan(content: CharSequence, color: Int): SpannableString {
        if (content.isBlank()) {
            return SpannableString("")
        }
        try {
            val spannable = SpannableString(content)
            // The decimal pattern takes an optional sign, digits and an optional fraction, so
            // '+3.5' is one match, while '1.' matches only '1' and '.5' only '5'.
            val pattern = Pattern.compile("(\\-|\\+)?\\d+(\\.\\d+)?")
            val matcher = pattern.matcher(content)
            while (matcher.find()) {
                spannable.setSpan(
                    NumberColorSpan(color),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannable
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(content)
        }
    }

    /**
     * 小数大小
     */
    fun setDecimalSizeSpan(content: CharSequence, size: Int, isBold: Boolean = true): SpannableString {
        if (content.isBlank()) {
            return SpannableString("")
        }
        try {
            val spannable = SpannableString(content)
            val pattern = Pattern.compile("(\\-|\\+)?\\d+(\\.\\d+)?")
            val matcher = pattern.matcher(content)
            while (matcher.find()) {
                // The Boolean passed to AbsoluteSizeSpan is its dip flag: with the default true
                // the size is in dp, with false it is in pixels, and no bold style is added here.
                spannable.setSpan(
                    AbsoluteSizeSpan(size, isBold), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannable
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(content)
        }
    }

    /**
     * 小数大小并加粗
     */
    fun setDecimalSizeBold(
        content: CharSequence,
        size: Int,
        isBold: Boolean = true
    ): SpannableString {
        if (content.isBlank()) {
            return SpannableString("")
        }
        try {
            val sp = SpannableString(content)
            val p = Pattern.compile("(\\-|\\+)?\\d+(\\.\\d+)?")
            val m = p.matcher(content)
            while (m.find()) {
                sp.setSpan(
                    AbsoluteSizeSpan(size, isBold), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Bold is added as a separate StyleSpan on every match regardless of isBold, which
                // only picks dp or pixel units for the size.
                sp.setSpan(
                    StyleSpan(Typeface.BOLD), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return sp
        } catch (e: Exception) {
            // Failures here return the unstyled copy without printing a stack trace.
            return SpannableString(content)
        }
    }

    /**
     * 数字颜色
     */
    fun setNumberColor(
        content: CharSequence,
        @ColorInt color: Int
    ): SpannableString {
        if (content.isBlank()) {
            return SpannableString("")
        }
        try {
            val spannable = SpannableString(content)
            val pattern = Pattern.compile("-?\\d+")
            val matcher = pattern.matcher(content)
            while (matcher.find()) {
                // Colors every integer match with a plain ForegroundColorSpan.
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannable
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(content)
        }
    }

    /**
     * 小数颜色和大小
     */
    fun setDecimalColorSize(
        content: CharSequence,
        color: Int,
        size: Int,
        isBold: Boolean = true
    ): SpannableString {
        if (content.isBlank()) {
            return SpannableString("")
        }
        try {
            val sp = SpannableString(content)
            val p = Pattern.compile("(\\-|\\+)?\\d+(\\.\\d+)?")
            val m = p.matcher(content)
            while (m.find()) {
                // The size and color spans cover the same range, so each decimal gets both, and
                // isBold again acts as the dp flag of AbsoluteSizeSpan.
                sp.setSpan(
                    AbsoluteSizeSpan(size, isBold), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                sp.setSpan(
                    ForegroundColorSpan(color), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return sp
        } catch (e: Exception) {
            e.printStackTrace()
            return SpannableString(content)
        }
    }

    /**
     * 数字颜色
     *
     * @param numbers 需要着色的数字序号
     */
    fun setSelectedNumberColors(
        content: CharSequence, @ColorInt color: Int,
        numbers: ArrayList<Int>
    ): SpannableString {
        if (content.isBlank()) {
            return SpannableString("")
        }
        try {
            val spannable = SpannableString(content)
            val pattern = Pattern.compile("-?\\d+")
            val matcher = pattern.matcher(content)
            // Starting at -1 makes the first match index 0, so numbers holds zero-based match
            // indices. For '3 of 10, 7' with numbers [1], only '10' is colored and bolded.
            var position = -1
            while (matcher.find()) {
                position++
                if (numbers.contains(position)) {
                    // Indices past the match count, or repeated in numbers, have no effect; each
                    // selected match gets both the color and a BOLD span.
                    spannable.setSpan(
                        ForegroundColorSpan(color), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // 加粗
                    spannable.setSpan(
                        StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            return spannable
        } catch (e: Exception) {
            // Failures return an unstyled copy without logging.
            return SpannableString(content)
        }
    }
}
