/*
 * Renders an HTML ad element by wrapping an MraidAdView in the BaseAdElementView lifecycle.
 * loadResource picks the markup from one of three sources: inline ad markup, an HTML resource, or
 * the first URL of a URL resource. A URL is fetched through the repository, and its result goes
 * back into loadHtml. loadHtml lets the optional measurer rewrite the markup, then builds and
 * displays the MRAID view on the UI thread and stores it in mraidView. Show, pause, resume,
 * click-area and container calls act on that stored view and do nothing until it exists; load
 * failures reach both the measurer and listener.onLoadError.
 */
package io.bidmachine.rendering.internal.adform.html

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.bidmachine.iab.mraid.MraidAdView
import io.bidmachine.iab.mraid.MraidPlacementType
import io.bidmachine.iab.utils.ClickAreaFactory
import io.bidmachine.rendering.Repository
import io.bidmachine.rendering.internal.Logger2
import io.bidmachine.rendering.internal.adform.AdElementListener
import io.bidmachine.rendering.internal.adform.BaseAdElementView
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector
import io.bidmachine.rendering.internal.event.AdEventListener
import io.bidmachine.rendering.measurer.HtmlMeasurer
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.model.Error
import io.bidmachine.rendering.model.HtmlResourceSource
import io.bidmachine.rendering.model.MediaSource
import io.bidmachine.rendering.model.UrlResourceSource
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.Utils

