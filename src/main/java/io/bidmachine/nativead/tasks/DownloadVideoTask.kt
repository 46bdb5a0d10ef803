/*
 * Resolves a video URL to a local URI through the repository and reports the result to a listener,
 * as a Runnable whose run blocks. The work runs in a coroutine on the main dispatcher, which
 * fetches the URI on the io dispatcher and then calls onVideoLoaded or onLoadFailed on main. A
 * latch counted down on the coroutine's completion holds the calling thread until then.
 */
package io.bidmachine.nativead.tasks

import android.net.Uri
import io.bidmachine.core.Utils
import io.bidmachine.rendering.Repository
import io.bidmachine.rendering.model.MediaSource
import io.bidmachine.rendering.model.UrlMediaSource
import io.bidmachine.util.SdkDispatchers
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadVideoTask(
    private val assetsHolder: Any,
    private val repository: Repository,
    private val listener: OnLoadedListener,
    private val url: String,
    private val dispatchers: SdkDispatchers = SdkDispatchers.Default
) : Runnable {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)

    override fun run() {
        val latch = CountDownLatch(1)
        scope.launch {
            // getOrNull maps every failed Result to null, so a bad URL and a failed preload both
            // end in notifyFailure.
            val uri = withContext(dispatchers.io) { fetchVideoUri().getOrNull() }
            if (uri != null) {
                downloadVideo(uri)
            } else {
                notifyFailure()
            }
        }.invokeOnCompletion { latch.countDown() }
        // Block the calling thread until the download coroutine has finished.
        try {
            latch.await()
        } catch (e: Throwable) {
        }
    }

    suspend fun fetchVideoUri(): Result<Uri> {
        // Non-http URLs fail at once, without calling the repository.
        return if (Utils.isHttpUrl(url)) {
            repository.preload(UrlMediaSource(url, MediaSource.DeliveryType.PRELOAD), assetsHolder)
        } else {
            Result.failure(Exception("Invalid http url: $url"))
        }
    }

    private suspend fun downloadVideo(uri: Uri) {
        withContext(dispatchers.main) { listener.onVideoLoaded(this@DownloadVideoTask, uri) }
    }

    private suspend fun notifyFailure() {
        withContext(dispatchers.main) { listener.onLoadFailed(this@DownloadVideoTask) }
    }

    interface OnLoadedListener {
        /**
         * Both callbacks have empty default bodies, so a listener overrides only those it needs.
         */
        fun onVideoLoaded(task: DownloadVideoTask, videoFileUri: Uri) {}

        fun onLoadFailed(task: DownloadVideoTask) {}
    }
}
