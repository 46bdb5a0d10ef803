package com.tormelin.ereader.start

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import org.junit.BeforeClass
import org.junit.Rule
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
    /**
     * Destroys the activities each test leaves alive, so they are not fed during the next test.
     */
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading the server starts it before any test runs.
            StartDriver.server
        }
    }

    @Test
    fun start() {
        println("stand-in server: ${StartDriver.server.baseUrl()}")
        StartDriver.runStartPath(R.id.manBtn) { name, view ->
            // the bookstore tab asks for its channel as it shows: its screenshot waits for the first section
            if (name == "main-tab1") StartDriver.waitFor("the Featured channel's first section") {
                (view.findViewById<RecyclerView>(R.id.bookstoreRecyclerView)?.adapter as? BaseQuickAdapter<*, *>)?.data?.isNotEmpty() == true
            }
            val file = StartDriver.screenshot(view, name)
            println("== $name ($file): ${StartDriver.texts(view).joinToString(" | ")}")
        }
    }
}
