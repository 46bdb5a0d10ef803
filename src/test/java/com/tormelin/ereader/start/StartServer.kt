package com.tormelin.ereader.start

import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.stubserver.StubServer

/** The stand-in server the tests and the start command share; the app finds it through ereader.serverBaseUrl. */
object StartServer {
    val server: StubServer by lazy {
        StubServer { CDConfigs.APP_KEY }.also { System.setProperty("ereader.serverBaseUrl", it.baseUrl()) }
    }
}
