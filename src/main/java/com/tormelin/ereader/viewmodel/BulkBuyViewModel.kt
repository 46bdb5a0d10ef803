/*
 * Runs the bulk chapter purchase screen: each public action starts an IO coroutine, calls
 * BookRepository and posts a ViewResult or offer to a LiveData the view observes. loadBulkBuyInfo
 * fills bulkBuyInfoPageLiveData with the offer list. bulkBuy confirms a purchase, then refreshes
 * login, the preview cache and the purchased chapter info before reporting. checkBulkBuyInfo
 * requests the offer list again to find the chosen offer with status 2. postValue is used because
 * every update comes from a background coroutine.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BulkBuyInfo
import com.tormelin.ereader.model.BulkBuyInfoPage
import com.tormelin.ereader.model.BulkBuyResultPage
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.UserRepository
import kotlinx.coroutines.delay

class BulkBuyViewModel : BaseViewModel() {
    private val bookRepository: BookRepository by lazy {
        BookRepository()
    }

    /**
     * 设置自动批量购买状态
     */
    fun updateAutoBulkBuyStatus(bookId: String, autoBuy: Boolean) {
        launchOnIO {
            autoBulkBuyResultLiveData.postValue(ViewResult.Loading())
            when (val requestResult = bookRepository.updateAutoBulkBuyStatus(bookId, autoBuy)) {
                is RequestResult.Success -> {
                    // The success result carries an empty string, so observers learn only that the
                    // request succeeded.
                    autoBulkBuyResultLiveData.postValue(ViewResult.Success(""))
                }
                is RequestResult.Error -> {
                    autoBulkBuyResultLiveData.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

    val bulkBuyInfoPageLiveData: MutableLiveData<ViewResult<BulkBuyInfoPage>> by lazy {
        MutableLiveData<ViewResult<BulkBuyInfoPage>>()
    }

    fun loadBulkBuyInfo(bookId: String, chapterId: String) {
        launchOnIO {
            when (val requestResult = bookRepository.getBulkBuyInfo(bookId, chapterId)) {
                is RequestResult.Success -> {
                    // No Loading state is posted first, so observers see only the final result.
                    bulkBuyInfoPageLiveData.postValue(ViewResult.Success(requestResult.value))
                }

                is RequestResult.Error -> {
                    bulkBuyInfoPageLiveData.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

    val bulkBuyResultLiveData: MutableUnPeekLiveData<ViewResult<BulkBuyResultPage>> by lazy {
        MutableUnPeekLiveData<ViewResult<BulkBuyResultPage>>()
    }

    val autoBulkBuyResultLiveData: MutableUnPeekLiveData<ViewResult<String>> by lazy {
        MutableUnPeekLiveData<ViewResult<String>>()
    }

    fun bulkBuy(bookId: String, chapterId: String, chapterCount: String) {
        launchOnIO {
            bulkBuyResultLiveData.postValue(ViewResult.Loading())
            when (val result = bookRepository.bulkBuyAfterConfirmed(bookId, chapterId, chapterCount)) {
                is RequestResult.Success -> {
                    // These three calls run in order before success is posted, so observers are
                    // notified only after they return.
                    UserRepository.getInstance().autoLogin()
                    BookChapterManager.clearChapterPreviewCache(bookId)
                    bookRepository.fetchPurchasedChapterInfoFromNetwork(bookId)
                    // The repository's description is forwarded with the purchase result.
                    bulkBuyResultLiveData.postValue(ViewResult.Success(result.value, result.description))
                }

                is RequestResult.Error -> {
                    bulkBuyResultLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    val bulkBuyInfoLiveData: MutableUnPeekLiveData<BulkBuyInfo> by lazy {
        MutableUnPeekLiveData<BulkBuyInfo>()
    }

    fun checkBulkBuyInfo(bookId: String, chapterId: String, currentBulkBuyInfo: BulkBuyInfo) {
        launchOnIO {
            // Stays null unless some attempt finds the matching offer, and null is then posted.
            var result: BulkBuyInfo? = null
            try {
                // The range is inclusive, so this makes four requests; with 2000 ms after each
                // miss, four misses take about 8 seconds.
                for (i in 0..3) {
                    // A failed request becomes null through the safe cast and counts as a miss.
                    val bulkBuyInfoPage = (bookRepository.getBulkBuyInfo(bookId, chapterId) as? RequestResult.Success)?.value
                    if (bulkBuyInfoPage != null && !bulkBuyInfoPage.bulkBuyInfoList.isNullOrEmpty()) {
                        for (bulkBuyInfo in bulkBuyInfoPage.bulkBuyInfoList) {
                            // An offer matches only when its autoId equals the current one and its
                            // batchBuyStatus is 2.
                            if (bulkBuyInfo.autoId == currentBulkBuyInfo.autoId && bulkBuyInfo.batchBuyStatus == 2) {
                                bulkBuyInfoPageLiveData.postValue(ViewResult.Success(bulkBuyInfoPage))
                                result = bulkBuyInfo
                                // This break leaves only the inner loop, so the remaining attempts
                                // still run.
                                break
                            }
                        }
                    }

                    // The delay is skipped once a match exists.
                    if(result == null) {
                        delay(2000)
                    }
                }
            } catch (e: Exception) {
                // 使用原来的结果
            }

            // Posts the last match, or null when every attempt missed or an exception came before
            // any match.
            bulkBuyInfoLiveData.postValue(result)
        }
    }
}
