/*
 * Holds serializable per-book state for the reader page: book metadata and base URLs, ad and task
 * settings, the reading position, watermarks keyed by chapter id, and a bounded cache of loaded
 * chapters. generate builds an instance and fills the watermark map. addChapters merges newly
 * loaded chapters at the front, skips duplicates and trims from the tail. The lookup methods scan
 * that list in order. release empties the cache and detaches the popup task view.
 */
package com.tormelin.ereader.readerengine.model

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.PageInsertAdConfig
import com.tormelin.ereader.model.ReadBookRemoveAdInfo
import com.tormelin.ereader.model.ReadFooterAd
import com.tormelin.ereader.model.ReadPagePopupTaskEntryInfo
import com.tormelin.ereader.model.ReadPageWatchAdTaskCoolingRule
import com.tormelin.ereader.model.ReadPageWatermark
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePopupTaskEntryInfoView
import java.io.Serializable

class ReadPageBookInfo : Serializable {
    var id: String = ""
    var name: String = ""
    var normalBaseUrl: String = ""
    var vipBaseUrl: String = ""
    var chapterCount: Int = 0
    var isFull: String = "0"
    var fullPrice: Int = 0
    var initChapterIndex: Int = 0
    var footerAdList = ArrayList<ReadFooterAd>()

    // -1 不处理  1 - n 根据数字对应关系出现
    var showAdEveryPaidChapterNum: Int = -1
    var paidChapterEndAdList = ArrayList<ChapterEndAd>()

    // -1 不处理  1 - n 根据数字对应关系出现
    var showAdEveryFreeChapterNum: Int = -1
    var freeChapterEndAdList = ArrayList<ChapterEndAd>()

    //章末广告移除
    var chapterEndRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo()

    //其他信息页面广告插入配置
    var pageInsertAdConfig: PageInsertAdConfig = PageInsertAdConfig()

    var menuRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo()

    //多任务弹窗
    var popupTaskEntryInfo: ReadPagePopupTaskEntryInfo = ReadPagePopupTaskEntryInfo()

    //阅读页广告冷却规则
    var watchAdTaskCoolingRule: ReadPageWatchAdTaskCoolingRule =
        ReadPageWatchAdTaskCoolingRule()

    //记录当前章节
    var currentChapterIndex: Int = 0

    //记录当前章节阅读页面和付费阅读页
    var currentChapterPageIndex: Int = 0

    var isCurrentTargetedCountDown = false  //是否正在是否倒计时

    //水印
    var watermarkMap: HashMap<String, ReadPageWatermark> = HashMap()

    var choosePaymentIndex: Int = 0 //批量订购的时候购买方式缓存

    /**
     * release clears this view's clicked state and then sets this field back to null.
     */
    var readPagePopupTaskEntryInfoView: ReadPagePopupTaskEntryInfoView? = null

    //记录当前章节缓存数量
    private val cacheMax = 300

    /**
     * The most recently added chapters sit at the front, and addChapters trims from the end once
     * the size passes cacheMax.
     */
    var readPageChapterInfoList = ArrayList<ReadPageChapterInfo>()//记录当前章节的数据

    // 一键订购提示用户手动关闭后 当前阅读内容不再出现
    var closeRechargeBuyNowInfoManual: Boolean = true



    companion object {
        /**
         * The value is read from the application context on first access to the companion, so that
         * context must already be available then.
         */
        val FOOTER_AD_HEIGHT =
            CDApplication.appContext.resources.getDimensionPixelSize(R.dimen.read_book_footer_ad_height)

        /**
         * popupTaskEntryInfo, watchAdTaskCoolingRule and watermarkList have no defaults and must
         * be passed. The list arguments are assigned by reference, so later changes the caller
         * makes to them show up in the built instance.
         */
        fun generate(
            id: String = "",
            name: String = "",
            normalBaseUrl: String = "",
            vipBaseUrl: String = "",
            chapterCount: Int = 0,
            isFull: String = "0",
            fullPrice: Int = 0,
            footerAdList: ArrayList<ReadFooterAd> = ArrayList(),
            showAdEveryPaidChapterNum: Int = -1,
            paidChapterEndAdList: ArrayList<ChapterEndAd> = ArrayList(),
            showAdEveryFreeChapterNum: Int = -1,
            freeChapterEndAdList: ArrayList<ChapterEndAd> = ArrayList(),
            chapterEndRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo(),
            pageInsertAdConfig: PageInsertAdConfig = PageInsertAdConfig(),
            menuRemoveAdInfo: ReadBookRemoveAdInfo = ReadBookRemoveAdInfo(),
            popupTaskEntryInfo: ReadPagePopupTaskEntryInfo,
            watchAdTaskCoolingRule: ReadPageWatchAdTaskCoolingRule,
            watermarkList: ArrayList<ReadPageWatermark>
        ): ReadPageBookInfo {
            return ReadPageBookInfo().apply {
                this.id = id
                this.name = name
                this.normalBaseUrl = normalBaseUrl
                this.vipBaseUrl = vipBaseUrl
                this.chapterCount = chapterCount
                this.isFull = isFull
                this.fullPrice = fullPrice
                this.footerAdList = footerAdList
                this.showAdEveryPaidChapterNum = showAdEveryPaidChapterNum
                this.paidChapterEndAdList = paidChapterEndAdList
                this.showAdEveryFreeChapterNum = showAdEveryFreeChapterNum
                this.freeChapterEndAdList = freeChapterEndAdList
                this.chapterEndRemoveAdInfo = chapterEndRemoveAdInfo
                this.pageInsertAdConfig = pageInsertAdConfig
                this.menuRemoveAdInfo = menuRemoveAdInfo
                this.popupTaskEntryInfo = popupTaskEntryInfo
                //阅读页广告冷却规则
                this.watchAdTaskCoolingRule = watchAdTaskCoolingRule
                // The map is rebuilt from the passed list alone; entries without a chapter id are
                // dropped by addNewWatermarkList.
                watermarkMap.clear()
                addNewWatermarkList(watermarkList)
            }
        }
    }

