/*
 * Supplies the reader's text size in pixels, converted from 18 dp on first read.
 */
package com.tormelin.ereader

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil

object ReaderConstants {
    var textSizePx = 0
        get() {
            // Zero means unset, so assigning zero makes the next read convert again.
            if (field == 0) {
                field = DisplayUtil.dpToPx(CDApplication.appContext, 18f)
            }
            return field
        }
}
