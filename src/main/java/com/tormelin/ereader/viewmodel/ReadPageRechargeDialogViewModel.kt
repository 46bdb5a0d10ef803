/*
 * Backs the reader's recharge dialog by running requests inside launchOnIO and turning their
 * results into observable state. getRechargePage loads the dialog page from BookRepository and
 * posts Success or Error into a private LiveData, which views read through pageLiveDataImmutable.
 * reportReadHalfTimes reports half-chapter progress and, when the server asks, broadcasts a
 * refresh event on LiveEventBus. exposeRechargeCoinItemList reports the coin items shown and
 * re-emits their keys only after the report succeeds.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadPageRechargePage
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.PayBizManager
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 阅读页充值弹窗ViewModel
 */
class ReadPageRechargeDialogViewModel : BaseViewModel() {
    /**
     * Built by the companion factory on first access, so each ViewModel instance has its own page
     * stream.
     */
    private val pageLiveData by lazy { createPageLiveData() }
    private val repository by lazy { createRepository() }

    val mutableCoinItemLiveData by lazy { createCoinItemLiveData() }

    /**
     * 上报阅读进度到当前章节的一半时的情况
     */
    fun reportReadHalfTimes(bookId: String, chapterId: String, halfInfo: String) {
        launchOnIO {
            when (val result = repository.reportReadHalfTimes(bookId, chapterId, halfInfo)) {
                is RequestResult.Success -> {
                    // 服务端要求刷新时，通知阅读页刷新预览章节并保持当前位置
                    if (result.value?.needRefresh == true) {
                        // Fires only when the response value is non-null and needRefresh is true;
                        // a null value or false posts nothing.
                        LiveEventBus.get<Unit>("readPageRefreshPreviewChapterKeepCurrent").post(Unit)
                    }
                }

                is RequestResult.Error -> {}
            }
        }
    }

    /**
     * 获取：阅读页转购买Dialog页面数据
     */
    fun getRechargePage(
        bookId: String,
        chapterId: String,
        extData: HashMap<String, String>
    ) {
        launchOnIO {
            when (val result = repository.getReadPageRechargePage(bookId, chapterId, extData)) {
                is RequestResult.Success -> {
                    // postValue can be called from any thread, which setValue cannot.
                    pageLiveData.postValue(ViewResult.Success(result.value))
                }

                is RequestResult.Error -> {
                    pageLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    fun exposeRechargeCoinItemList(
        costKeys: ArrayList<String>
    ) {
        // An empty list sends no request and emits nothing.
        if (costKeys.isEmpty()) return
        launchOnIO {
            // The keys go out as one comma-joined string, so ["a","b"] is sent as "a,b".
            val result = PayBizManager.reportRechargeExposure(costKeys.joinToString(","))
            if (result is RequestResult.Success) {
                // Nothing is posted on error, so observers see only exposures that the server
                // accepted.
                mutableCoinItemLiveData.postValue(costKeys)
            }
        }
    }

    val pageLiveDataImmutable: LiveData<ViewResult<ReadPageRechargePage>>
        get() = pageLiveData

    private companion object {
        fun createPageLiveData(): MutableLiveData<ViewResult<ReadPageRechargePage>> =
            MutableLiveData()

        fun createRepository(): BookRepository = BookRepository()

        fun createCoinItemLiveData(): MutableUnPeekLiveData<ArrayList<String>> =
            MutableUnPeekLiveData()
    }
}
