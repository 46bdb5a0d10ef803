/*
 * Outcome of reporting a comment or reply, with its position and a mutable message.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalReportCommentResult(
    val success: Boolean = false,
    val commentId: String = "",
    val position: Int = 0,
    var message: String = "",
    val isReply: Boolean = false,
) : Serializable
