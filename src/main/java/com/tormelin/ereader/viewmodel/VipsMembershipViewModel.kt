/*
 * Loads the VIPs membership page from the activities repository on a coroutine started by
 * launchOnIO. It posts the result to membershipLiveData as a ViewResult Success or Error.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.VipsMembershipPage
import com.tormelin.ereader.repository.ActivitiesManager

class VipsMembershipViewModel : BaseViewModel() {

    val membershipLiveData: MutableLiveData<ViewResult<VipsMembershipPage>> by lazy {
        createMembershipLiveData()
    }

    fun loadMembership() {
        launchOnIO {
            when (val result = ActivitiesManager.getActivitiesRepository().getVipsMembershipPage()) {
                is RequestResult.Success -> {
                    // A null body becomes a default VipsMembershipPage, so a Success result never
                    // carries null.
                    membershipLiveData.postValue(
                        ViewResult.Success(
                            result.value ?: VipsMembershipPage()
                        )
                    )
                }
                is RequestResult.Error -> {
                    membershipLiveData.postValue(
                        ViewResult.Error(
                            exception = result.exception
                        )
                    )
                }
            }
        }
    }


    companion object {

        private fun createMembershipLiveData(): MutableLiveData<ViewResult<VipsMembershipPage>> =
            MutableLiveData()

    }

}
