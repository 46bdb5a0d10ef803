package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndTextLinkRecommendPage: AdditionalPage2() {

    var view: ReadPageChapterEndTextLinkRecommendView? = null

    /**
     * Does nothing and keeps the view reference; it exists to match the other pages' clearView.
     */
    fun clearView(){
    }
}
