/*
 * Holds a sent reward gift and whether the sending succeeded.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalSendRewardGiftResult(
    val gift: RewardGiftInfo,
    val sendSuccess: Boolean
) : Serializable
