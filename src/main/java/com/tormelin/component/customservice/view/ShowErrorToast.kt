/*
 * Shows the error's exception message as a long toast using the component's resource context;
 * EvaluateMsgCoroutine calls it inside withContext(Dispatchers.Main).
 */
package com.tormelin.component.customservice.view

import android.widget.Toast

import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.component.customservice.util.CustomServiceUtils

suspend fun showErrorToast(errorResult: RequestResult.Error) {
    val tag = CustomServiceUtils.TAG
    // The text is null when the error carries no exception.
    val msg: String? = errorResult.exception?.message
    val toast = Toast.makeText(
        CDComponent.getInstance().resourceContext,
        msg,
        Toast.LENGTH_LONG
    )
    toast.show()
}
