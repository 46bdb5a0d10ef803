/*
 * Inserted line holding an optional bundle view; showBundle forwards to its onPageShow and refresh
 * to its updateView, both skipped while null.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndRechargeCoinsBundleTxtLine : AdditionalTxtLine() {

    var rechargeCoinsBundleView: ReadPageChapterEndRechargeCoinsBundleView? = null

    fun showBundle(){
        rechargeCoinsBundleView?.onPageShow()
    }

    fun refresh(){
        rechargeCoinsBundleView?.updateView()
    }
}
