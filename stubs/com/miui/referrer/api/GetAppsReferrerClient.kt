// Stand-in for the Xiaomi store's referrer client (com.miui.referrer:homereferrer), which Maven Central does not
// serve; af-android-sdk calls it. The store app it talks to is absent here, so a connection answers that the
// service is unavailable and the client never becomes ready.
package com.miui.referrer.api

import android.content.Context

class GetAppsReferrerClient private constructor(private val context: Context) {

    class Builder(private val context: Context) {
        fun build() = GetAppsReferrerClient(context)
    }

    fun startConnection(listener: GetAppsReferrerStateListener) {
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE)
    }

    fun isReady() = false

    fun getInstallReferrer(): GetAppsReferrerDetails =
        throw IllegalStateException("not connected to the store app (${context.packageName})")

    fun endConnection() {}

    companion object {
        private const val SERVICE_UNAVAILABLE = 1

        fun newBuilder(context: Context) = Builder(context)
    }
}
