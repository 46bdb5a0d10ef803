/*
 * A chapter-end ad page whose clearView is passed on to its view when one is attached.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader3.tww.R

class ChapterEndAdPage : BaseAdditionalPage() {
    var view: ReadPageChapterEndAdView? = null

    companion object {
        /**
         * Read once, on first use of the companion, from the dimension resource as pixels and
         * truncated to an Int.
         */
        val templateHeight = CDApplication.CONTEXT.resources.getDimension(R.dimen.gnt_medium_template_view_height).toInt()
    }

    fun clearView() {
        view?.clearView()
    }
}
