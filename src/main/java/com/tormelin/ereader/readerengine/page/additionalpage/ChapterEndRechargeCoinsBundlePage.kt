/*
 * A chapter-end coin bundle page, where refresh and clearView do nothing while view is null.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

/**
 * 章尾推荐金币规格
 */
class ChapterEndRechargeCoinsBundlePage : BaseAdditionalPage() {

    var view: ReadPageChapterEndRechargeCoinsBundleView? = null

    fun refresh() {
        view?.refresh()
    }

    fun clearView() {
        view?.clearView()
    }
}
