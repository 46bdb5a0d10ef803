package com.tormelin.component.customservice.model

/**
 * 客服用户信息
 */
data class CustomServiceUser(
    val userId: String = "",
    val nickname: String = "",
    val headUrl: String = "",
    val headFrameUrl: String = "",
)
