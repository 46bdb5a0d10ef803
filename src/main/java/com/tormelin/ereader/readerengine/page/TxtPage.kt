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

    /**
     * Raw line strings are kept apart from txtLines; lineStringCount and getLineAt read only this
     * list, so a page may hold a different number of each.
     */
    private val lineStrings: ArrayList<String> = ArrayList<String>()
    private val txtLines = ArrayList<TxtLine>()

    var rechargeSVIPTxtLine: ChapterEndRechargeSVIPTxtLine? = null
    var rechargeCoinItemTxtLine: ChapterEndRechargeCoinItemTxtLine? = null
    var rechargeCoinsBundleTxtLine: ChapterEndRechargeCoinsBundleTxtLine? = null
    var textLinkRecommendTxtLine: ChapterEndTextLinkRecommendTxtLine? = null
    var bookRecommendTxtLine: ChapterEndBookRecommendTxtLine? = null
    var removeAdTxtLine: ChapterEndRemoveAdTxtLine? = null
    var adTxtLine: ChapterEndAdTxtLine? = null
    var adFlagLine: ChapterEndAdFlagLine? = null
    var payHintTxtLine: ReadPagePayHintTxtLine? = null

    var layoutState = 0

    /**
     * Every additional line is optional, so each call is null-safe and skips lines this page never
     * got; fields are not cleared, so the same objects stay reachable afterwards.
     */
    fun releaseLines() {
        payHintTxtLine?.release()
        adTxtLine?.refresh()
        removeAdTxtLine?.onReset()
        bookRecommendTxtLine?.onRecycle()
        textLinkRecommendTxtLine?.onReset()
        rechargeCoinsBundleTxtLine?.refresh()
        rechargeCoinItemTxtLine?.refresh()
        rechargeSVIPTxtLine?.refresh()
    }

    /**
     * Unlike releaseLines, this reaches only the attached views, and adTxtLine, removeAdTxtLine
     * and adFlagLine are left untouched.
     */
    fun resetViews() {
        payHintTxtLine?.payHintView?.onReset()
        bookRecommendTxtLine?.bookRecommendView?.onReset()
        textLinkRecommendTxtLine?.textLinkRecommendView?.onReset()
        rechargeCoinsBundleTxtLine?.rechargeCoinsBundleView?.onReset()
        rechargeCoinItemTxtLine?.rechargeCoinItemView?.onReset()
        rechargeSVIPTxtLine?.rechargeSVIPView?.onReset()
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove lines change this page
     * directly.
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
     * Throws IndexOutOfBoundsException when lineIndex is outside 0 until lineStringCount.
     */
    fun getLineAt(lineIndex: Int): String {
        return lineStrings.get(lineIndex)
    }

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
        // Lines are joined with no separator, so ["ab", "cd"] gives "abcd"; an empty page gives
        // "".
        val builder = StringBuilder()
        for (i in lineStrings.indices) {
            val line = lineStrings[i]
            builder.append(line)
        }
        return builder.toString()
    }
}
