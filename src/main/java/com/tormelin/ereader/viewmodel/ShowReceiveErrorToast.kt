/*
 * Shows a failed request's exception message as a toast through the application-wide context.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil

/**
 * 显示领取积分任务领取失败提示框
 */
private inline fun showReceiveErrorToast(errorData: RequestResult.Error) {
    // The message passed on is null when the error carries no exception.
    ToastUtil.showToast(
        CDApplication.appContext,
        errorData.exception?.message
    )
}
