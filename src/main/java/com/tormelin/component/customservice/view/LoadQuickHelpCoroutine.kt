/*
 * Fetches the quick help list and publishes it to quickHelpLiveData. Before posting, any item
 * still flagged as a tip whose name appears in the stored "quickHelpTipList" set has its tip flag
 * cleared. A null page, a null or empty item list, or a request error posts nothing.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.model.QuickHelpListPage
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.component.customservice.repository.QuickHelpRequest

class LoadQuickHelpCoroutine(private val chatViewModel: ChatViewModel) {
suspend operator fun invoke() {
    val repository = CDCustomService.customServiceRepository
    when (val dbResult = repository.sendRequest(QuickHelpRequest(repository))) {
        is RequestResult.Success -> {
            val quickHelpListPage = dbResult.value as QuickHelpListPage?
            if(quickHelpListPage == null){
                return
            }

            val quickHelpItemList = quickHelpListPage.itemList
            if(quickHelpItemList == null || quickHelpItemList.isEmpty()){
                return
            }

            // The stored set may be null, so it falls back to an empty set; an empty set leaves
            // every tip flag as it is.
            var quickHelpTipList =
                chatViewModel.prefs.value.getStringSet("quickHelpTipList", HashSet())
            if(quickHelpTipList == null){
                quickHelpTipList = HashSet()
            }
            if(!quickHelpTipList.isEmpty()){
                for(quickHelpItem in quickHelpListPage.itemList){
                    // For example, with the stored set {"A"}, item A with isTip true becomes
                    // false, while item B keeps its flag.
                    if(quickHelpItem.isTip && quickHelpTipList.contains(quickHelpItem.name)){
                        quickHelpItem.isTip = false
                    }
                }
            }
            chatViewModel.quickHelpLiveData.postValue(quickHelpListPage.itemList)
        }
        is RequestResult.Error -> {}
    }
}
}
