/*
 * A page that holds an optional SVIP recharge view and passes clearView on to it.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndRechargeSvipPage : BaseAdditionalPage() {

    var view: ReadPageChapterEndRechargeSVIPView? = null

    fun clearView() {
        view?.clearView()
    }
}
