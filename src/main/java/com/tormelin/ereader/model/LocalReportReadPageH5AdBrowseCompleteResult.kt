/*
 * Pairs local H5 ad watch data with a nullable browse-complete page.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalReportReadPageH5AdBrowseCompleteResult(
    val localReadPageWatchH5AdData: LocalReadPageWatchH5AdData,
    val readPageH5AdBrowseCompletePage: ReadPageH5AdBrowseCompletePage?,
): Serializable
