/*
 * Resolves a video URL from a VAST tag, downloads that video through DownloadVideoTask and pairs
 * the local file Uri with the loaded VastRequest. execute runs on the IO dispatcher:
 * resolveVastUrl loads the VAST request and extracts the URL, then the inner task fetches the
 * file. run serves Runnable callers by launching execute in a main-dispatcher scope and blocking
 * on a latch until that coroutine ends. Listener callbacks are delivered on the main dispatcher.
 */
package io.bidmachine.nativead.tasks

import android.content.Context
import android.net.Uri
import io.bidmachine.core.Logger
import io.bidmachine.iab.CacheControl
import io.bidmachine.iab.vast.VastRequest
import io.bidmachine.rendering.Repository
import io.bidmachine.util.SdkDispatchers
import io.bidmachine.util.nonEmptyOrNull
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DownloadVastVideoTask(
    context: Context,
    private val assetsHolder: Any,
    private val repository: Repository,
    private val listener: OnLoadedListener,
    private val videoTag: String,
    private val dispatchers: SdkDispatchers = SdkDispatchers.defaultDispatchers
) : Runnable {

    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main())
    /**
     * Held weakly so the task does not keep the Context alive; resolveVastUrl fails once it is
     * cleared.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)

    interface OnLoadedListener {
        fun onStarted(task: DownloadVastVideoTask)
        fun onLoaded(
            task: DownloadVastVideoTask,
            videoFileUri: Uri,
            vastRequest: VastRequest
        )
    }

    private suspend fun notifyStarted() {
        withContext(dispatchers.main()) {
            listener.onStarted(this@DownloadVastVideoTask)
        }
    }

    private suspend fun notifyVastLoadedInternal(uri: Uri, request: VastRequest) {
        withContext(dispatchers.main()) {
            listener.onLoaded(this@DownloadVastVideoTask, uri, request)
        }
    }

    /**
     * Loads the VAST document with stream cache control and takes the ad tag's text as the video
     * URL; null or empty text yields a failure, and exceptions are logged and returned, not
     * thrown.
     */
    private fun resolveVastUrl(): Result<Pair<String, VastRequest>> {
        val context = contextRef.get()
        if (context == null) {
            return Result.failure(Exception("Context is detached"))
        }
        try {
            val vastRequest = VastRequest.newBuilder()
                .setCacheControl(CacheControl.Stream)
                .build()
            vastRequest.load(context, videoTag, null)
            val vastVideoUrl = vastRequest.vastAd?.tag?.text.nonEmptyOrNull()
            if (vastVideoUrl == null) {
                return Result.failure(Exception("Vast video url is empty"))
            }
            return Result.success(vastVideoUrl to vastRequest)
        } catch (e: Exception) {
            Logger.logException(e)
            return Result.failure(e)
        }
    }

    suspend fun execute(): Result<Pair<Uri, VastRequest>> = withContext(dispatchers.io()) {
        val uriResult = resolveVastUrl()
        // A failed resolution is returned with its own exception, so the download only runs when
        // both URL and request exist.
        val (resolvedUrl, vastRequest) = uriResult.getOrNull()
            ?: return@withContext Result.failure(uriResult.exceptionOrNull() ?: Exception("Unknown error"))
        // Progress of the inner video download is not reported to anyone.
        val emptyListener = object : DownloadVideoTask.OnLoadedListener {
            override fun onLoadFailed(task: DownloadVideoTask) = Unit

            override fun onVideoLoaded(task: DownloadVideoTask, videoFileUri: Uri) = Unit
        }
        val task = DownloadVideoTask(
            assetsHolder,
            repository,
            emptyListener,
            resolvedUrl,
            dispatchers
        )
        // A Uri pairs with the VastRequest from the first step; a failure carries the inner task's
        // exception or a generic one.
        val taskResult = task.fetchVideoUri()
        val uri = taskResult.getOrNull()
        return@withContext if (uri != null) {
            Result.success(uri to vastRequest)
        } else {
            Result.failure(taskResult.exceptionOrNull() ?: Exception("Unknown error"))
        }
    }

    override fun run() {
        val latch = CountDownLatch(1)
        scope.launch {
            // Failures become null here, so their exception never reaches the listener.
            val result = withContext(dispatchers.io()) {
                execute().getOrNull()
            }
            if (result != null) {
                notifyVastLoadedInternal(result.first, result.second)
            } else {
                notifyStarted()
            }
        }.invokeOnCompletion {
            latch.countDown()
        }
        // Blocks the calling thread until the launched work has completed.
        runCatching {
            latch.await()
        }
    }
}
