/*
 * Loads the coin shop page and reports which recharge items were shown, handing results to
 * observers through LiveData fields. getCoinShopPage and checkCoinShopPage both post into
 * shopPageObservable, so observers receive a single load and later poll refreshes in the same
 * stream. Exposure reports post the reported keys only after the server call succeeds.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.component.pay.base.CDPay
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.base.ViewResult
import kotlinx.coroutines.delay

class CoinShopViewModel : BaseViewModel() {


    /**
     * Fire-and-forget: nothing from CDPay.requestPayConfig is returned or posted here.
     */
    fun requestPayConfig() {
        launchOnIO {
            CDPay.requestPayConfig()
        }
    }


    /**
     * Only getCoinShopPage posts errors here, while checkCoinShopPage posts successes only.
     */
    val shopPageObservable: MutableLiveData<ViewResult<CoinShopPage>> by lazy {
        MutableLiveData()
    }

    val exposeRechargeCoinItemListObservable: MutableUnPeekLiveData<ArrayList<String>> by lazy {
        MutableUnPeekLiveData()
    }

    /**
     * 充值商品结构
     */
    fun getCoinShopPage(pageSource: String, bookId: String) {
        launchOnIO {
            when (val result = PayBizManager.fetchCoinShopPage(pageSource, bookId)) {
                is RequestResult.Success -> {
                    shopPageObservable.postValue(ViewResult.Success(result.value))
                }

                is RequestResult.Error -> {
                    shopPageObservable.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }


    /**
     * 充值商品查询价格曝光
     */
    fun exposeRechargeCoinItemList(costKeys: ArrayList<String>) {
        // An empty list skips the network call and posts nothing.
        if (costKeys.isEmpty()) {
            return
        }

        launchOnIO {
            // For example, ["a", "b"] is sent as "a,b".
            val costKeysText = costKeys.joinToString(",")
            when (val result = PayBizManager.reportRechargeExposure(costKeysText)) {
                is RequestResult.Success -> {
                    // The original list is posted back, so observers learn which keys were
                    // reported; on error nothing is posted.
                    exposeRechargeCoinItemListObservable.postValue(costKeys)
                }

                is RequestResult.Error -> {
                }
            }
        }
    }

    fun checkCoinShopPage(pageSource: String, bookId: String) {
        launchOnIO {
            try {
                // Polls the shop page 4 times, waiting 2 seconds after each request
                repeat(4) {
                    // A failed poll is ignored and the loop still waits and retries, and each
                    // success replaces the previous page value.
                    when (val result = PayBizManager.fetchCoinShopPage(pageSource, bookId)) {
                        is RequestResult.Success -> {
                            shopPageObservable.postValue(ViewResult.Success(result.value))
                        }

                        is RequestResult.Error -> {
                        }
                    }
                    // The wait also follows the last request, so polling lasts at least 8 seconds.
                    delay(2000)
                }
            } catch (e: Exception) {
                // Any failure stops the polling
            }
        }
    }
}
