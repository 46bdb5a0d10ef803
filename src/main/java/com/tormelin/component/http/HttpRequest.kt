package com.tormelin.component.http

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The OkHttp settings every client of the app shares.
 */
object HttpRequest {
    /**
     * Each call returns a new builder, so a caller's additions never change the defaults for
     * others.
     */
    fun createNewOkHttpClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
}
