/*
 * A page that carries an optional chapter-end flag view, which is null until one is assigned.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class AdditionalPage : BaseAdditionalPage() {

    var view: ReadPageChapterEndFlagView? = null
}
