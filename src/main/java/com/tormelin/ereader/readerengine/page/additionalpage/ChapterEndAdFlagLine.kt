/*
 * Inserted line holding an optional ReadPageChapterEndFlagView, null until set.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndAdFlagLine : AdditionalTxtLine() {

    var flagView: ReadPageChapterEndFlagView? = null
}
