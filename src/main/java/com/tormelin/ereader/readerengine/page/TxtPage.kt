/*
 * Represents one laid-out page of a chapter, with its index fixed at construction. It keeps two
 * parallel collections that callers fill by appending: the raw line strings and the TxtLine
 * objects. It also holds optional chapter-end and pay-hint lines. releaseLines and resetViews put
 * those extra lines back to a reusable state in different ways. The getters hand out the live
 * lists rather than copies.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndAdFlagLine
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndAdTxtLine
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndBookRecommendTxtLine
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeCoinItemTxtLine
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeCoinsBundleTxtLine
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeSVIPTxtLine
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRemoveAdTxtLine
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndTextLinkRecommendTxtLine
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintTxtLine

class TxtPage(
    /**
     * 当前页在本章的索引
     */
    val pageIndex: Int
) {
    var chapterName = ""
    var pageTitle = ""

    private val lineStrings: ArrayList<String> = ArrayList<String>()
    /**
     * Filled separately from lineStrings, and nothing here keeps the two sizes in step.
     */
    private val txtLines = ArrayList<TxtLine>()

    var rechargeSVIPLine: ChapterEndRechargeSVIPTxtLine? = null
    var rechargeCoinItemLine: ChapterEndRechargeCoinItemTxtLine? = null
    var rechargeCoinsBundleLine: ChapterEndRechargeCoinsBundleTxtLine? = null
    var textLinkRecommendLine: ChapterEndTextLinkRecommendTxtLine? = null
    var bookRecommendLine: ChapterEndBookRecommendTxtLine? = null
    var removeAdLine: ChapterEndRemoveAdTxtLine? = null
    var adLine: ChapterEndAdTxtLine? = null
    var adFlagLine: ChapterEndAdFlagLine? = null
    var payHintLine: ReadPagePayHintTxtLine? = null

    var layoutState = 0
    var titleLineCount = 0
    var progress = ""

    /**
     * Runs each non-null extra line's own cleanup method. Which method is called differs per line
     * type, and adFlagLine is not touched here.
     */
    fun releaseLines() {
        payHintLine?.release()
        adLine?.refresh()
        removeAdLine?.onReset()
        bookRecommendLine?.onRecycle()
        textLinkRecommendLine?.onReset()
        rechargeCoinsBundleLine?.refresh()
        rechargeCoinItemLine?.refresh()
        rechargeSVIPLine?.refresh()
    }

    /**
     * Unlike releaseLines, this reaches only the attached views, and adLine, removeAdLine
     * and adFlagLine are left untouched.
     */
    fun resetViews() {
        payHintLine?.payHintView?.onReset()
        bookRecommendLine?.bookRecommendView?.onReset()
        textLinkRecommendLine?.textLinkRecommendView?.onReset()
        rechargeCoinsBundleLine?.rechargeCoinsBundleView?.onReset()
        rechargeCoinItemLine?.rechargeCoinItemView?.onReset()
        rechargeSVIPLine?.rechargeSVIPView?.onReset()
    }

    /**
     * Returns the backing list itself, so a caller's edits change this page's lines.
     */
    fun getTxtLines(): ArrayList<TxtLine> {
        return txtLines
    }

    val lineStringCount: Int
        /**
         * 获取页里面总行数
         */
        get() = lineStrings.size

    fun addTxtLines(newTxtLineList: List<TxtLine>) {
        txtLines.addAll(newTxtLineList)
    }

    /**
     * Throws IndexOutOfBoundsException unless lineIndex is in 0 until lineStringCount.
     */
    fun getLineAt(lineIndex: Int): String {
        return lineStrings.get(lineIndex)
    }

    /**
     * Appends after any existing strings, so adding the same list twice duplicates its lines.
     */
    fun addLineStrings(newLineStrList: List<String>) {
        lineStrings.addAll(newLineStrList)
    }

    fun getLineStrings(): ArrayList<String> {
        return lineStrings
    }

    /**
     * 拼接当前页所有行文本
     */
    fun joinedText(): String {
        // Lines are concatenated with no separator, so "ab" and "cd" give "abcd". A page with no
        // lines yields an empty string.
        val builder = StringBuilder()
        for (i in lineStrings.indices) {
            val line = lineStrings[i]
            builder.append(line)
        }
        return builder.toString()
    }
}
