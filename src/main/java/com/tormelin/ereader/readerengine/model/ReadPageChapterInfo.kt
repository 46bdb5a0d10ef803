/*
 * Serializable holder tying a book id and chapter index to a Chapter, with optional preview and
 * chapter-end pages.
 */
package com.tormelin.ereader.readerengine.model

import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterEndPushPage
import com.tormelin.ereader.model.ChapterPreviewPage

import java.io.Serializable

data class ReadPageChapterInfo(
    var bookId: String = "",
    var chapterIndex: Int = 0,
    var chapter: Chapter = Chapter()
) : Serializable {

    /**
     * Declared in the body rather than the constructor, so these two are left out of equals,
     * hashCode, copy and toString.
     */
    var previewPage: ChapterPreviewPage? = null
    var chapterEndPushPage: ChapterEndPushPage? = null

    /**
     * Read from the current chapter on every access, so reassigning chapter changes the result.
     */
    val isFree: Boolean
        get() {
            return chapter.isFreeChapter()
        }

    val isCoinZero: Boolean
        get() {
            return chapter.isCoinZero()
        }

}
