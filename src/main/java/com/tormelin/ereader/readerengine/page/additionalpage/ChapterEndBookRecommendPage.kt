/*
 * A book recommendation page holding an optional view, which is null until attached.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

/**
 * 书籍推荐
 */
class ChapterEndBookRecommendPage: BaseAdditionalPage() {

    var view: ReadPageChapterEndBookRecommendView? = null


    fun clearView(){
    }
}
