/*
 * A page holding an optional text link recommendation view, which is null until attached.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndTextLinkRecommendPage: BaseAdditionalPage() {

    var view: ReadPageChapterEndTextLinkRecommendView? = null

    fun clearView(){
    }
}
