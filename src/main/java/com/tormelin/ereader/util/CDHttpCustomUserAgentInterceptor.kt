/*
 * Replaces every request's User-Agent with one built from the app name, version name, package name
 * and Android release, and caches the string after it is first built.
 */
package com.tormelin.ereader.util

import android.os.Build
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.AppUtil
import java.net.URLEncoder
import okhttp3.Interceptor
import okhttp3.Response

class CDHttpCustomUserAgentInterceptor : Interceptor {
    private var userAgent: String = ""

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        return try {
            // 自定义UA
            if (userAgent.isBlank()) {
                // The app name is URL-encoded, so "My Reader" becomes "My+Reader" in the header.
                userAgent = "${
                    URLEncoder.encode(
                        AppUtil.getAppName(CDApplication.appContext),
                        "UTF-8"
                    )
                }/" +
                        "${AppUtil.getVersionName(CDApplication.appContext)}(" +
                        "${CDApplication.appContext.packageName};" +
                        "android;" +
                        "${Build.VERSION.RELEASE})"
            }

            // The old header is removed first so the request carries one User-Agent rather than
            // two.
            val requestWithCustomUserAgent = originalRequest.newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .build()

            chain.proceed(requestWithCustomUserAgent)
        } catch (e: Exception) {
            // If anything above throws, the unchanged original request is sent instead.
            chain.proceed(originalRequest)
        }
    }
}
