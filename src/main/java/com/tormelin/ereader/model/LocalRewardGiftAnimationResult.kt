package com.tormelin.ereader.model

import java.io.Serializable

/**
 * 动态赠送订单动画信息
 */
data class LocalRewardGiftAnimationResult(
    val gift: RewardGiftInfo,
    val animationFilePath: String//动画path
) : Serializable
