/*
 * A page that holds an optional coin item view and passes clearView on to it.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndRechargeCoinItemPage: BaseAdditionalPage() {
    var view: ReadPageChapterEndRechargeCoinItemView? = null

    fun clearView() {
        view?.clearView()
    }
}
