/*
 * Backs the recharge screen: it exposes the shared user LiveData, asks the payment component for
 * its config, and loads three recharge item lists (coins, sign cards and vip cards). Each list
 * loader reads channel, scene and position at the moment it is called, so callers set them first.
 * Results reach the UI only through postValue on the matching LiveData, each wrapped as
 * ViewResult.Success or ViewResult.Error.
 */
package com.tormelin.ereader.pay

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.pay.base.CDPay
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.RechargeCoinItemListPage
import com.tormelin.ereader.model.RechargeSignCardItemListPage
import com.tormelin.ereader.model.RechargeVipsCardItemListPage
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.base.ViewResult

class RechargeViewModel : BaseViewModel() {
    /**
     * This is the same LiveData object as UserManager.userObservable, so observers here see every
     * user change made anywhere else.
     */
    val userObservable: LiveData<User> = UserManager.userObservable

    /** 请求充值支付配置 */
    val requestPayConfigObservable: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    fun requestPayConfig() {
        launch {
            val isSuccess = CDPay.requestPayConfig()
            // Posts the true or false result of CDPay.requestPayConfig. postValue lets this run
            // from whichever thread the coroutine uses.
            requestPayConfigObservable.postValue(isSuccess)
        }
    }

    /** 金币充值列表 */
    val coinItemListPageObservable: MutableLiveData<ViewResult<RechargeCoinItemListPage>> by lazy {
        MutableLiveData<ViewResult<RechargeCoinItemListPage>>()
    }

    /** 签约卡充值列表 */
    val signCardItemListPageObservable: MutableLiveData<ViewResult<RechargeSignCardItemListPage>> by lazy {
        MutableLiveData<ViewResult<RechargeSignCardItemListPage>>()
    }

    /** vip权益卡充值列表 */
    val vipsCardItemListPageObservable: MutableLiveData<ViewResult<RechargeVipsCardItemListPage>> by lazy {
        MutableLiveData<ViewResult<RechargeVipsCardItemListPage>>()
    }

    /**
     * These three values default to empty strings and are passed unchanged to every list request.
     * Set them before calling any getRecharge method, because each call reads them when it starts.
     */
    var channel: String = ""
    var scene: String = ""
    var position: String = ""

    fun getRechargeVipsCardItemList() {
        launchOnIO {
            val result = PayBizManager.getRechargeVipsCardItemList(channel, scene, position)
            // Only Success and Error are handled. Any other RequestResult posts nothing, so the
            // LiveData keeps its previous value.
            if (result is RequestResult.Success) {
                vipsCardItemListPageObservable.postValue(ViewResult.Success(result.value))
            } else if (result is RequestResult.Error) {
                vipsCardItemListPageObservable.postValue(ViewResult.Error(result.exception))
            }
        }
    }

    fun getRechargeSignCardItemList() {
        launchOnIO {
            // Same flow as the vip card list, but it posts to signCardItemListPageObservable.
            val result = PayBizManager.getRechargeSignCardItemList(channel, scene, position)
            if (result is RequestResult.Success) {
                signCardItemListPageObservable.postValue(ViewResult.Success(result.value))
            } else if (result is RequestResult.Error) {
                signCardItemListPageObservable.postValue(ViewResult.Error(result.exception))
            }
        }
    }

    fun getRechargeCoinItemList() {
        launchOnIO {
            // Same flow again, posting the coin list to coinItemListPageObservable.
            val result = PayBizManager.getRechargeCoinItemList(channel, scene, position)
            if (result is RequestResult.Success) {
                coinItemListPageObservable.postValue(ViewResult.Success(result.value))
            } else if (result is RequestResult.Error) {
                coinItemListPageObservable.postValue(ViewResult.Error(result.exception))
            }
        }
    }
}
