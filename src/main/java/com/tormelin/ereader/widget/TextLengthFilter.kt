package com.tormelin.ereader.widget

import android.text.InputFilter
import android.text.Spanned
import kotlin.math.abs

/**
 * 初始化限制规则
 *
 * @param maxLength 最大长度
 * @param listener  超过长度监听器
 */
class TextLengthFilter(
    private val maxLength: Int,
    private val listener: TextLengthListener? = null
) : InputFilter {

    /**
     * 当字符串长度超过限制时的回调监听器
     */
    interface TextLengthListener {
        fun onLengthExceeded()
    }

    /**
     * 检查输入的内容是否超过最大限制长度
     *
     *
     * 需要注意此 filter 在 android.text.Editable.replace 内的调用特性，
     * 在对 Editable 对象执行 replace 操作里包含删除操作，
     * 此时传入的 dstart 和 dend 会是要删减的文本区间，
     * 而不包含新输入的内容
     *
     * @param source 要输入到文本框内的内容
     * @param start 开始位置
     * @param end 输入内容源结束位置
     * @param dest 当前文本框内容
     * @param dstart 文本框要插入内容的开始位置
     * @param dend 文本框要插入内容的结束位置
     *
     * @return CharSequence 处理后符合要求的内容
     */
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // Empty or null input is passed through as empty, which also lets deletions through
        // without counting.
        if (source.isNullOrEmpty()) return ""
        // dest is assumed non-null; the replaced range dstart..dend is left out of the weight
        // because that text is being removed.
        val remain = maxLength - getRangeWeight(dest!!, dstart, dend) - getTextWeight(source)
        if (remain >= 0) return source
        // remain is negative here, so its absolute value is how much of the source must be
        // dropped.
        val cutIndex = findCutIndex(source, 0, source.length, abs(remain))
        if (listener != null) {
            listener.onLengthExceeded()
        }
        // cutIndex 0 means nothing of the source fits and the whole input is rejected.
        return if (cutIndex > 0) source.subSequence(0, cutIndex) else ""
    }

    /**
     * 查询要截取的位置
     *
     * @param needCutSize 要删减的长度
     *
     * @return Int 和当前要截取的字符串起始位置所需要的删减长度的位置
     */
    private fun findCutIndex(
        source: CharSequence,
        start: Int,
        end: Int,
        needCutSize: Int
    ): Int {
        var need = needCutSize
        // Scans from the end, dropping characters until enough weight is removed; the returned
        // index is the first dropped one, so source[0, i) is kept.
        var i = end - 1
        while (i >= start) {
            need -= getCharWeight(source[i])
            if (need <= 0) {
                // E.g. maxLength 10, 8 used, source "abcd": need is 2, the scan stops at index 2
                // and "ab" is kept.
                return i
            }
            i--
        }
        return 0
    }

    /**
     * 查询区间中文本的权重和
     *
     * @param dest 要计算的目标文本框
     * @param dstart 开始位置
     * @param dend 结束位置
     *
     * @return Int 区间中文本的权重和
     */
    private fun getRangeWeight(
        dest: CharSequence,
        dstart: Int,
        dend: Int
    ): Int {
        var weight = 0
        var i = 0
        var index = 0
        while (i < dest.length) {
            val c = dest[i]
            // When dstart equals dend nothing is replaced and every character counts; otherwise
            // characters inside [dstart, dend) are skipped.
            if (dstart == dend || dstart > index || index >= dend) {
                weight += getCharWeight(c)
            }
            i++
            index++
        }
        return weight
    }

    /**
     * 获得字符串的权重值
     *
     * @param text 字符串
     *
     * @return Int 权重值
     */
    private fun getTextWeight(text: CharSequence?): Int {
        if (text.isNullOrEmpty()) {
            return 0
        }
        var weight = 0
        for (i in 0 until text.length) {
            weight += getCharWeight(text[i])
        }
        return weight
    }

    /**
     * 获得单个字符的权重值
     *
     * @param c 字符
     *
     * @return 字符权重， 每个字符权重为 1
     */
    private fun getCharWeight(c: Char): Int {
        // Every character weighs 1, so weight equals length.
        return 1
    }
}
