/*
 * Runs mean-background detection for a View on a coroutine context, which defaults to a
 * SupervisorJob plus the IO dispatcher. Each detect call wraps a job in an ActivityTracker with a
 * 1,000 ms refresh interval and submits it to a lazily built CoroutineTaskManager. The sampler,
 * screenshot loader, renderer and corner-rect factory are built once per detector and shared by
 * every call. The processor and AnalyticsInitializer are rebuilt per call because they depend on
 * meanColor.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Color
import android.view.View
import io.bidmachine.rendering.internal.DispatcherProvider
import io.bidmachine.util.log.LoggerInstance
import io.bidmachine.util.taskmanager.TaskManager
import io.bidmachine.util.taskmanager.coroutine.CoroutineTaskManager
import io.bidmachine.util.taskmanager.handler.HandlerTaskManager
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Every collaborator reads the constructor's config. With the default Config, dimensionsRangePx
 * 200..512 bounds screenshots to 200–512 px, and its upper end of 512 caps corner samples and
 * processor size.
 */
class MeanBackgroundDetector(
    private val context: CoroutineContext = SupervisorJob() + DispatcherProvider.instance.io,
    private val config: Config = Config(),
) {

    /**
     * Built on the first detect call from the constructor's context, so every task this detector
     * submits goes through the same manager and context.
     */
    private val taskManager: TaskManager by lazy { CoroutineTaskManager(context) }
    private val handlerTaskManager: HandlerTaskManager by lazy { HandlerTaskManager() }
    private val logger: LoggerInstance by lazy { LoggerInstance() }
    private val renderer: Renderer by lazy { Renderer(logger) }
    private val sampler: LargestViewFinder by lazy { LargestViewFinder() }

    /**
     * With the default config, screenshots are fitted between 200 px (range first) and 512 px
     * (range last). The loader shares handlerTaskManager across all calls.
     */
    private val sampleLoader: ViewScreenshotLoader by lazy {
        ViewScreenshotLoader(
            ScreenshotConfig(
                minDimensionPx = config.dimensionsRangePx.first,
                maxDimensionPx = config.dimensionsRangePx.last,
                scalingStrategy = ScreenshotConfig.ScalingStrategy.FitToBoundsScaling,
            ),
            DispatcherProvider.instance,
            handlerTaskManager,
        )
    }
    /**
     * Unlike the lazy members above, this property is created at construction. Inside the detect
     * methods the View parameter shadows it, but both private factory methods pass this property
     * on.
     */
    private val view: MeanColorCalculator = AppSetIdProvider()
    /**
     * By default this gives offsets up to 5 px, samples up to 25 px per side, and a size cap of
     * 512 px.
     */
    private val cornerRectFactory: CornerRectFactory =
        CornerRectFactory(
            CornerRectFactory.SampleConfig(
                config.maxOffsetPx,
                config.maxSampleSizePx,
                SizeLimit.Max(config.dimensionsRangePx.last)
            )
        )
    /**
     * One instance is shared by every processor this detector creates, with the same upper bound
     * as the screenshot loader.
     */
    private val processorConfig: MeanBackgroundProcessor.Config =
        MeanBackgroundProcessor.Config(
            35,
            SizeLimit.Max(config.dimensionsRangePx.last)
        )

    /**
     * Each call gets a fresh processor and analytics initializer built from meanColor. Both
     * callbacks go to the ActivityTracker rather than to the job itself.
     */
    fun detectMeanBackground(
        view: View,
        meanColor: Int?,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        taskManager.execute(
            ActivityTracker(
                view = view,
                refreshIntervalMs = 1_000L,
                job = MeanBackgroundTask(
                    sampler,
                    sampleLoader,
                    createMeanBackgroundProcessor(meanColor),
                    cornerRectFactory,
                    createAnalyticsInitializer(meanColor),
                    renderer
                ),
                renderer = renderer,
                onComplete = onComplete,
                onError = onError,
            )
        )
    }

    /**
     * The flow matches detectMeanBackground, but the job is a TrackingEventDispatcher, which
     * receives no cornerRectFactory.
     */
    fun detectMeanBackgroundTracked(
        view: View,
        meanColor: Int?,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        taskManager.execute(
            ActivityTracker(
                view = view,
                refreshIntervalMs = 1_000L,
                job = TrackingEventDispatcher(
                    sampler,
                    sampleLoader,
                    createMeanBackgroundProcessor(meanColor),
                    createAnalyticsInitializer(meanColor),
                    renderer
                ),
                renderer = renderer,
                onComplete = onComplete,
                onError = onError,
            )
        )
    }

    /**
     * A null meanColor falls back to Color.BLACK. The logo bounds mix ranges: with defaults,
     * maxLogoSize is 512 from dimensionsRangePx, while minLogoSize is 1 and maxSampleSizePx is 8
     * from sampleStepRangePx.
     */
    private fun createAnalyticsInitializer(meanColor: Int?): AnalyticsInitializer {
        return AnalyticsInitializer(
            AnalyticsInitializer.Config(
                defaultColor = meanColor ?: Color.BLACK,
                maxLogoSize = config.dimensionsRangePx.last,
                minLogoSize = config.sampleStepRangePx.first,
                maxSampleSizePx = config.sampleStepRangePx.last,
                mode = AnalyticsInitializer.Config.Mode.DEFAULT
            ),
            view
        )
    }

    /**
     * Unlike the analytics initializer, meanColor stays nullable here with no black fallback. The
     * default thresholds passed on are brightness 0.04, tolerance 0.02 and alpha 0.01.
     */
    private fun createMeanBackgroundProcessor(meanColor: Int?): MeanBackgroundProcessor {
        val colorInfo = BackgroundChecker.BackgroundConfig(
            backgroundColor = meanColor,
            brightnessThreshold = config.detectorBrightnessThreshold,
            tolerance = config.detectorTolerance,
            alphaThreshold = config.detectorAlphaThreshold
        )
        val backgroundChecker = BackgroundChecker(colorInfo)

        // The processor runs on the same context as the task manager, not on a separate one.
        return MeanBackgroundProcessor(
            context = context,
            config = processorConfig,
            checker = backgroundChecker,
            view = view,
        )
    }

    /**
     * Configuration for the mean background detector.
     *
     * @property dimensionsRangePx Range of minimum and maximum dimensions in pixels.
     * @property maxOffsetPx Maximum offset in pixels.
     * @property maxSampleSizePx The maximum size of a sample per side in pixels.
     * @property sampleStepRangePx Range of sample steps in pixels.
     * @property detectorAlphaThreshold The alpha threshold of the detector, defaulting to 0.01 (1%).
     * @property detectorTolerance The tolerance of the detector, defaulting to 0.02 (2%).
     * @property detectorBrightnessThreshold The brightness threshold of the detector, defaulting to 0.04 (4%).
     */
    data class Config(
        val dimensionsRangePx: IntRange = 200..512,
        val maxOffsetPx: Int = 5,
        val maxSampleSizePx: Int = 25,
        val sampleStepRangePx: IntRange = 1..8,
        val detectorAlphaThreshold: Float = 0.01f,
        val detectorTolerance: Float = 0.02f,
        val detectorBrightnessThreshold: Float = 0.04f,
    )

    companion object
}
