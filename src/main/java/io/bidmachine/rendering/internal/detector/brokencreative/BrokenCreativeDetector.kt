/*
 * Repeatedly screenshots a view and runs a set of image algorithms on each capture to judge
 * whether the creative is broken, then reports weighted verdicts to a listener.
 * BrokenCreativeDetector owns a looper-backed task manager, on which one ScreenshotDetectorTask is
 * posted every intervalMillis. Each run captures the view, scales the bitmap and starts one
 * AlgorithmDetectorTask per algorithm on a coroutine scope running on Dispatchers.Default. When
 * the last pending algorithm task completes, the collected results return to onResults, which
 * scores them, may emit an event, and then either reschedules or finishes. Nothing is detected
 * until start is called, and stop ends the detector for good.
 */
package io.bidmachine.rendering.internal.detector.brokencreative

import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import io.bidmachine.rendering.internal.Logger
import io.bidmachine.rendering.internal.detector.brokencreative.algorithm.BrokenCreativeAlgorithm
import io.bidmachine.rendering.internal.detector.brokencreative.algorithm.BrokenCreativeAlgorithmFactory
import io.bidmachine.rendering.internal.screenshot.CaptureCallback
import io.bidmachine.rendering.internal.screenshot.ScreenshotCapturer
import io.bidmachine.rendering.model.BrokenCreativeAlgorithmResult
import io.bidmachine.rendering.model.BrokenCreativeDetectorParams
import io.bidmachine.rendering.model.BrokenCreativeEvent
import io.bidmachine.rendering.model.StopDetectorAfter
import io.bidmachine.util.recycleBitmap
import io.bidmachine.util.scaleBitmap
import io.bidmachine.util.taskmanager.CancelableTask
import io.bidmachine.util.taskmanager.coroutine.CoroutineTaskManager
import io.bidmachine.util.taskmanager.handler.HandlerTaskManager
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class BrokenCreativeDetector(
    val detectorId: Int,
    val detectorName: String,
    val detectorParams: BrokenCreativeDetectorParams,
    val detectorConfig: BrokenCreativeListener,
) {

    /**
     * Created lazily, so a detector that never builds a task never creates its looper thread; stop
     * checks isInitialized so that it does not create one just to quit it.
     */
    private val taskManagerLazy = lazy { HandlerTaskManagerFactory.create("DetectorTaskLooper") }
    private val taskManager: HandlerTaskManager by taskManagerLazy

    /**
     * Events already reported, used to skip a new event that is equal to one of them unless
     * notifyAlways is set.
     */
    private val detectorResults = CopyOnWriteArrayList<BrokenCreativeEvent>()

    /**
     * Set in start; each event's timeMillis is the time elapsed since this moment.
     */
    @Volatile var startTimeMillis: Long = 0
    private val finished = AtomicBoolean(false)
    private val started = AtomicBoolean(false)
    private val stopped = AtomicBoolean(false)

    private var detectorTask: ScreenshotDetectorTask? = null

    private val isStarted
        get() = started.get()

    private val isFinished
        get() = finished.get()

    private val isStopped
        get() = stopped.get()

    /**
     * Detection runs only after start and before the detector either finishes or is stopped.
     */
    private val isActive
        get() = isStarted && !isFinished && !isStopped

    private val lock = Any()

    /**
     * Holding the lock keeps a concurrent scheduleTask from posting the task again while it is
     * being dropped.
     */
    private fun reset() {
        synchronized(lock) {
            started.set(false)
            cancelTask()
            detectorTask = null
        }
    }

    /**
     * Cancelling first keeps at most one posting of the task queued, and an inactive detector is
     * never rescheduled.
     */
    private fun scheduleTask() {
        synchronized(lock) {
            cancelTask()
            if (isActive) {
                detectorTask?.let {
                    taskManager.schedule(it, detectorParams.intervalMillis)
                }
            }
        }
    }

    private fun cancelTask() {
        synchronized(lock) {
            detectorTask?.let {
                taskManager.cancel(it)
            }
        }
    }

    /**
     * The flag is set before reset, so an onResults call already running sees the detector as
     * inactive and does not reschedule.
     */
    fun stop() {
        stopped.set(true)
        reset()
        // A stopped detector never starts again, so its looper thread is shut down here.
        if (taskManagerLazy.isInitialized()) {
            taskManager.handler.looper.quitSafely()
        }
    }

    /**
     * Finished or stopped detectors ignore start, and compareAndSet turns repeat calls into
     * no-ops.
     */
    fun start(view: View) {
        if (isFinished || isStopped) {
            return
        }
        synchronized(lock) {
            if (started.compareAndSet(false, true)) {
                val algorithms = detectorParams.algorithms.map { BrokenCreativeAlgorithmFactory.create(it) }
                // With no algorithms, started stays true, so later start calls also do nothing and
                // no looper is created.
                if (algorithms.isEmpty()) {
                    return
                }
                startTimeMillis = System.currentTimeMillis()
                detectorTask = ScreenshotDetectorTask(
                    view = view,
                    handler = taskManager.handler,
                    scale = detectorParams.scale,
                    algorithms = algorithms,
                    callback = ::onResults,
                )
                // The first capture happens only after one full intervalMillis delay.
                scheduleTask()
            }
        }
    }

    /**
     * Weights of detected results are divided by all weights: weights 2 (detected), 1 (not) and 1
     * (detected) give 3/4 = 0.75, which is broken at threshold 0.7. With a total weight of 0, for
     * example an empty list, the ratio is 0.
     */
    private fun onResults(results: List<BrokenCreativeAlgorithmResult>) {
        if (!isActive) {
            return
        }

        var score = 0.0
        var totalWeight = 0.0
        for (result in results) {
            val weight = result.params.weight
            if (result.isDetected) {
                score += weight
            }
            totalWeight += weight
        }

        val isBroken = (if (totalWeight != 0.0) score / totalWeight else 0.0) >= detectorParams.threshold
        // notifyOnlyBroken suppresses events whose verdict is valid, but the stop rule below still
        // applies to them.
        if (!detectorParams.notifyOnlyBroken || isBroken) {
            val event = BrokenCreativeEvent(
                score = BrokenCreativeScoreMapper.toBrokenCreativeScore(isBroken),
                detectorId = detectorId,
                detectorName = detectorName,
                timeMillis = System.currentTimeMillis() - startTimeMillis,
                algorithmsResult = results,
            )
            val needNotify = if (detectorParams.notifyAlways) true else !detectorResults.contains(event)
            if (needNotify) {
                detectorResults.add(event)
                notifyListener(event)
            }
        }

        // Keep detecting until the configured stop condition is met
        if (detectorParams.stopAfter == StopDetectorAfter.ValidCreative && isBroken ||
            detectorParams.stopAfter == StopDetectorAfter.BrokenCreative && !isBroken ||
            detectorParams.stopAfter == StopDetectorAfter.Never
        ) {
            scheduleTask()
        } else {
            // Finishing only sets the flag: since nothing is rescheduled, the capture loop ends,
            // and the looper lives on until stop.
            finished.set(true)
        }
    }

    /**
     * This can run on a coroutine worker thread, not the main thread, because it is reached from
     * the algorithm tasks.
     */
    private fun notifyListener(event: BrokenCreativeEvent) {
        if (!isActive) {
            return
        }
        Logger.log("BrokenCreativeDetector", "Notify detector result: %s", event)
        detectorConfig.onBrokenCreative(event)
    }

    /**
     * One capture-and-analyse cycle per run. The same instance is posted again for each cycle, and
     * results is cleared at the start of every run.
     */
    private class ScreenshotDetectorTask(
        view: View,
        private val handler: Handler,
        private val scale: Double,
        private val algorithms: List<BrokenCreativeAlgorithm>,
        private val callback: (List<BrokenCreativeAlgorithmResult>) -> Unit,
    ) : CancelableTask() {

        /**
         * If the view has been collected, run returns without calling back, so nothing reschedules
         * and detection quietly stops.
         */
        private val viewRef = WeakReference(view)
        /**
         * SupervisorJob keeps one failing algorithm coroutine from cancelling its siblings.
         */
        private val taskManager = CoroutineTaskManager(CoroutineScope(CoroutineName("DetectorTaskManager") + SupervisorJob() + Dispatchers.Default))

        private val results = CopyOnWriteArrayList<BrokenCreativeAlgorithmResult>()
        /**
         * Algorithm tasks still running for the current capture; the callback fires when this
         * becomes empty.
         */
        private val pendingTasks = CopyOnWriteArrayList<AlgorithmDetectorTask>()

        private val isAlive: Boolean
            get() = !isStopped

        /**
         * A failed capture still reports, with the empty results cleared in run, so it scores 0
         * and the stop rule decides whether to retry.
         */
        private fun onScreenshotFailed() {
            notifyCallback()
        }

        private fun notifyCallback() {
            if (!isAlive) {
                return
            }
            // A copy is passed, since the next run clears results that reported events still hold.
            callback(results.toList())
        }

        private fun processBitmap(src: Bitmap) {
            if (!isAlive) {
                src.recycleBitmap()
                return
            }

            // scaleBitmap may return src itself, so the source is recycled only when a new bitmap
            // was produced.
            val bitmap = src.scaleBitmap(scale)
            if (bitmap != src) {
                src.recycleBitmap()
            }
            if (!isAlive) {
                src.recycleBitmap()
                return
            }
            val tasks = algorithms.map { algorithm ->
                AlgorithmDetectorTask(algorithm, bitmap, ::addResult)
            }
            // Every task is added before any is scheduled, so a task that finishes fast cannot
            // empty the list and fire the callback early.
            pendingTasks.addAll(tasks)
            tasks.forEach { task ->
                if (!taskManager.schedule(task)) {
                    completeTask(task)
                }
            }
        }

        /**
         * A null result adds no weight but still counts toward completion.
         */
        private fun addResult(task: AlgorithmDetectorTask, result: BrokenCreativeAlgorithmResult?) {
            if (result != null) {
                results.add(result)
            }
            completeTask(task)
        }

        private fun completeTask(task: AlgorithmDetectorTask) {
            pendingTasks.remove(task)
            if (pendingTasks.isEmpty()) {
                notifyCallback()
            }
        }

        override fun run() {
            val view = viewRef.get() ?: return
            results.clear()
            ScreenshotCapturer.INSTANCE.capture(view, handler, Bitmap.Config.ARGB_8888, ScreenshotListener())
        }

        /**
         * Pending algorithm tasks are cancelled and forgotten only when interruptIfRunning is set;
         * otherwise analyses in flight run to completion.
         */
        override fun onCancel(interruptIfRunning: Boolean) {
            super.onCancel(interruptIfRunning)
            if (interruptIfRunning) {
                pendingTasks.forEach { task ->
                    taskManager.cancel(task)
                }
                pendingTasks.clear()
            }
        }

        inner class ScreenshotListener : CaptureCallback {

            override fun onCaptured(bitmap: Bitmap) {
                processBitmap(bitmap)
            }

            override fun onFailed() {
                onScreenshotFailed()
            }
        }
    }

    private class AlgorithmDetectorTask(
        private val algorithm: BrokenCreativeAlgorithm,
        private val bitmap: Bitmap,
        private val callback: (AlgorithmDetectorTask, BrokenCreativeAlgorithmResult?) -> Unit,
    ) : CancelableTask() {

        /**
         * The elapsed time measures only detectSafely. A null outcome is still reported, so the
         * pending count always goes down.
         */
        override fun run() {
            val startTime = System.currentTimeMillis()
            val result = algorithm.detectSafely(bitmap)
            if (result != null) {
                callback(
                    this,
                    BrokenCreativeAlgorithmResult(
                        result = result,
                        params = algorithm.params,
                        elapsedTimeMillis = System.currentTimeMillis() - startTime,
                    )
                )
            } else {
                callback(this, null)
            }
        }
    }
}
