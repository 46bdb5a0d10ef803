/*
 * Builds styled text by finding runs in a string with a regular expression and laying spans over
 * each match. formatBracketText picks out [bracketed] runs, styles them and then strips the
 * brackets. The number helpers pick out digit runs and give them strike, size, vertical-align,
 * bold or colour spans. Each number helper returns an empty string for blank input and an unstyled
 * copy of the input if styling throws. The short formatBracketText overload forwards to the full
 * one with no colour, no italics and a size from DisplayUtil.spToPx.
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
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.widget.VerticalAlignAbsoluteSizeTextSpan
import java.util.regex.Pattern

object SpannableStrUtil {
    /**
     * Styles every bracketed run and removes its brackets. Blank input, including whitespace only,
     * gives an empty builder. A textSize of 0 or less adds no size span, a textColor of 0 adds no
     * colour span, and AbsoluteSizeSpan reads this textSize as pixels.
     */
    fun formatBracketText(
        source: String,        //要处理的源文本
        textColor: Int,           //文字颜色
        isItalics: Boolean,         //倾斜
        isBold: Boolean,         //加粗
        textSize: Int //文字大小
    ): SpannableStringBuilder {
        if (source.isBlank()) {
            return SpannableStringBuilder("")
        }
        // 将文本全部转变成可编辑文本
        val ssb = SpannableStringBuilder(source)

        // 查找特定字符串的模板
        val template = "\\[([^\\]]+)\\]"
        // Matches '[' followed by one or more characters other than ']' and then ']', so "[]" is
        // left alone, and in "[a[b]" one match runs from the first '[' to the ']'.
        val pattern = Pattern.compile(template)
        val matcher = pattern.matcher(source)
        val mList: MutableList<Int> = ArrayList()
        while (matcher.find()) {
            // 对特殊字符做特殊处理
            var start: Int
            var end: Int
            start = matcher.start()
            end = matcher.end()
            // Each span covers the whole match, brackets included; when the brackets are deleted
            // below, the builder shrinks the spans to the inner text.
            if (textSize > 0) {
                val sizSpan = AbsoluteSizeSpan(textSize)
                ssb.setSpan(sizSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // 对特殊字符做特殊处理
            if (isBold && isItalics) {
                val attrSpan = StyleSpan(Typeface.BOLD_ITALIC)
                ssb.setSpan(attrSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (isBold) {
                val attrSpan = StyleSpan(Typeface.BOLD)
                ssb.setSpan(attrSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (isItalics) {
                val attrSpan = StyleSpan(Typeface.ITALIC)
                ssb.setSpan(attrSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // 对特殊字符做特殊处理
            if (textColor != 0) {
                val colorSpan = ForegroundColorSpan(textColor)
                ssb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Stores the index of '[' (start) and of ']' (end - 1), in ascending order since
            // matches never overlap. Example: "a[bc]d" matches 1..5, so 1 and 4 are stored.
            mList.add(start)
            end = end - 1
            mList.add(end)
        }
        // 删除多余的括号
        for (i in mList.size - 1 downTo 0) {
            val position = mList[i]
            ssb.delete(position, position + 1) // 从后往前删除，不会影响前面的删除的位置
        }
        return ssb
    }

    /**
     * Strikes each run of digits with an optional leading minus. A decimal such as "1.5" is struck
     * as two runs, "1" and "5", and the dot stays plain.
     */
    fun strikeNumbers(source: CharSequence): SpannableString {
        if (source.isBlank()) {
            return SpannableString("")
        }
        try{
            val spannableString = SpannableString(source)
            val pattern = Pattern.compile("-?\\d+").matcher(source)

            while (pattern.find()) {
                spannableString.setSpan(StrikethroughSpan(), pattern.start(), pattern.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            return spannableString
        }catch (e: Exception){
            e.printStackTrace()
            return SpannableString(source)
        }
    }

    /**
     * Gives each optionally negative integer run a VerticalAlignAbsoluteSizeTextSpan built from
     * textSize.
     */
    fun sizeNumbers(source: CharSequence, textSize: Int, dip: Boolean = true): SpannableString {
        if (source.isBlank()) {
            return SpannableString("")
        }
        try{
            val spannableString = SpannableString(source)
            val pattern = Pattern.compile("-?\\d+").matcher(source)

            while (pattern.find()) {
                spannableString.setSpan(
                    VerticalAlignAbsoluteSizeTextSpan(textSize),
                    pattern.start(),
                    pattern.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        }catch (e: Exception){
            e.printStackTrace()
            return SpannableString(source)
        }
    }

    /**
     * This pattern takes an optional '+' or '-' and a decimal part, so "-3.5" gets one span over
     * all four characters.
     */
    fun verticalAlignNumbers(source: CharSequence, textSize: Int): SpannableString {
        if (source.isBlank()) {
            return SpannableString("")
        }
        try{
            val spannableString = SpannableString(source)
            val pattern = Pattern.compile("(\\-|\\+)?\\d+(\\.\\d+)?").matcher(source)

            while (pattern.find()) {
                val span = VerticalAlignAbsoluteSizeTextSpan(textSize)
                spannableString.setSpan(
                    span,
                    pattern.start(),
                    pattern.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        }catch (e: Exception){
            e.printStackTrace()
            return SpannableString(source)
        }
    }

    /**
     * dip is passed on to AbsoluteSizeSpan, so textSize is read as dp when true and as px when
     * false. With onlyNumber the sign is not matched: in "+3.5" only "3.5" is resized.
     */
    fun absoluteSizeNumbers(source: CharSequence, textSize: Int, dip: Boolean = true, onlyNumber:Boolean = false): SpannableString {
        if (source.isBlank()) {
            return SpannableString("")
        }
        try{
            val spannableString = SpannableString(source)
            val pattern = if(onlyNumber) Pattern.compile("\\d+(\\.\\d+)?").matcher(source) else Pattern.compile("(\\-|\\+)?\\d+(\\.\\d+)?").matcher(source)

            while (pattern.find()) {
                spannableString.setSpan(
                    AbsoluteSizeSpan(textSize, dip),
                    pattern.start(),
                    pattern.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        }catch (e: Exception){
            e.printStackTrace()
            return SpannableString(source)
        }
    }

    /**
     * Puts a size span and a bold span over each signed decimal number. A failure here returns the
     * plain copy without printing a stack trace.
     */
    fun boldSizedNumbers(source: CharSequence, textSize: Int, dip: Boolean = true): SpannableString {
        if (source.isBlank()) {
            return SpannableString("")
        }
        try{
            val spannableString = SpannableString(source)
            val pattern = Pattern.compile("(\\-|\\+)?\\d+(\\.\\d+)?").matcher(source)

            while (pattern.find()) {
                spannableString.setSpan(
                    AbsoluteSizeSpan(textSize, dip),
                    pattern.start(),
                    pattern.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    pattern.start(),
                    pattern.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        }catch (e: Exception){
            return SpannableString(source)
        }
    }

    /**
     * foregroundColor is an ARGB int, so 0 makes the digits fully transparent.
     */
    fun colorNumbers(source: CharSequence, @ColorInt foregroundColor: Int): SpannableString {
        if (source.isBlank()) {
            return SpannableString("")
        }
        try{
            val spannableString = SpannableString(source)
            val pattern = Pattern.compile("-?\\d+").matcher(source)

            while (pattern.find()) {
                spannableString.setSpan(
                    ForegroundColorSpan(foregroundColor), pattern.start(),
                    pattern.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        }catch (e: Exception){
            e.printStackTrace()
            return SpannableString(source)
        }
    }

    /**
     * Sizes and colours each signed decimal number; dip picks dp or px for textSize, as in
     * absoluteSizeNumbers.
     */
    fun colorAndSizeNumbers(source: CharSequence, color: Int, textSize: Int,dip: Boolean = true): SpannableString {
        if (source.isBlank()) {
            return SpannableString("")
        }
        try{
            val spannableString = SpannableString(source)
            val pattern = Pattern.compile("(\\-|\\+)?\\d+(\\.\\d+)?").matcher(source)


            while (pattern.find()) {
                spannableString.setSpan(
                    AbsoluteSizeSpan(textSize, dip),
                    pattern.start(),
                    pattern.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(color), pattern.start(),
                    pattern.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        }catch (e: Exception){
            e.printStackTrace()
            return SpannableString(source)
        }
    }

    /**
     * Styles only those matches whose zero-based order among the integer runs is in positionList.
     * Example: for "1 a 22 b 3" with [1], only "22" becomes coloured and bold. Indices with no
     * match and duplicate indices have no effect.
     */
    fun colorBoldNumbersAt(
        source: CharSequence,
        @ColorInt foregroundColor: Int,
        positionList: ArrayList<Int>
    ): SpannableString {
        if (source.isBlank()) {
            return SpannableString("")
        }
        try{
            val spannableString = SpannableString(source)
            val pattern = Pattern.compile("-?\\d+").matcher(source)

            // Starts at -1 so that the first pre-increment gives index 0; every match is counted,
            // styled or not.
            var count = -1
            while (pattern.find()) {
                ++count
                if (!positionList.contains(count)) {
                    continue
                }

                spannableString.setSpan(
                    ForegroundColorSpan(foregroundColor), pattern.start(),
                    pattern.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    pattern.start(),
                    pattern.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        }catch (e: Exception){
            return SpannableString(source)
        }
    }

    /** The bracketed parts of source at textSize sp, with the brackets removed, bold when asked. */
    fun formatBracketText(source: String?, textSize: Int, bold: Boolean = false): SpannableStringBuilder =
        formatBracketText(source.orEmpty(), 0, false, bold, DisplayUtil.spToPx(CDApplication.appContext, textSize.toFloat()))
}
