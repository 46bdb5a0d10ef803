package com.tormelin.ereader.start

import com.tormelin.app.ereader.R
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README "## Start"): launches the app on its first run against the stand-in
 * server, follows the start path to the main screen and through its tabs, writes a screenshot of
 * each screen to target/start-*.png and prints the texts each shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartDriver.server
        }
    }

    @Test
    fun start() {
        println("stand-in server: ${StartDriver.server.baseUrl()}")
        StartDriver.runStartPath(R.id.manBtn) { name, view ->
            val file = StartDriver.screenshot(view, name)
            println("== $name ($file): ${StartDriver.texts(view).joinToString(" | ")}")
        }
    }
}
