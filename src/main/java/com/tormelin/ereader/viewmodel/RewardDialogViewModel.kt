/*
 * Backs the reward-gift dialog. Each public method starts a coroutine through launchOnIO and
 * reports its outcome by posting to one of the three live-data fields the UI observes. Gift page
 * and charge requests go through a lazily created BookRepository, while gift animations are
 * downloaded straight over HTTP into a local cache. The calls share no state beyond these fields,
 * so results are posted in the order they complete, not the order they were called.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.StorageUtil
import com.tormelin.ereader.model.LocalRewardGiftAnimationResult
import com.tormelin.ereader.model.RewardGiftChargeInfo
import com.tormelin.ereader.model.RewardGiftInfo
import com.tormelin.ereader.model.RewardGiftPage
import com.tormelin.ereader.repository.BookRepository
import java.io.File

class RewardDialogViewModel : BaseViewModel() {

    private val repository: BookRepository by lazy { BookRepository() }

    val rewardGiftPageLiveData: MutableUnPeekLiveData<ViewResult<RewardGiftPage>> by lazy { MutableUnPeekLiveData<ViewResult<RewardGiftPage>>() }

    val animationLiveData: MutableUnPeekLiveData<LocalRewardGiftAnimationResult> by lazy { MutableUnPeekLiveData<LocalRewardGiftAnimationResult>() }

    val chargeInfoLiveData: MutableUnPeekLiveData<RewardGiftChargeInfo> by lazy { MutableUnPeekLiveData<RewardGiftChargeInfo>() }

    /**
     * Posts a result that pairs the gift with a local file path. The path is empty when the
     * download fails, so observers should check it before playing. A file already in the cache is
     * reused without any network call.
     */
    fun loadAnimation(rewardGiftInfo: RewardGiftInfo) {
        launchOnIO {
            var isSuccess = true
            // Animation files are cached under a name derived from the effect URL
            var filePath = "${StorageUtil.getExternalCachePath(CDApplication.appContext)}/cdRewardGift/${CipherUtil.getStringMd5(rewardGiftInfo.giftEffect)}.svga"
            // Only a missing file triggers a download, so a file already on disk keeps isSuccess
            // at its initial true.
            if (!File(filePath).exists()) {
                isSuccess = ReaderHttpRequest.downloadFileSafe(rewardGiftInfo.giftEffect, filePath)
            }
            animationLiveData.postValue(if (isSuccess) LocalRewardGiftAnimationResult(rewardGiftInfo, filePath) else LocalRewardGiftAnimationResult(rewardGiftInfo, ""))
        }
    }

    fun fetchRewardGiftPage(bookId: String) {
        launchOnIO {
            // Maps the repository's RequestResult onto ViewResult case for case, passing the
            // exception through on failure.
            when (val requestResult = repository.getRewardGiftPage(bookId)) {
                is RequestResult.Error -> {
                    rewardGiftPageLiveData.postValue(ViewResult.Error(requestResult.exception))
                }
                is RequestResult.Success -> {
                    rewardGiftPageLiveData.postValue(ViewResult.Success(requestResult.value))
                }
            }
        }
    }

    /**
     * When the request fails, observers receive null instead of an error value, so null is the
     * only failure signal for charge info.
     */
    fun fetchRewardGiftCharge(bookId: String, giftId: String, selectCount: Int) {
        launchOnIO {
            when (val requestResult = repository.getRewardGiftChargeInfo(bookId, giftId, selectCount)) {
                is RequestResult.Error -> {
                    chargeInfoLiveData.postValue(null)
                }
                is RequestResult.Success -> {
                    chargeInfoLiveData.postValue(requestResult.value)
                }
            }
        }
    }
}
