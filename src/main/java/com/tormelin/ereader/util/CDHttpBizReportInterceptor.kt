/*
 * Times each call, reports that timing for the request URL even when the call throws, and reports
 * a failure for errors or bad status codes. The original exception is then rethrown, or else the
 * response is returned.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.cdreport.CDTimingConstants
import com.tormelin.ereader.core.business.SensorsDataHelper
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class CDHttpBizReportInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val timing = System.currentTimeMillis()
        val request = chain.request()

        var ex: IOException? = null
        var response: Response? = null

        try {
            response = chain.proceed(request)
        } catch (e: IOException) {
            e.printStackTrace()
            ex = e
        }

        val url = request.url.toString()
        CDTimingConstants.reportTiming(url, timing)

        // A 404 response is reported as a failure here but is still returned below. Only a thrown
        // IOException stops the call.
        if (ex != null || response == null || response.code >= 400)
            SensorsDataHelper.reportFailure(request, response, ex)

        if (ex != null) throw ex

        if (response == null) throw IOException()

        return response
    }
}
