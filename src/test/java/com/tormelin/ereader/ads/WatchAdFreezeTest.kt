/*
 * Starts a WatchAdTaskFreezeManager freeze with one listener attached, then moves the main
 * looper's clock past the server-configured freeze time. The test checks that isFrozen turns on
 * and back off, and that onFinished is reported exactly once with progress 1.
 */
package com.tormelin.ereader.ads

import android.os.Looper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.util.WatchAdTaskFreezeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** After a watched ad the task freezes for the server's time, then tells its listeners it is over. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WatchAdFreezeTest {

    @Test
    fun freezeRunsThenTellsItsListenersItIsOver() {
        val finished = arrayListOf<Float>()
        val freeze = WatchAdTaskFreezeManager()
        freeze.addListener(object : WatchAdTaskFreezeManager.OnFreezeProgressListener {
            override fun onAttached(progress: Float) {}
            override fun onProgress(progress: Float) {}
            override fun onFinished(progress: Float) {
                finished.add(progress)
            }
        })
        assertFalse(freeze.isFrozen())
        freeze.startOrNotify()
        assertTrue(freeze.isFrozen())
        val seconds = ServerConfigManager.serverConfig.watchAdFreezeTime
        // Idling for twice the configured seconds leaves room past the freeze's end, so the check
        // does not hang on when the last tick lands; for example, a 30-second freeze is idled for
        // 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2 * seconds))
        assertFalse(freeze.isFrozen())
        assertEquals(listOf(1f), finished)
    }
}
