package com.tormelin.ereader

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil

object DisplayDimens {

    private var cachedDp18Px = 0

    // Computed on demand and cached once it is non-zero
    val dp18Px: Int
        get() {
            // Zero means not yet computed, so a zero conversion result is retried on every access.
            if (cachedDp18Px == 0) {
                cachedDp18Px = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 18f)
            }
            return cachedDp18Px
        }

}
