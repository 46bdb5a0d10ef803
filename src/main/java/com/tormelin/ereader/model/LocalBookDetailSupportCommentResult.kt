/*
 * Wraps a LocalSupportCommentResult with a nullable extData and a message, each given a default.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookDetailSupportCommentResult(
    val data: LocalSupportCommentResult = LocalSupportCommentResult(),
    val extData: Int? = null,
    val message: String = ""
) : Serializable
