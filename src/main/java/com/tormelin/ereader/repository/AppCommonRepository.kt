package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.DefaultDeepLinkInfo
import com.tormelin.ereader.model.FontResultPage
import com.tormelin.ereader.model.LocalPushConfig
import com.tormelin.ereader.model.MainBottomTabPage
import com.tormelin.ereader.model.ReadBackgroundPage
import com.tormelin.ereader.repository.httpapi.AppCommonApiService
import kotlinx.coroutines.launch

/**
 * App-wide requests that belong to no single screen.
 */
object AppCommonRepository {
    /**
     * Created on first use.
     */
    private val api by lazy { CDHttpRequest.getApiService(AppCommonApiService::class.java) }
    /**
     * Created by the first upload and shared by all later ones.
     */
    private val logScope by lazy { CoroutineUtil.ioCoroutineScope("AppCommonRepository") }

    /**
     * Sends a named event to the common log, with its data (strings) and values (numbers); the
     * call returns at once.
     */
    fun uploadEvents(eventName: String, data: List<String>, values: List<Long>) {
        // The call returns before the request is sent. Its result is not read, so a failed upload
        // is dropped.
        logScope.launch {
            ReaderHttpRequest.httpExecute {
                // data and values go as two separate lists. They are not paired by index here.
                api.reportCommonLog(
                    CDHttpRequest.createRequestBody(mapOf("EventName" to eventName, "Data" to data, "Values" to values))
                )
            }
        }
    }

    suspend fun getBottomTabPage(): RequestResult<MainBottomTabPage> =
        ReaderHttpRequest.httpExecute { api.getBottomNavList(CDHttpRequest.createRequestBody()) }

    /**
     * The link the app opens at start: the one that brought the user (deepLinkUrl, may be empty),
     * on first launch or later.
     */
    suspend fun getDefaultDeepLink(fromClipboard: Boolean, isFirst: Boolean, deepLinkUrl: String): RequestResult<DefaultDeepLinkInfo> =
        ReaderHttpRequest.httpExecute {
            // The flags go as 1 or 0. An empty deepLinkUrl is sent as it is.
            api.getDefaultDeepLink(
                CDHttpRequest.createRequestBody(
                    mapOf("IsClipboard" to if (fromClipboard) 1 else 0, "IsFirst" to if (isFirst) 1 else 0, "DeepLink" to deepLinkUrl)
                )
            )
        }

    /** The daily sign-in reminder (local push) as the server sets it. */
    suspend fun getLocalPushConfig(): RequestResult<LocalPushConfig> =
        ReaderHttpRequest.httpExecute { api.getLocalPushConfig(CDHttpRequest.createRequestBody()) }

    /** Turns the user's sign-in reminder on or off. */
    suspend fun updateLocalPushStatus(isOpen: Boolean): RequestResult<Any> =
        ReaderHttpRequest.httpExecute { api.setLocalPushStatus(CDHttpRequest.createRequestBody(mapOf("IsOpen" to if (isOpen) 1 else 0))) }

    /** The read backgrounds the user owns, and the trial one. */
    suspend fun getReadBackgroundPage(): RequestResult<ReadBackgroundPage> =
        ReaderHttpRequest.httpExecute { api.getReadBackgroundBuyList(CDHttpRequest.createRequestBody()) }

    /** Reports an operation ([type], 2 = chosen) on read background [id] (-1 for a built-in style). */
    suspend fun sendReadBackgroundEvent(type: Int, id: Int): RequestResult<Any> =
        ReaderHttpRequest.httpExecute { api.operateReadBackground(CDHttpRequest.createRequestBody(mapOf("Type" to type, "Id" to id))) }

    /** The typefaces the reader offers for download (config/getFontList). */
    suspend fun fetchFontList(): RequestResult<FontResultPage> =
        ReaderHttpRequest.httpExecute { api.getFontList(CDHttpRequest.createRequestBody()) }

    /** Reports what the user was shown: [type] names the place, [exposureData] the server's data of each item. */
    suspend fun reportExposure(type: Int, exposureData: ArrayList<String>): RequestResult<Any> =
        ReaderHttpRequest.httpExecute { api.reportExposure(CDHttpRequest.createRequestBody(mapOf("Type" to type, "ExposureData" to exposureData))) }
}
