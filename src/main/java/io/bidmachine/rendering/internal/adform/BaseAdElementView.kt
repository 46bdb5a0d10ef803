/*
 * Base for an ad element drawn by an Android View. setupView can wrap the view in a padded
 * FrameLayout, sets its id and tag, adds a click listener, applies the starting visibility, and
 * then binds a background tracker or colour. Tracking depends on two flags. updateTracking
 * attaches the tracker and broken-creative detector when the element is visible and a show is in
 * progress (onStart to onStop), and detaches otherwise. After onMediaState, visibility requests
 * are only stored until onShowCompleted replays the latest one.
 */
package io.bidmachine.rendering.internal.adform

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import io.bidmachine.iab.utils.ClickAreaFactory
import io.bidmachine.rendering.Repository
import io.bidmachine.rendering.internal.AdElement
import io.bidmachine.rendering.internal.AdElementTracker
import io.bidmachine.rendering.internal.BackgroundFactory
import io.bidmachine.rendering.internal.BaseAdElement
import io.bidmachine.rendering.internal.Logger2
import io.bidmachine.rendering.internal.PaddingAware
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector
import io.bidmachine.rendering.internal.event.AdEventListener
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.model.AdElementType
import io.bidmachine.rendering.model.AppearanceParams
import io.bidmachine.rendering.model.applyPadding
import io.bidmachine.rendering.utils.VisibilityChanger
import io.bidmachine.util.ViewUtils
import io.bidmachine.util.hide
import io.bidmachine.util.setBackgroundRes
import io.bidmachine.util.show
import java.util.concurrent.atomic.AtomicBoolean