    /**
     * A chapter counts as a duplicate when both bookId and chapterIndex match. The check runs
     * against the growing list, so repeats within the input are skipped too. Each new chapter is
     * inserted at index 0, so new input [a, b] leaves the list starting [b, a].
     */
    fun addChapters(newReadChapterDataList: ArrayList<ReadPageChapterInfo>) {
        if (newReadChapterDataList.isEmpty()) return
        for (newData in newReadChapterDataList) {
            var isContain = false
            for (oldData in this.readPageChapterInfoList) {
                if (oldData.bookId == newData.bookId && oldData.chapterIndex == newData.chapterIndex) {
                    //已经存在
                    isContain = true
                    break
                }
            }
            if (!isContain) {
                this.readPageChapterInfoList.add(0, newData)
            }
        }

        //判断数量需不需要移除 只控制最后面
        if (this.readPageChapterInfoList.size > cacheMax) {
            // The range is inclusive and its bound is computed once. With 305 entries, 0..5 runs
            // six times, removes the last six entries and leaves 299.
            for (i in 0..(this.readPageChapterInfoList.size - cacheMax)) {
                try {
                    this.readPageChapterInfoList.removeAt(this.readPageChapterInfoList.size - 1)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Synchronized on this instance. Entries with a null or blank chapterId are skipped, and a
     * later entry with the same chapterId replaces the earlier one.
     */
    @Synchronized
    fun addNewWatermarkList(watermarkList: ArrayList<ReadPageWatermark>) {
        watermarkList.forEach {
            if (!it.chapterId.isNullOrBlank()) {
                watermarkMap[it.chapterId] = it
            }
        }
    }

    /**
     * Returns the first match in list order, which is the most recently added one, or null if no
     * cached chapter has that id.
     */
    fun getChapterByChapterId(chapterId: String): ReadPageChapterInfo? {
        for (chapter in readPageChapterInfoList) {
            if (chapter.chapter.id == chapterId) return chapter
        }
        return null
    }

    /**
     * Matches on chapterIndex alone, so if chapters of different books share an index, the one
     * nearest the front is returned.
     */
    fun getChapterByChapterIndex(chapterIndex: Int): ReadPageChapterInfo? {
        for (chapter in readPageChapterInfoList) {
            if (chapter.chapterIndex == chapterIndex) return chapter
        }
        return null
    }

    fun hasFooterAd(): Boolean {
        return !footerAdList.isNullOrEmpty()
    }

    fun hasFreeChapterEndAd(): Boolean {
        return !freeChapterEndAdList.isNullOrEmpty()
    }

    fun hasPaidChapterEndAd(): Boolean {
        return !paidChapterEndAdList.isNullOrEmpty()
    }

    /**
     * Only the string code "3" counts as a full book; the default "0" and every other value give
     * false.
     */
    fun isFullBook(): Boolean {
        return isFull == "3"
    }

    /**
     * Only the chapter cache and the popup view are released; ad lists, watermarks and position
     * fields keep their values. Exceptions are swallowed.
     */
    fun release() {
        try {
            readPageChapterInfoList.clear()
            readPagePopupTaskEntryInfoView?.clearClickedView()
            readPagePopupTaskEntryInfoView = null
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing when no cached chapter has that index, because the lookup then returns null.
     */
    fun setChapterPreviewContentByChapterIndex(chapterIndex: Int, readChapterPreviewBean: ChapterPreviewPage) {
        getChapterByChapterIndex(chapterIndex)?.previewPage = readChapterPreviewBean
    }

}
