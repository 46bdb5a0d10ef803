/*
 * Mutable, serializable holder for two optional bookshelf top-area pages.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookshelfTopArea(
    var recommendPage: BookshelfTopRecommendPage? = null,
    var watchAdTaskPage: BookshelfWatchAdTaskPage? = null,
): Serializable {
    /**
     * True only when both pages are non-null.
     */
    fun isAllValid(): Boolean {
        return recommendPage != null && watchAdTaskPage != null
    }
}
