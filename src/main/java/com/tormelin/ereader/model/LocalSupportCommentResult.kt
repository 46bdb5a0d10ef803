/*
 * Serializable outcome of a support action on a comment or reply.
 */
package com.tormelin.ereader.model

import java.io.Serializable

/**
 * Only message can be changed after creation.
 */
data class LocalSupportCommentResult(
    val success: Boolean = false,
    val hasSupported: Boolean = false,
    val commentId: String = "",  // 对应哪个评论
    val position: Int = 0,      // 评论具体位置
    var message: String = "",
    val isReply: Boolean = false // 是否为回复
) : Serializable
