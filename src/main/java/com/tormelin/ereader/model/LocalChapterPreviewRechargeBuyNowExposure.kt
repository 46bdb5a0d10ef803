/*
 * Records whether one book chapter's recharge buy-now exposure is flagged as over-exposure; every
 * field must be supplied.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalChapterPreviewRechargeBuyNowExposure(
    val bookId: String,
    val chapterId: String,
    val isOverExposure: Boolean,
) : Serializable
