/*
 * Holds the state of a read-page H5 ad watch for one book chapter. Instances are created from a
 * ChapterPreviewAd via copyFromChapterPreviewAd and can later be refreshed in place from a
 * ReadPageH5AdBrowseCompleteUnlockPop. Both paths copy the same nine ad fields.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalReadPageWatchH5AdData(
    var bookId: String = "",
    var chapterId: String = "",
    var startTs: Long = 0,

    var maxWatchNum: Int = 0,
    var currentWatchNum: Int = 0,
    var ndActionLink: String = "",
    var browsingSeconds: Long = 0,
    var browsingText: String = "",
    var fireFlyTaskInfo: String = "",
    var watchAdShowType: Int = 5,
    var extraParam: String = "",
    var sensorsData: String = ""


) : Serializable {
    /**
     * Returns true only when watchAdShowType is 5, which is also the constructor default, so an
     * instance built without that argument reports true.
     */
    fun isWatchAdH5AdServerCallbackType(): Boolean {
        return (this.watchAdShowType == 5)
    }

    /**
     * Overwrites the nine ad fields in place but leaves bookId, chapterId and startTs unchanged,
     * so the record keeps its chapter identity.
     */
    fun updateFromReadPageH5AdBrowseCompleteUnlockPop(unlockPop: ReadPageH5AdBrowseCompleteUnlockPop) {

        this.maxWatchNum = unlockPop.maxWatchNum
        this.currentWatchNum = unlockPop.currentWatchNum
        this.ndActionLink = unlockPop.ndActionLink
        this.browsingSeconds = unlockPop.browsingSeconds
        this.browsingText = unlockPop.browsingText
        this.fireFlyTaskInfo = unlockPop.fireFlyTaskInfo
        this.watchAdShowType = unlockPop.watchAdShowType
        this.extraParam = unlockPop.extraParam
        this.sensorsData = unlockPop.sensorsData
    }

    companion object {
        fun copyFromChapterPreviewAd(
            bookId: String,
            chapterId: String,
            ad: ChapterPreviewAd
        ): LocalReadPageWatchH5AdData {
            // startTs always starts at 0 here, and bookId and chapterId come from the arguments
            // rather than from ad.
            return LocalReadPageWatchH5AdData(
                bookId = bookId,
                chapterId = chapterId,
                startTs = 0,
                maxWatchNum = ad.maxWatchNum,
                currentWatchNum = ad.currentWatchNum,
                ndActionLink = ad.ndActionLink,
                browsingSeconds = ad.browsingSeconds,
                browsingText = ad.browsingText,
                fireFlyTaskInfo = ad.fireFlyTaskInfo,
                watchAdShowType = ad.watchAdShowType,
                extraParam = ad.extraParam,
                sensorsData = ad.sensorsData
            )
        }
    }
}
