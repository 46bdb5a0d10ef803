/*
 * Inserted line holding an optional ad view; refresh asks it to update if set, and
 * templateViewHeight reads a dimension once, truncated to Int.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication

class ChapterEndAdTxtLine : AdditionalTxtLine() {

    companion object {
        val templateViewHeight = CDApplication.appContext.resources.getDimension(
            R.dimen.gnt_medium_template_view_height
        ).toInt()
    }

    var chapterEndAdView: ReadPageChapterEndAdView? = null

    fun refresh() {
        chapterEndAdView?.updateView()
    }
}
