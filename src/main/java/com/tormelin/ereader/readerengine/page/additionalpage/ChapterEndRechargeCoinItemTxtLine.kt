/*
 * Inserted line holding an optional coin item view; refresh updates it if set.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndRechargeCoinItemTxtLine : AdditionalTxtLine() {

    var rechargeCoinItemView: ReadPageChapterEndRechargeCoinItemView? = null

    fun refresh(){
        rechargeCoinItemView?.updateView()
    }
}
