/*
 * Reports a completed Google Play purchase to a server by GET request, trying up to three times.
 * The order id and the base64-encoded purchase JSON and signature are appended as query
 * parameters. Each failed attempt, whether it threw or returned a body other than "success", is
 * forwarded to CDPay listeners with the debug details. The function returns whether any attempt
 * succeeded.
 */
package com.tormelin.component.pay.google

import android.util.Log
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.PayUtil
import com.tormelin.component.pay.base.internal.PayApiService
import com.tormelin.component.pay.base.model.PayReportMessage
import kotlinx.coroutines.delay

internal suspend fun OrderReportRetryLambda.invoke(): Boolean {
    // A "?" is appended only if it is missing, and the next parameter still starts with "&", so
    // "x" becomes "x?&OrderId=42".
    var reportUrl =
        (if (this.reportUrl.endsWith("?")) this.reportUrl else this.reportUrl + "?") + "&OrderId=" + cdOrderId
    reportUrl += "&GoogleData=" + PayUtil.base64EncodeToString(originalJson)
    reportUrl += "&Signature=" + PayUtil.base64EncodeToString(signature)

    val debugLog = "\nurl: ${this.reportUrl}" +
            "\ncdOrderId: $cdOrderId" +
            "\noriginalJson: $originalJson" +
            "\nsignature: $signature"

    var resultSuccess = false
    // There are three attempts (i = 0, 1, 2), and the loop exits early only on a "success" body.
    for (i in 0..2) {
        var result: String = ""
        var resultException: Exception? = null

        // 补发请求
        try {
            val apiService = CDHttpRequest.getApiService(PayApiService::class.java)
            result = apiService.getAsString(
                reportUrl
            ).string()

        } catch (reportException: Exception) {
            resultException = reportException
        }

        if (resultException != null) {
            // 通知外部上报异常
            val resultExceptionStr = "resultException: " + Log.getStackTraceString(resultException)
            CDPay.notifyReceiveReportMessage(
                PayReportMessage(
                    resultDetail = resultExceptionStr,
                    errorMsg = "GooglePlay 支付成功但回传订单失败$debugLog"
                )
            )
        } else {
            if (result == "success") {
                resultSuccess = true
                break
            } else {
                // 通知外部上报失败
                val resultStr = "result: $result"
                CDPay.notifyReceiveReportMessage(
                    PayReportMessage(
                        resultDetail = resultStr,
                        errorMsg = "GooglePlay 支付成功但回传订单失败$debugLog"
                    )
                )
            }
        }

        // Waits 500 ms after every failed attempt, including the last, so a total failure takes at
        // least 1.5 s of delays.
        delay(500)
    }

    return resultSuccess
}

internal data class OrderReportRetryLambda(
    val reportUrl: String,
    val cdOrderId: String,
    val originalJson: String,
    val signature: String
)
