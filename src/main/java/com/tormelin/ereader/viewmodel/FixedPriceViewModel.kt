/*
 * Runs the fixed-price purchase flow for a book: it loads the dialog details, buys the book, and
 * polls until buying is allowed. Each repository call runs inside a launchOnIO block. Results
 * reach observers through postValue on two holders, one for dialog info and one for the buy
 * result. checkCanBuy hands off to buyBook when the polled status is 0. Otherwise it republishes
 * the last dialog info it received.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.FixedPriceDialogInfo
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.repository.BookRepository
import kotlinx.coroutines.delay

class FixedPriceViewModel : BaseViewModel() {

    private val repository: BookRepository by lazy { createRepository() }

    private val dialogInfoLiveData: MutableLiveData<FixedPriceDialogInfo?> by lazy {
        createDialogInfoLiveData()
    }
    private val buyResultLiveData: MutableUnPeekLiveData<ViewResult<String?>> by lazy {
        createBuyResultLiveData()
    }


    fun fetchDialogInfo(bookId: String) {
        launchOnIO {
            val result = repository.getFixedPriceDialogInfo(bookId)
            // Failed or null results are dropped, so observers keep whatever value was posted
            // before.
            if (result is RequestResult.Success && result.value != null) {
                dialogInfoLiveData.postValue(result.value)
            }
        }
    }

    fun getDialogInfo(): LiveData<FixedPriceDialogInfo?> = dialogInfoLiveData
    fun getBuyResult(): MutableUnPeekLiveData<ViewResult<String?>> = buyResultLiveData

    fun buyBook(bookId: String) {
        launchOnIO {
            when (val result = repository.fixedPriceBuyBook(bookId)) {
                is RequestResult.Success -> {
                    // On success, the cached chapter preview is cleared and the purchased chapter
                    // info is refetched before success is posted.
                    BookChapterManager.clearChapterPreviewCache(bookId)
                    repository.fetchPurchasedChapterInfoFromNetwork(bookId)
                    buyResultLiveData.postValue(ViewResult.Success(result.description))
                }
                is RequestResult.Error -> {
                    buyResultLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    fun checkCanBuy(bookId: String) {
        // 轮询dialogInfo查看是否可购买（最多4次，间隔2秒）
        // 如果可购买则自动购买， 否则更新弹窗信息
        launchOnIO {
            var dialogInfo: FixedPriceDialogInfo? = null
            // There are at most four attempts (i = 0 to 3) with three 2000 ms waits between them,
            // so about 6 s plus the request time.
            for (i in 0..3) {
                val result = repository.getFixedPriceDialogInfo(bookId)
                if (result is RequestResult.Success && result.value != null) {
                    // This keeps the latest successful value, so a later failed attempt does not
                    // erase an earlier result.
                    dialogInfo = result.value
                    if (dialogInfo?.status == 0) {
                        break
                    }
                }
                // This skips the wait after the final attempt.
                if (i == 3) {
                    break
                } else {
                    delay(2000)
                }
            }
            // A null value here means every attempt failed, and nothing is posted.
            if (dialogInfo != null) {
                if (dialogInfo.status == 0) {
                    // buyBook starts its own coroutine and reports through the buy result holder.
                    buyBook(bookId)
                } else {
                    dialogInfoLiveData.postValue(dialogInfo)
                }
            }
        }
    }

    /**
     * These factories back the lazy delegates, so each object is created on first access.
     */
    companion object {
        private fun createRepository(): BookRepository {
            return BookRepository()
        }

        private fun createDialogInfoLiveData(): MutableLiveData<FixedPriceDialogInfo?> {
            return MutableLiveData<FixedPriceDialogInfo?>()
        }

        private fun createBuyResultLiveData(): MutableUnPeekLiveData<ViewResult<String?>> {
            return MutableUnPeekLiveData<ViewResult<String?>>()
        }
    }
}
