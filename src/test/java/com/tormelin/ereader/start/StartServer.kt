package com.tormelin.ereader.start

import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.stubserver.StubServer

/**
 * The stand-in server the tests and the start command share; the app finds it through ereader.serverBaseUrl, which
 * each access points at this sandbox's server again (the property is the JVM's, each Robolectric sandbox has its own).
 */
object StartServer {
    /**
     * Built on first access only, so a run that never reads server starts none.
     */
    private val started: StubServer by lazy { StubServer { CDConfigs.APP_KEY } }
    val server: StubServer get() = started.also { System.setProperty("ereader.serverBaseUrl", it.baseUrl()) }
}
