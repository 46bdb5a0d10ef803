/*
 * Loads the list of VIP recharge card items for a purchase dialog and also exposes the current
 * user. loadCardItemList runs the request with launchOnIO and posts the outcome as a ViewResult to
 * cardItemListLiveData.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.RechargeVipsCardItemListPage
import com.tormelin.ereader.repository.PayBizManager

class VipsBuyDialogViewModel : BaseViewModel() {

    /**
     * Holds a reference to the same LiveData object UserManager exposes, so user changes reach
     * observers without this view model copying them.
     */
    val userObservable: LiveData<User> = UserManager.userObservable

    val cardItemListLiveData: MutableLiveData<ViewResult<RechargeVipsCardItemListPage>> by lazy {
        createCardItemListLiveData()
    }

    fun loadCardItemList() {
        launchOnIO {
            when (val result = PayBizManager.getRechargeVipsCardItemList("", "", "")) {
                is RequestResult.Success -> {
                    // result.value is passed through unchanged; unlike the page loaders, no
                    // default object is substituted.
                    cardItemListLiveData.postValue(
                        ViewResult.Success(
                            result.value
                        )
                    )
                }
                is RequestResult.Error -> {
                    cardItemListLiveData.postValue(
                        ViewResult.Error(
                            exception = result.exception
                        )
                    )
                }
            }
        }
    }


    companion object {

        private fun createCardItemListLiveData(): MutableLiveData<ViewResult<RechargeVipsCardItemListPage>> =
            MutableLiveData()

    }

}
