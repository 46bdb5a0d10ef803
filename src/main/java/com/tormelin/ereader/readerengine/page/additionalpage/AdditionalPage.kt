package com.tormelin.ereader.readerengine.page.additionalpage

class AdditionalPage : AdditionalPage2() {

    /**
     * This page has only a view and no clearView method.
     */
    var view: ReadPageChapterEndFlagView? = null
}
