/*
 * Additional text line that holds an optional ReadPageChapterEndRemoveAdView.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndRemoveAdTxtLine : AdditionalTxtLine() {
    var adView: ReadPageChapterEndRemoveAdView? = null

    override fun onReset() {

    }
}
