/*
 * Additional text line that holds an optional ReadPageChapterEndTextLinkRecommendView reference.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndTextLinkRecommendTxtLine : AdditionalTxtLine() {
    var textLinkRecommendView: ReadPageChapterEndTextLinkRecommendView? = null

    override fun onReset() {

    }
}