internal abstract class BaseAdElementView(
    context: Context,
    val owner: Any,
    val repository: Repository,
    private val params: AdElementParams,
    val listener: AdElementListener,
    eventListener: AdEventListener,
    private val brokenCreativeDetector: BrokenCreativeDetector?
) : BaseAdElement(eventListener), AdElement, View.OnClickListener, VisibilityChanger {

    companion object {
        // Element types that never get the appearance background color applied
        val ALLOWED_TYPES = arrayOf(AdElementType.Image, AdElementType.Label)
    }

    val appContext: Context = context.applicationContext

    val appearance: AppearanceParams = params.appearance
    /**
     * Non-null only when the appearance declares a background. It is built once in init and
     * stopped in destroy.
     */
    private val trackingEvents: AdElementTracker?

    private val trackingStarted = AtomicBoolean(false)

    /**
     * Set by onMediaState. While true, applyVisibility only records ready and leaves the view and
     * tracking alone.
     */
    @Volatile
    private var visible: Boolean = false
    /**
     * True between onShowStarted and onShown. It is one of the two conditions updateTracking needs
     * to attach tracking.
     */
    @Volatile
    private var onVisibilityChanged: Boolean = false
    /**
     * Last requested visibility, even when held back; onShowCompleted re-applies it.
     */
    @Volatile
    private var ready: Boolean = false
    /**
     * Last visibility actually applied to the view. It is reported by isInitiallyVisible and is
     * the other condition for tracking.
     */
    @Volatile
    private var initialVisibility: Boolean = false
    private var wrapperLayout: ViewGroup? = null

    abstract fun getView(): View?

    init {
        trackingEvents = appearance.background?.let {
            BackgroundFactory.create(it, appContext, repository)
        }
        // Both start true, so an element whose appearance sets no visibility counts as visible.
        ready = true
        initialVisibility = ready
    }

    open fun onShowStarted() {
        onVisibilityChanged = true
        updateTracking()
    }

    open fun onShown() {
        onVisibilityChanged = false
        updateTracking()
    }

    open fun onDismissed() {}

    open fun notifyClick() {
        // Reports -1 when there is no view. With a padding wrapper, this is the inner view's id,
        // not the wrapper's generated one.
        eventListener.onAdClick(getView()?.id ?: -1)
    }

    override fun onMediaState(changeVisibility: Boolean) {
        // applyVisibility runs before visible is set, so this change still reaches the view, and
        // later ones are held until onShowCompleted.
        applyVisibility(changeVisibility)
        visible = true
    }

    override fun onClickAreaClicked(clickAreaFactory: ClickAreaFactory) {
        notifyClick()
    }

    override fun applyVisibility(changeVisibility: Boolean) {
        ready = changeVisibility
        if (!visible) {
            if (changeVisibility) {
                show(getVisibleView())
            } else {
                hide(getVisibleView())
            }
            initialVisibility = changeVisibility
            updateTracking()
        }
    }

    override fun onShowCompleted() {
        visible = false
        // Worked case: onMediaState(true) shows the view; applyVisibility(false) then only stores
        // ready=false; onShowCompleted clears visible and hides the view.
        applyVisibility(ready)
    }

    override fun onStart() {
        onShowStarted()
    }

    override fun onStop() {
        onShown()
    }

    override fun destroy() {
        // Stops the background tracker and detector before onDismissed runs.
        super.destroy()
        trackingEvents?.stop()
        brokenCreativeDetector?.stop()
        onDismissed()
    }

    final override fun getAdElementParams(): AdElementParams {
        return params
    }

    override fun isInitiallyVisible(): Boolean {
        return initialVisibility
    }

    fun updateTracking() {
        val view = getView() ?: return
        // Example: after setupView with visibility true, onStart makes both flags true and
        // tracking attaches. onStop clears onVisibilityChanged and tracking detaches.
        if (initialVisibility && onVisibilityChanged) {
            // compareAndSet makes attach and detach happen once per transition, so repeated calls
            // in the same state do nothing.
            if (trackingStarted.compareAndSet(false, true)) {
                attachTracking(view)
            }
        } else {
            if (trackingStarted.compareAndSet(true, false)) {
                detachTracking()
            }
        }
    }

    fun logMessage(message: String) {
        Logger2.log(getName(), message)
    }

    open fun bindAdElement(view: View, tracker: AdElementTracker?) {
        // A tracker takes over the view. Only without one is the background colour applied, and
        // then only to types outside ALLOWED_TYPES.
        if (tracker != null) {
            tracker.start(owner, view)
        } else {
            val backgroundColor = appearance.backgroundColor
            if (backgroundColor != null && params.type !in ALLOWED_TYPES) {
                view.setBackgroundRes(backgroundColor)
            }
        }
    }

    fun attachTracking(view: View) {
        trackingEvents?.start(owner, view, force = false, config = AdElementTracker.Config())
        brokenCreativeDetector?.start(view)
        // The listener hears onShown each time tracking attaches, not only once.
        listener.onShown(this)
    }

    override fun getVisibleView(): View? {
        // The wrapper exists only when padding created one.
        return wrapperLayout ?: getView()
    }

    fun setupView(): Boolean {
        val foregroundView = getView() ?: return false

        val padding = appearance.padding
        // Non-empty padding puts the view inside a padded FrameLayout that fills around it; later
        // id, tag, click and visibility go to that wrapper.
        if (padding != null && !padding.isEmpty()) {
            val layout = FrameLayout(appContext)
            layout.id = ViewUtils.generateId()
            layout.applyPadding(padding)
            layout.addView(
                foregroundView,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            )
            wrapperLayout = layout
        }

        val visibleView = getVisibleView() ?: return false
        visibleView.id = ViewUtils.generateId()
        visibleView.tag = params.name

        val clickable = appearance.clickable
        // A null clickable counts as not clickable.
        if (clickable != null && clickable) {
            visibleView.setOnClickListener(this)
        }

        val visibility = appearance.visibility
        if (visibility != null) {
            applyVisibility(visibility)
        }

        // PaddingAware views apply the appearance themselves, so bindAdElement and its tracker or
        // colour are skipped for them.
        if (foregroundView is PaddingAware) {
            foregroundView.applyAppearance(appearance)
        } else {
            bindAdElement(foregroundView, trackingEvents)
        }
        return true
    }

    fun detachTracking() {
        // Only the detector is reset; the background tracker keeps running until destroy stops it.
        brokenCreativeDetector?.reset()
    }

    override fun getName() = params.name

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        notifyClick()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


    override fun toString(): String {
        return "type - ${params.type}, name - ${params.name}"
    }
}
