/*
 * Reports install and deep-link sources to the server. Both entry points, Play's referrer API and
 * the INSTALL_REFERRER broadcast, pass a referrer string to reportInstallReferrer. That method
 * checks and sets a flag stored in the "report_biz" prefs before it builds the request, so a
 * referrer that arrives later by the other path is dropped. reportDeepLink maps its arguments to
 * the request's field names and sends the request on a background coroutine, returning at once.
 */
package com.tormelin.ereader.report.base

import android.content.Context
import android.content.Intent
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Reports where an install or a deep link came from (c3/v1/databack/thirdAdChannel). The install
 * referrer is reported once per install, whether Play's API or the INSTALL_REFERRER broadcast
 * gives it first.
 */
object ReportBizManager {
    private const val CHANNEL_TYPE_INSTALL_REFERRER = 1
    /**
     * SupervisorJob keeps one failed report from cancelling the scope for later ones, and the IO
     * dispatcher keeps the network call off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val prefs by lazy { SharedPrefsHelper(CDApplication.appContext, "report_biz") }

    fun checkInstallReferrerPlayStoreApi(context: Context) {
        // This early exit avoids binding the referrer service once the flag is set;
        // reportInstallReferrer checks the flag again because the broadcast may report in between.
        if (prefs.getBoolean("installReferrerReported")) return
        val client = InstallReferrerClient.newBuilder(context).build()
        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            // The referrer is read only after setup answers OK. Reading it can
                            // throw, and catching that here lets the connection still be ended
                            // below.
                            reportInstallReferrer(client.installReferrer.installReferrer)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Ends the connection after every setup result, OK or not.
                    client.endConnection()
                }

                override fun onInstallReferrerServiceDisconnected() {}
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkInstallReferrerBroadcast(intent: Intent) {
        if (intent.action == "com.android.vending.INSTALL_REFERRER") {
            intent.getStringExtra("referrer")?.let { reportInstallReferrer(it) }
        }
    }

    private fun reportInstallReferrer(referrer: String) {
        if (referrer.isBlank() || prefs.getBoolean("installReferrerReported")) return
        prefs.putBoolean("installReferrerReported", true)
        // The referrer fills both link and referrer. Book 0, chapter 0 and position -1 name no
        // book, and isInstall is true.
        reportDeepLink(referrer, referrer, CHANNEL_TYPE_INSTALL_REFERRER, 0L, true, 0, -1)
        // each report SDK reports its own channel id for the install
        ReportManager.reportThirdChannel()
    }

    fun reportDeepLink(
        link: String, referrer: String, channelType: Int, bookId: Long, isInstall: Boolean,
        chapterIndex: Int, position: Int
    ) {
        val params = mapOf(
            "Link" to link, "Referrer" to referrer, "ChannelType" to channelType, "BookId" to bookId,
            "IsInstall" to if (isInstall) 1 else 0, "ChapterIndex" to chapterIndex, "Position" to position
        )
        // Returns without waiting; neither the answer nor a failure of the request reaches the
        // caller.
        scope.launch {
            ReaderHttpRequest.httpExecute {
                CDHttpRequest.getApiService(ReportDatabackApiService::class.java)
                    .reportThirdAdChannel(CDHttpRequest.createRequestBody(params))
            }
        }
    }
}
