/*
 * Holds one laid-out reader page: its text both as plain strings in pageLines and as TxtLine
 * objects in lineList, its index and chapter, and optional extra pages attached to it such as
 * chapter-end offers, an ad, a pay hint and an extra text line. Callers fill the two line lists
 * separately through addPageLines and addLines, and nothing keeps them the same size. The text
 * accessors read only pageLines. clearViews and reportExposure walk the attached extra pages and
 * skip those that are null.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.readerengine.page.additionalpage.AdditionalTxtLinePage
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndAdPage
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndBookRecommendPage
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeCoinItemPage
import com.tormelin.ereader.readerengine.page.additionalpage.PayHintPage
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndTextLinkRecommendPage
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRemoveAdPage
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeSvipPage
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndRechargeCoinsBundlePage

/**
 * 阅读器页
 */
class ReadPage(/**
     * 当前页mode
     */
    val currentPageMode: Int) {
    /**
     * 当前页每行的文本
     */
    val pageLines = ArrayList<String>()

    /**
     * 当前页所有line
     */
    val lineList = ArrayList<TxtLine>()

    /**
     * 当前页对应的额外的页
     */
    var txtLinePage: AdditionalTxtLinePage? = null

    /**
     * 当前页对应的额外的页
     */
    var chapterEndTextLinkPage: ChapterEndTextLinkRecommendPage? = null

    /**
     * 当前页对应的额外的页
     */
    var chapterEndRechargeCoinsBundle: ChapterEndRechargeCoinsBundlePage? = null

    /**
     * 当前页对应的额外的页
     */
    var chapterEndRechargeCoinItem: ChapterEndRechargeCoinItemPage? = null

    /**
     * 当前页对应的额外的页
     */
    var chapterEndBookRecommend: ChapterEndBookRecommendPage? = null

    /**
     * 当前页对应的额外的页
     */
    var chapterEndRechargeSvip: ChapterEndRechargeSvipPage? = null

    /**
     * 当前页对应的额外的页
     */
    var chapterEndRemoveAd: ChapterEndRemoveAdPage? = null

    /**
     * 当前页对应的额外的页
     */
    var chapterEndAd: ChapterEndAdPage? = null

    /**
     * 当前页对应的额外的页
     */
    var payHintPage: PayHintPage? = null

    /**
     * 在章节中的索引
     */
    var pageIndex = 0

    /**
     * 章节id
     */
    var chapterId: String? = ""

    var chapterName: String? = ""

    /**
     * 清理view
     */
    fun clearViews() {
        // Only the eight chapter-end and pay-hint pages are cleared, and txtLinePage is left
        // alone. The fields themselves are not set to null, so the page objects stay referenced
        // after clearing.
        if (payHintPage != null) payHintPage!!.clear()
        if (chapterEndAd != null) chapterEndAd!!.clear()
        if (chapterEndRemoveAd != null) chapterEndRemoveAd!!.clear()
        if (chapterEndBookRecommend != null) chapterEndBookRecommend!!.clear()
        if (chapterEndTextLinkPage != null) chapterEndTextLinkPage!!.clear()
        if (chapterEndRechargeCoinsBundle != null) chapterEndRechargeCoinsBundle!!.clear()
        if (chapterEndRechargeCoinItem != null) chapterEndRechargeCoinItem!!.clear()
        if (chapterEndRechargeSvip != null) chapterEndRechargeSvip!!.clear()
    }

    /**
     * 曝光打点
     */
    fun reportExposure() {
        // Six of the pages report through their own view, and nothing is reported when a page
        // exists but its view is null.
        if (payHintPage != null) {
            val view = payHintPage!!.view
            view?.reportExposure()
        }
        if (chapterEndBookRecommend != null) {
            val view = chapterEndBookRecommend!!.view
            view?.reportExposure()
        }
        if (chapterEndTextLinkPage != null) {
            val view = chapterEndTextLinkPage!!.view
            view?.reportExposure()
        }
        if (chapterEndRechargeCoinsBundle != null) {
            val view = chapterEndRechargeCoinsBundle!!.view
            view?.reportExposure()
        }
        if (chapterEndRechargeCoinItem != null) {
            val view = chapterEndRechargeCoinItem!!.view
            view?.reportExposure()
        }
        if (chapterEndRechargeSvip != null) {
            val view = chapterEndRechargeSvip!!.view
            view?.reportExposure()
        }
        // The ad page has no reportExposure call of its own, so this method sends a fixed exposure
        // record straight to SensorsDataHelper, but only when the ad view exists.
        val adView = if (chapterEndAd != null) chapterEndAd!!.view else null
        if (adView != null) {
            val map = HashMap<String, Any>()
            map["position"] = 50350100L
            map["modulename"] = "chapterEndNativeAd"
            map["type"] = 6
            map["serial"] = 2
            SensorsDataHelper.reportCDExposure(map)
        }
        // The remove-ad page is reported with the single-argument overload, which takes only a
        // position id.
        if (chapterEndRemoveAd?.view != null) {
            SensorsDataHelper.reportCDExposure(50290100L)
        }
    }

    /**
     * 当前页的行数
     */
    val pageLineCount: Int
        get() = pageLines.size

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 until pageLineCount.
     */
    fun getPageLine(index: Int): String {
        return pageLines[index]
    }

    val pageLineText: String
        /**
         * 返回只代表单页所有的text，不包含样式
         */
        get() {
            // Lines are joined with no separator, so ["ab", "c"] gives "abc" and an empty page
            // gives "".
            val sb = StringBuilder()
            for (i in pageLines.indices) {
                sb.append(pageLines[i])
            }
            return sb.toString()
        }

    fun addLines(lines: List<TxtLine>?) {
        // A null argument throws NullPointerException. Lines are appended, not replaced, so
        // calling this twice with the same list duplicates them.
        lineList.addAll(lines!!)
    }

    fun addPageLines(lines: List<String>?) {
        // Same contract as addLines, applied to the plain-string list that pageLineCount,
        // getPageLine and pageLineText read.
        pageLines.addAll(lines!!)
    }
}