internal class HtmlAdView(
    context: Context,
    adm: Any,
    repository: Repository,
    params: AdElementParams,
    listener: AdElementListener,
    eventListener: AdEventListener,
    brokenCreativeDetector: BrokenCreativeDetector,
    private val measurer: HtmlMeasurer?,
    private val supportedFeatures: List<String>
) : BaseAdElementView(
    context, adm, repository, params, listener, eventListener, brokenCreativeDetector
) {

    /**
     * Assigned only on the UI thread after display succeeds and cleared on release, so it is null
     * before loading finishes, after a failure and after destroy; every user null-checks it.
     */
    private var mraidView: MraidAdView? = null

    override fun getView(): View? {
        return mraidView
    }

    override fun loadResource() {
        val resource = params.resource()
        val resourceSource = resource?.resourceSource()
        // With no resource source the element falls back to params.adMarkup(), and loadHtml
        // reports a null or empty value as a load error.
        if (resourceSource == null) {
            loadHtml(params.adMarkup())
        } else {
            when (resourceSource) {
                is HtmlResourceSource -> {
                    loadHtml(resourceSource.html())
                }

                is UrlResourceSource -> {
                    // Only the first URL is tried; loadUrl reports a load error whenever
                    // MediaSource.fromURLString gives null.
                    loadUrl(resourceSource.urls().firstOrNull())
                }

                else -> {
                    reportLoadError(
                        Error(
                            "Invalid resource type (${resourceSource::class.java.simpleName}), " +
                                    "it should be HtmlResourceSource or UrlResourceSource"
                        )
                    )
                }
            }
        }
    }

    private fun loadUrl(url: String?) {
        val mediaSource = MediaSource.fromURLString(url)
        if (mediaSource == null) {
            reportLoadError(Error("Invalid adm url ($url)"))
            return
        }
        // The repository answers through LoadCallback, which either feeds the fetched text back
        // into loadHtml or reports the error.
        repository.file(mediaSource, appContext, LoadCallback())
    }

    private fun loadHtml(template: String?) {
        val htmlText = if (template.isNullOrEmpty()) {
            reportLoadError(Error("Adm is null or empty"))
            return
        } else {
            var htmlText = template
            // A non-null result from the measurer replaces the markup; a null result keeps the
            // original text.
            measurer?.prepareCreativeForMeasure(htmlText)?.let {
                htmlText = it
            }
            htmlText
        }

        // These getters are read here, before posting, so the UI-thread block uses values computed
        // when loading started.
        val placementType = placementType
        val baseUrl = baseUrl

        UiUtils.runOnUiThread {
            try {
                MraidAdView(
                    context,
                    placementType,
                    baseUrl,
                    null,
                    features,
                    null,
                    1000L,
                    supportedFeatures,
                    MraidViewListener(this, listener, trackingEvents, measurer),
                ).apply {
                    display(htmlText)
                    // The measurer receives the WebView right after display, before the view is
                    // stored.
                    this@HtmlAdView.measurer?.onViewCreated(webView)
                }.also {
                    mraidView = it
                }
            } catch (th: Throwable) {
                // Any failure while building or displaying is logged and reported as an unknown
                // load error, and mraidView stays null.
                Logger2.reportError(th)
                reportLoadError(Error.createUnknownError(th))
            }
        }
    }

    private fun reportError(error: Error) {
        measurer?.onError(error)
        listener.onRenderError(this, error)
    }

    private fun reportLoadError(error: Error) {
        measurer?.onError(error)
        listener.onLoadError(this, error)
    }

    private val placementType: MraidPlacementType?
        get() {
            val placementType = params.getString("placement_type")
            // "fullscreen" maps to INTERSTITIAL and "view" to INLINE; a missing or any other value
            // gives null.
            return when (placementType) {
                "fullscreen" -> {
                    MraidPlacementType.INTERSTITIAL
                }

                "view" -> {
                    MraidPlacementType.INLINE
                }

                else -> {
                    null
                }
            }
        }

    private val baseUrl: String?
        get() {
            return if (params.attributes().containsKey("base_url")) {
                params.getString("base_url").takeIf { Utils.isValidUri(it) }
            } else {
                "https://localhost"
            }
        }

    private val features: List<String>
        get() {
            return try {
                val features = params.getString("features")
                if (!features.isNullOrEmpty() && features.isNotEmpty()) {
                    // Example: " a, b ,c" splits into three pieces, and each is trimmed of spaces
                    // and control characters to give [a, b, c]; any exception gives an empty list.
                    features.split(",").toMutableList().apply {
                        indices.forEach { index ->
                            this[index] = this[index].trim { it <= ' ' }
                        }
                    }
                } else {
                    emptyList()
                }
            } catch (ignore: Exception) {
                emptyList()
            }
        }

    override fun onShown() {
        super.onShown()
        measurer?.onShown()
    }

    override fun show() {
        UiUtils.runOnUiThread {
            // Until the MRAID view exists this whole block is skipped, including super.show().
            mraidView?.let {
                it.postReady()
                it.setViewActive(true)
                super.show()
            }
        }
    }

    override fun pause() {
        super.pause()
        UiUtils.runOnUiThread {
            // super.pause() runs first on the calling thread, while the view is deactivated later
            // on the UI thread.
            mraidView?.setViewActive(false)
        }
    }

    override fun resume() {
        UiUtils.runOnUiThread {
            mraidView?.resumeView()
        }
    }

    override fun destroy2() {
        // The view is released once the measurer has finished, or right away without a measurer
        measurer?.destroy {
            releaseViewOnUiThread()
        } ?: releaseViewOnUiThread()
    }

    private fun releaseViewOnUiThread() {
        UiUtils.runOnUiThread {
            mraidView?.destroy()
            // Clearing the field turns later show, pause, resume and click-area calls into no-ops
            // or base-class fallbacks.
            mraidView = null
        }
    }

    override fun applyClickArea(clickAreaFactory: ClickAreaFactory) {
        // Without a view the base class applies the click area instead.
        mraidView?.applyClickArea(clickAreaFactory) ?: super.applyClickArea(clickAreaFactory)
    }

    override fun onComponentClicked(component: SystemComponent) {
        // The measurer hears of the click before the base class handles it.
        measurer?.onClicked()
        super.onComponentClicked(component)
    }

    override fun addToContainer(viewGroup: ViewGroup) {
        UiUtils.runOnUiThread {
            val adView = mraidView
            // Only the measurer is told about the container here; this method does not add the
            // view to viewGroup itself.
            if (measurer != null && adView != null) {
                measurer.onViewAddedToContainer(
                    adView.webView,
                    viewGroup
                )
            }
        }
    }

    private inner class LoadCallback : Repository.ResultCallback {
        override fun onSuccess(data: Any?) {
            // Fetched content goes through the same path as inline markup, including the
            // null-or-empty check and measurer preparation.
            loadHtml(data as String?)
        }

        override fun onError(error: Error) {
            reportLoadError(error)
        }
    }

    companion object
}
