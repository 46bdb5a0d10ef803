/*
 * Sends a user's rating for one message to the server and records the outcome locally. The request
 * is keyed by the message's timestampStr together with corpRobotCode, companyId and ratingValue.
 * On success the message is marked evaluated, given a result text, written back through the DAO,
 * and messagesLiveData is re-posted. On error with a readable message, a toast is shown on the
 * main dispatcher.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.db.CustomServiceMsgDaoImpl
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.component.customservice.repository.CustomServiceRepository
import com.tormelin.component.customservice.repository.EvaluateRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EvaluateMsgCoroutine(
    private val msg: CustomServiceDbMsg,
    private val ratingValue: Int,
    private val companyId: String,
    private val corpRobotCode: String,
    private val evaluateNameArray: String,
    private val chatViewModel: ChatViewModel
) {
suspend operator fun invoke() {

    //调用服务端接口
    val repository: CustomServiceRepository =
        CDCustomService.customServiceRepository
    val evaluateRequest = EvaluateRequest(
        repository,
        msg.timestampStr,
        corpRobotCode,
        companyId,
        ratingValue
    )
    when (val dbResult = repository.sendRequest(evaluateRequest)) {
        is RequestResult.Success -> {
            msg.hasEvaluated = true
            // The result text is formatted with evaluateNameArray; if formatting throws, the
            // unformatted resource string is used instead.
            msg.evaluatedResultStr = try {
                CDComponent.getInstance().resourceContext.getString(
                    R.string.cdc_cs_evaluate_result,
                    evaluateNameArray
                )
            } catch (e: Exception){
                CDComponent.getInstance().resourceContext.getString(R.string.cdc_cs_evaluate_result)
            }

            val dao = CDCustomService.dbDao as CustomServiceMsgDaoImpl
            dao.updateMsg(msg)
            // msg was changed in place, so re-posting the current value is what makes observers
            // redraw.
            chatViewModel.messagesLiveData.postValue(chatViewModel.messagesLiveData.value)
        }
        is RequestResult.Error -> {
            // Errors with no exception or a blank message are dropped without any feedback.
            if (dbResult.exception != null && !dbResult.exception.message.isNullOrBlank()) {
                withContext(Dispatchers.Main) {
                    showErrorToast(dbResult)
                }
            }
        }
    }
}
}
