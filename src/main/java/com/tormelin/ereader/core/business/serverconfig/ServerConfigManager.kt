/*
 * Holds the app-wide server configuration, restoring the last copy saved as JSON under key
 * "config" in the "serverConfig" preferences and then refreshing it from the server. init parses
 * the saved copy synchronously, so serverConfig has a value before any network reply arrives.
 * requestServerConfig then replaces it on a background IO coroutine and writes the new JSON back.
 * Until one of these assigns a value, readers see a default ServerConfig.
 */
package com.tormelin.ereader.core.business.serverconfig

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import kotlinx.coroutines.launch

object ServerConfigManager {


    private fun createPrefsHelper() : SharedPrefsHelper {
        return SharedPrefsHelper(CDApplication.appContext,"serverConfig")
    }
    /**
     * The helper is built on first access, so CDApplication.appContext only has to be ready by the
     * time init runs.
     */
    private val prefsHelperLazy : Lazy<SharedPrefsHelper> = lazy {
        createPrefsHelper()
    }

    private val prefsHelper : SharedPrefsHelper
        get() = prefsHelperLazy.value

    var serverConfig : ServerConfig = ServerConfig()

    fun init() {
        try {
            val configStr = prefsHelper?.run {
                getString("config","")
            }
            // A missing or blank saved string leaves serverConfig as it is, which is the default
            // on first run.
            if (configStr.isNullOrBlank()) {

            } else {
                val cfg = GsonUtil.fromJson2<ServerConfig>(configStr,ServerConfig::class.java)
                serverConfig = cfg ?: ServerConfig()
            }
        } catch (e: Exception) {
            if (serverConfig == null) {
                serverConfig = ServerConfig()
                prefsHelper?.run {
                    putString("config","")
                }
            }
        }
        // This is launched without waiting, so init returns with the restored or default config.
        requestServerConfig()
    }

    fun requestServerConfig() {
        CoroutineUtil.globalIOCoroutineScope.launch {

            try {
                // The empty map means the request body carries no parameters.
                val map = HashMap<String,Any>()
                val result = ReaderHttpRequest.httpExecute<ServerConfig> {
                    CDHttpRequest.getApiService(ServerConfigApiService::class.java)
                        .fetchConfig(CDHttpRequest.createRequestBody(map))
                }
                // Other results are ignored, so the previous config stays in use.
                if (result is RequestResult.Success) {
                    result.value?.apply {
                        serverConfig = this
                        val configStr = GsonUtil.toJson2(result.value)
                        prefsHelper?.run {
                            putString("config",configStr)
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged, and serverConfig keeps its earlier value.
                e.printStackTrace()
            }
        }
    }
}
