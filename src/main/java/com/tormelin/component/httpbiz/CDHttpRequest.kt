/*
 * Keeps one lazily built Retrofit and a cache of service proxies shared by the app's API
 * interfaces. Every change to the client clears both: base URL, interceptors, event listener or
 * proxy switch. The next getApiService call then builds a fresh client with all current settings,
 * so init has to set the base URL before the first request.
 */
package com.tormelin.component.httpbiz

import com.google.gson.Gson
import com.tormelin.component.http.HttpRequest
import java.util.concurrent.ConcurrentHashMap
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

/**
 * The app's HTTP client: one Retrofit on the configured base URL, with the added interceptors and
 * the CD GsonConverterFactory. Requests post their parameters as a JSON body.
 */
object CDHttpRequest {
    private val gson = Gson()
    private var baseUrl = ""
    private val interceptors = ArrayList<Interceptor>()
    private val services = ConcurrentHashMap<Class<*>, Any>()
    private var retrofit: Retrofit? = null

    var eventListenerFactory: EventListener.Factory? = null
        set(value) { field = value; reset() }

    /** Off: connections go direct, whatever proxy the system has set. */
    var enableProxy = false
        set(value) { field = value; reset() }

    fun init(url: String, debug: Boolean) {
        baseUrl = url
        reset()
    }

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
        reset()
    }

    @Synchronized
    private fun reset() {
        // The cached proxies are dropped with the Retrofit because they were created from the old
        // instance and would keep using its client.
        retrofit = null
        services.clear()
    }

    @Synchronized
    private fun retrofit(): Retrofit = retrofit ?: run {
        val client = HttpRequest.createNewOkHttpClientBuilder().apply {
            interceptors.forEach { addInterceptor(it) }
            eventListenerFactory?.let { eventListenerFactory(it) }
            if (!enableProxy) proxySelector(NoProxySelector())
        }.build()
        Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory(gson)).build().also { retrofit = it }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getApiService(cls: Class<T>): T = services.getOrPut(cls) { retrofit().create(cls)!! } as T

    fun createRequestBody(params: Map<String, Any?>? = null): RequestBody =
        gson.toJson(params ?: emptyMap<String, Any?>()).toRequestBody(GsonRequestBodyConverter.JSON_MEDIA_TYPE)
}
