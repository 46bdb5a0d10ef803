/*
 * A page holding an optional remove-ad view, which is null until one is attached.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndRemoveAdPage: BaseAdditionalPage() {

    var view: ReadPageChapterEndRemoveAdView? = null

    fun clearView(){
    }
}
