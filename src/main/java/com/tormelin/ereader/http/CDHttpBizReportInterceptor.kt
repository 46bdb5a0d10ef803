/*
 * Proceeds with each request and reports failures to SensorsDataHelper: a thrown IOException, a
 * missing response, or any status of 400 or above, such as 404 or 500.
 */
package com.tormelin.ereader.http

import com.tormelin.ereader.core.business.SensorsDataHelper
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class CDHttpBizReportInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response: Response? = null
        var ioException: IOException? = null
        try {
            response = chain.proceed(request)
        } catch (e: IOException) {
            e.printStackTrace()
            ioException = e
        }
        if (ioException != null || response == null || response.code >= 400) {
            SensorsDataHelper.reportFailure(request, response, ioException)
        }
        // Rethrown only after the report, so callers still see the original failure.
        ioException?.let {
            throw it
        }
        return response ?: throw IOException()
    }
}
