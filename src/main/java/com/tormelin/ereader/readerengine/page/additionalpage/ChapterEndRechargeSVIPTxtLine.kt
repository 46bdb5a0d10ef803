/*
 * Inserted line holding an optional SVIP view; refresh updates it if set.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndRechargeSVIPTxtLine : AdditionalTxtLine() {

    var rechargeSVIPView: ReadPageChapterEndRechargeSVIPView? = null

    fun refresh() {
        rechargeSVIPView?.updateView()
    }
}
