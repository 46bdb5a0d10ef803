/*
 * Inserted line holding an optional recommendation view; onRecycle is empty.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndBookRecommendTxtLine : AdditionalTxtLine() {
    var bookRecommendView: ReadPageChapterEndBookRecommendView? = null

    fun onRecycle() {
    }
}
