/*
 * Fetches the selectable language list and switches the app language on IO coroutines, handing
 * each outcome to the UI through LiveData created on first use. The list request posts either the
 * list or the request's exception; a language change posts its boolean result, and only a
 * successful one first resets the server tab cache and calls auto-login.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.langresource.LangListItem
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager

/**
 * 切换语言接口
 */
class ChangeLanguageViewModel : BaseViewModel() {
    /**
     * Lazy, so one holder is built on the first getLangListLiveData call and the fetch and its
     * observers share it.
     */
    private val langListLiveData: Lazy<MutableLiveData<ViewResult<ArrayList<LangListItem>>>> =
        lazy {
            createListLiveData()
        }

    private val changeLanguageLiveData: Lazy<MutableLiveData<Boolean>> = lazy {
        createBooleanLiveData()
    }

    private fun createListLiveData() =
        MutableLiveData<ViewResult<ArrayList<LangListItem>>>()

    private fun createBooleanLiveData() = MutableLiveData<Boolean>()

    fun getSelectLanguageList() {
        launchOnIO {
            when (val result = CDLanguageBizManager.getLangList()) {
                is RequestResult.Success -> {
                    // A success with no value or no list posts an empty list rather than null.
                    val langInfoList = result.value?.langInfoList ?: ArrayList()
                    getLangListLiveData().postValue(ViewResult.Success(langInfoList))
                }

                is RequestResult.Error -> {
                    getLangListLiveData().postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    fun getLangListLiveData() = langListLiveData.value

    fun getChangeLanguageLiveData() = changeLanguageLiveData.value

    fun changeLanguage(targetLangId: Int) {
        launchOnIO {
            val result = CDLanguageBizManager.tryChangeLanguageResource(targetLangId)
            if (result) {
                AppBizDataManager.resetServerTabCache()
                UserRepository.getInstance().autoLogin()
            }
            // False is posted too, so observers learn that the change failed.
            getChangeLanguageLiveData().postValue(result)
        }
    }
}
