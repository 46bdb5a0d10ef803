package com.tormelin.ereader.repository.biz

import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.LocalSendRewardGiftResult
import com.tormelin.ereader.model.RewardGiftInfo
import com.tormelin.ereader.repository.BookRepository
import kotlinx.coroutines.launch

/**
 * Business requests that outlive the screen that starts them; results go out as events.
 */
object AppBizHandlerManager {
    /**
     * The scope is made on the first send, and it is not tied to any screen, so a send carries on
     * after the gift dialog closes.
     */
    private val coroutineScope by lazy { CoroutineUtil.ioCoroutineScope("AppBizHandlerManager") }

    /** Set once a gift was sent (the balance changed), cleared when the gift dialog goes. */
    private var userChangedFlag = false

    fun setUserChangedFlag(changed: Boolean) {
        userChangedFlag = changed
    }

    /** Sends [count] of [gift] to the book's author; posts "sendRewardGiftResult" either way. */
    fun sendReward(bookId: String, gift: RewardGiftInfo, count: Int) {
        coroutineScope.launch {
            // Any answer other than RequestResult.Success counts as a failed send.
            val success = BookRepository().rewardGiftSent(bookId, gift.giftId, count) is RequestResult.Success
            // This is only ever set here. Clearing it is left to setUserChangedFlag.
            if (success) userChangedFlag = true
            LiveEventBus.get<LocalSendRewardGiftResult>("sendRewardGiftResult").post(LocalSendRewardGiftResult(gift, success))
        }
    }
}
