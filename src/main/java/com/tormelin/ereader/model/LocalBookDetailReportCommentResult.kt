/*
 * Wraps a LocalReportCommentResult with a nullable extData and a message, each given a default.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookDetailReportCommentResult(
    val data: LocalReportCommentResult = LocalReportCommentResult(),
    val extData: Int? = null,
    val message: String = ""
) : Serializable
