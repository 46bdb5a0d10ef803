/*
 * Loads a user's reward history, purchase history and auto-subscriptions, and cancels automatic
 * bulk buying, exposing each outcome to the UI through its own LiveData. Each public method starts
 * work with launchOnIO, calls a repository, and maps RequestResult.Error or RequestResult.Success
 * onto a ViewResult. The result is sent with postValue because the work runs off the main thread.
 * Repositories and LiveData objects are created lazily on first access and then reused, so
 * observers and loaders share the same instances. Loading purchase history also posts a record
 * count to a separate LiveData.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.PurchaseAutoSubscription
import com.tormelin.ereader.model.PurchaseAutoSubscriptionPage
import com.tormelin.ereader.model.PurchaseHistory
import com.tormelin.ereader.model.PurchaseHistoryPage
import com.tormelin.ereader.model.RewardHistory
import com.tormelin.ereader.model.RewardHistoryPage
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.UserRepository

class PurchaseRecordViewModel : BaseViewModel() {

    /**
     * Each lazy builds its object once for the life of this view model, so a LiveData observed
     * before any load is the same instance that a later load posts to.
     */
    private val userRepositoryLazy = lazy { provideUserRepository() }
    private val rewardHistoryLazy = lazy { createRewardHistoryLiveData() }
    private val purchaseHistoryLazy = lazy { createPurchaseHistoryLiveData() }
    private val purchaseCountLazy = lazy { createPurchaseCountLiveData() }
    private val autoSubscriptionLazy = lazy { createAutoSubscriptionLiveData() }
    private val bookRepositoryLazy = lazy { createBookRepository() }
    private val cancelAutoBulkBuyLazy = lazy { createCancelResultLiveData() }

    val userRepository get() = userRepositoryLazy.value

    private val bookRepository get() = bookRepositoryLazy.value

    val rewardHistoryLiveData get() = rewardHistoryLazy.value

    val purchaseHistoryLiveData get() = purchaseHistoryLazy.value

    val purchaseCountLiveData get() = purchaseCountLazy.value

    val autoSubscriptionLiveData get() = autoSubscriptionLazy.value

    val cancelAutoBulkBuyLiveData get() = cancelAutoBulkBuyLazy.value

    private fun provideUserRepository() = UserRepository.getInstance()

    private fun createRewardHistoryLiveData() = MutableLiveData<ViewResult<ArrayList<RewardHistory>>>()

    private fun createPurchaseHistoryLiveData() = MutableLiveData<ViewResult<ArrayList<PurchaseHistory>>>()

    private fun createAutoSubscriptionLiveData() = MutableLiveData<ViewResult<ArrayList<PurchaseAutoSubscription>>>()

    private fun createCancelResultLiveData() = MutableLiveData<ViewResult<Int>>()

    private fun createPurchaseCountLiveData() = MutableLiveData<Int>()

    private fun createBookRepository() = BookRepository()

    fun loadRewardHistory(pageIndex: Int) {
        launchOnIO {
            when (val result = userRepository.getRewardHistoryList(pageIndex)) {
                is RequestResult.Error -> {
                    rewardHistoryLiveData.postValue(ViewResult.Error(result.exception))
                }
                is RequestResult.Success -> {
                    // Success can carry null when the response value or its itemList is null; it
                    // is not replaced with an empty list.
                    rewardHistoryLiveData.postValue(ViewResult.Success(result.value?.itemList))
                }
            }
        }
    }

    fun loadPurchaseHistory(pageIndex: Int) {
        launchOnIO {
            when (val result = userRepository.getPurchaseHistory(pageIndex)) {
                is RequestResult.Error -> {
                    purchaseHistoryLiveData.postValue(ViewResult.Error(result.exception))
                }
                is RequestResult.Success -> {
                    // The count comes from the page info rather than from the list size; a null
                    // value, page info or recordNum posts 0.
                    purchaseCountLiveData.postValue(result.value?.pageInfo?.recordNum ?: 0)
                    purchaseHistoryLiveData.postValue(ViewResult.Success(result.value?.itemList))
                }
            }
        }
    }

    fun loadPurchaseAutoSubscription() {
        launchOnIO {
            when (val result = userRepository.getPurchaseAutoSubscription()) {
                is RequestResult.Error -> {
                    autoSubscriptionLiveData.postValue(ViewResult.Error(result.exception))
                }
                is RequestResult.Success -> {
                    autoSubscriptionLiveData.postValue(ViewResult.Success(result.value?.itemList))
                }
            }
        }
    }

    fun cancelAutoBulkBuy(bookId: String, positionInRecyclerView: Int) {
        launchOnIO {
            // Passing false switches automatic bulk buying off for this book.
            when (val result = bookRepository.updateAutoBulkBuyStatus(bookId, false)) {
                is RequestResult.Error -> {
                    cancelAutoBulkBuyLiveData.postValue(ViewResult.Error(result.exception))
                }
                is RequestResult.Success -> {
                    // Success carries the caller's list position instead of server data, so the
                    // observer can tell which row the cancellation applies to.
                    cancelAutoBulkBuyLiveData.postValue(ViewResult.Success(positionInRecyclerView))
                }
            }
        }
    }
}
