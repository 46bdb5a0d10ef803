/*
 * Shows a successful reward request's description text as a toast through the application-wide
 * context.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult

/**
 * 显示领取积分任务成功提示
 */
private inline fun showReceiveSuccessToast(successData: RequestResult.Success<ReceiveTaskPointRewardResult>) {
    // Only the description is shown; the reward payload is not read here.
    ToastUtil.showToast(
        CDApplication.appContext, successData.description
    )
}
