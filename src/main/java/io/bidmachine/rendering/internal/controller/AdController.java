/*
 * Builds one phase controller per entry of the ad's phase list, queues them, loads them according
 * to the cache type, and then steps through them on screen. The load path runs from load() into
 * the queue and then to loading the phases, building the placeholder view on the UI thread, or
 * both. Readiness comes back through AdPhaseLoadListener (every queued phase ready) or
 * ViewListener (placeholder loaded), and both end in tryShow, which tells the listener only when
 * the state tracker accepts the result. When shown, showAdPhase moves the head of the queue into
 * currentPhase and keeps the old one in previousPhase. ControllerListener.onComplete then advances
 * to the next phase, or closes once the queue is empty. Atomic flags make overlapping loads,
 * switches, view shows and attach calls do nothing.
 */
package io.bidmachine.rendering.internal.controller;

import android.content.Context;

import io.bidmachine.rendering.Rendering;
import io.bidmachine.rendering.internal.UiAction;
import io.bidmachine.rendering.internal.Logger2;
import io.bidmachine.rendering.internal.AdElementListener;
import io.bidmachine.rendering.internal.animation.AnimationController;
import io.bidmachine.rendering.internal.state.AdState;
import io.bidmachine.rendering.internal.state.ComponentStateHolder;
import io.bidmachine.rendering.internal.state.DefaultAdState;
import io.bidmachine.rendering.internal.view.PlaceholderView;
import io.bidmachine.rendering.internal.ComponentEnvironment;
import io.bidmachine.rendering.model.AdParams;
import io.bidmachine.rendering.model.AdPhaseParams;
import io.bidmachine.rendering.model.AnimationEventType;
import io.bidmachine.rendering.model.BrokenCreativeEvent;
import io.bidmachine.rendering.model.CacheType;
import io.bidmachine.rendering.model.Error;
import io.bidmachine.rendering.model.Orientation;
import io.bidmachine.rendering.model.PrivacySheetParams;
import io.bidmachine.rendering.utils.UiUtils;
import io.bidmachine.util.SystemComponent;
import io.bidmachine.util.Tag;
import io.bidmachine.util.Utils;
import io.bidmachine.util.cache.MediaFileCacheManager;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

public class AdController implements AdControllerApi {

    public final Tag logTag = new Tag("AdController");
    /**
     * Its boolean transition methods (startLoading, loadResult, show, hide, expire,
     * viewabilityShow) decide below whether each listener callback or phase action fires.
     */
    public final AdState stateTracker = new DefaultAdState(logTag.toString());

    public final Context context;
    public final AdParams adParams;
    public final ControllerEventListener listener;
    public final AnimationController animator;


    /**
     * Phases not yet on screen, with the head next to show. A phase leaves the queue when it
     * becomes current or is destroyed, so the current phase is never in it.
     */
    public final Queue<RenderingController> adPhaseQueue;

    /**
     * Set by loadAdPhases and never cleared, so queued phases are asked to load at most once per
     * controller.
     */
    public final AtomicBoolean isLoading;
    /**
     * Guards showAdPhase so that an overlapping call returns at once; it is released when the
     * switch finishes.
     */
    public final AtomicBoolean isUpdating;
    /**
     * Tracks whether the placeholder view is visible, so that showView, hideView and
     * hideViewAndDetach each act only on a real state change.
     */
    public final AtomicBoolean isViewShown;
    /**
     * Pairs attach with detach, so each listener notification fires only on a change between the
     * two states.
     */
    public final AtomicBoolean isAttached;

    public PlaceholderView adView;
    // Phase that was on screen before the current one
    public volatile RenderingController previousPhase;
    /**
     * The phase on screen. It stays null until showAdPhase first dequeues a phase, and is reset to
     * null when that phase is destroyed.
     */
    public volatile RenderingController currentPhase;

    public AdController(
            Context context,
            AdParams adParams,
            ControllerEventListener listener,
            AnimationController animator
    ) {
        // Stores the application context, so the placeholder view created later is not built on a
        // caller's Activity.
        this.context = context.getApplicationContext();
        this.adParams = adParams;
        this.listener = listener;
        this.animator = animator;
        this.adPhaseQueue = new ConcurrentLinkedQueue<>();
        this.isLoading = new AtomicBoolean(false);
        this.isUpdating = new AtomicBoolean(false);
        this.isViewShown = new AtomicBoolean(false);
        this.isAttached = new AtomicBoolean(false);
    }

    public static void unmutePhase(RenderingController phase) {
        phase.setMuted(false);
    }

    public static void callHideCurrentAdPhase(AdController controller) {
        controller.hideCurrentAdPhase();
    }

    public static void callAppearCurrentAdPhase(AdController controller) {
        controller.appearCurrentAdPhase();
    }

    public static AdState getStateTracker(AdController controller) {
        return controller.stateTracker;
    }

    public static Tag getLogTag(AdController controller) {
        return controller.logTag;
    }

    @Override
    public String toString() {
        return logTag.toString();
    }


    // ----- AdControllerApi -----
    @Override
    public void load() {
        Logger2.log(logTag, "load (cacheType - %s)", getCacheType());
        Collection<AdPhaseParams> adPhaseParamsArray = adParams.getAdPhaseParamsList();
        // An empty phase list is reported as a load error before the state tracker is touched.
        if (adPhaseParamsArray.isEmpty()) {
            listener.onLoadError(this, new Error("Ad phase queue is empty"));
            return;
        }
        // An already-ready ad reports loaded again without rebuilding its phases.
        if (isStateReady()) {
            listener.onLoaded(this);
            return;
        }
        // A refused loading transition ends the call silently, so a second load() builds no
        // duplicate phases.
        if (!stateTracker.startLoading()) {
            return;
        }
        // Each phase gets its own tag, state holder and AdPhaseLoadListener. All of them share
        // this controller's tag and animator.
        for (AdPhaseParams adPhaseParams : adPhaseParamsArray) {
            Tag controllerTag = new Tag("AdPhaseController");
            ComponentEnvironment environment = ComponentEnvironment.getInstance();
            ComponentStateHolder stateTracker = new ComponentStateHolder(controllerTag.toString(), environment);
            AdPhaseController adPhaseController = new AdPhaseController(
                    context,
                    adPhaseParams,
                    logTag,
                    controllerTag,
                    stateTracker,
                    new AdPhaseLoadListener(),
                    animator
            );
            addAdPhase(adPhaseController);
        }
        // FullLoad loads every phase without building a placeholder. PartialLoad builds the
        // placeholder and loads the phases together. StreamLoad only builds the placeholder; the
        // phases start loading later from performShow.
        switch (getCacheType()) {
            case FullLoad:
                loadAdPhases();
                break;
            case PartialLoad:
                createViewAsync();
                loadAdPhases();
                break;
            case StreamLoad:
                createViewAsync();
                break;
        }
    }

    public boolean isStateReady() {
        return stateTracker.isReady();
    }

    @Override
    public boolean performShow() {
        Logger2.log(logTag, "performShow");
        // With a current phase, the phase is finished when the tracker accepts show, and the
        // method returns true. Without one, the placeholder is shown and phase loading starts,
        // which does nothing if it already ran, and the method returns false.
        stateTracker.initiateShow();
        final RenderingController phase = currentPhase;
        if (phase != null) {
            if (stateTracker.show()) {
                finishAdPhase(phase);
            }
            return true;
        } else {
            showView();
            loadAdPhases();
            return false;
        }
    }

    @Override
    public void performHide() {
        Logger2.log(logTag, "performHide");
        // The current phase is muted before the placeholder is hidden and the listener is told.
        Utils.ifNotNull(currentPhase, phase -> phase.setMuted(true));
        hideViewAndDetach();
    }

    public boolean tryShow() {
        // Both the placeholder path and the all-phases-ready path call this, but onLoaded fires
        // only when the tracker accepts a successful load result.
        if (!stateTracker.loadResult(true)) {
            return false;
        }
        listener.onLoaded(this);
        return true;
    }

    public boolean tryNotifyError(Error error) {
        // Like tryShow, but it reports a failed load and only when the tracker accepts it.
        if (!stateTracker.loadResult(false)) {
            return false;
        }
        listener.onLoadError(this, error);
        return true;
    }

    @Override
    public void onShown(boolean isViewability) {
        Logger2.log(logTag, "onShown (isViewability - %s)", isViewability);
        Utils.ifNotNull(currentPhase, phase -> onViewabilityChanged(isViewability, phase));
    }

    @Override
    public void onCollapsed() {
        Logger2.log(logTag, "onCollapsed");
        Utils.ifNotNull(currentPhase, RenderingController::onCollapsed);
    }

    @Override
    public void onExpanded() {
        Logger2.log(logTag, "onExpanded");
        Utils.ifNotNull(currentPhase, RenderingController::onExpanded);
    }

    @Override
    public Orientation getOrientation() {
        return adParams.getOrientation();
    }

    @Override
    public void destroy() {
        Logger2.log(logTag, "destroy");
        // Animations are cancelled first, so no animation callback can run on a phase that is
        // already destroyed.
        animator.cancel();
        // The current phase was taken out of the queue when shown, so it has to be destroyed on
        // its own before the queued ones.
        destroyAdPhase(currentPhase);
        for (RenderingController adPhaseController : adPhaseQueue) {
            destroyAdPhase(adPhaseController);
        }
        clearQueue();
        Utils.ifNotNull(adView, PlaceholderView::destroy);
        adView = null;
        // The media cache provider may be absent. When it is present, the cache entries for this
        // controller's tag are cleared.
        Utils.ifNotNull(Rendering.getMediaFileCacheManagerProvider(), function -> clearMediaCache(function));
        stateTracker.destroy();
    }

    // ----- Another Logic -----

    public CacheType getCacheType() {
        return adParams.getCacheType();
    }

    public void createViewAsync() {
        // Uses the single phase params from adParams, not the list, and builds the view on the UI
        // thread.
        final AdPhaseParams adPhaseParams = adParams.getAdPhaseParams();
        UiUtils.runOnUiThread((UiAction) () -> createAdPhaseView(adPhaseParams));
    }

    public void loadAdPhases() {
        // Never reset, so in PartialLoad the later call from performShow does nothing.
        if (!isLoading.compareAndSet(false, true)) {
            return;
        }
        for (RenderingController phase : adPhaseQueue) {
            Logger2.log(logTag, "loadAdPhase (%s)", phase);
            phase.load();
        }
    }

    public void checkAndPresent() {
        // The listener hears onShown only if the tracker accepts the expire transition.
        if (!stateTracker.expire()) {
            return;
        }
        listener.onShown(this);
    }

    public boolean areAllPhasesReady() {
        // Checks only phases still queued. An empty queue counts as all ready and returns true.
        for (RenderingController phase : adPhaseQueue) {
            if (!phase.isReady()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasAdPhase() {
        return peekAdPhase() != null;
    }

    public void onBrokenCreative(BrokenCreativeEvent brokenCreativeEvent) {
        // Reports that arrive after destroy are dropped.
        if (stateTracker.isDestroyed()) {
            return;
        }
        listener.onBrokenCreative(brokenCreativeEvent);
    }

    public void attach() {
        if (!isAttached.compareAndSet(false, true)) {
            return;
        }
        listener.onPause();
    }

    public void detach() {
        if (!isAttached.compareAndSet(true, false)) {
            return;
        }
        listener.onResume();
    }

    public void requestShow() {
        tryShow();
    }

    public void handlePlaceholderInteraction() {
        listener.onPlaceholderInteraction();
    }

    public RenderingController peekAdPhase() {
        return adPhaseQueue.peek();
    }

    public void removeAndDestroyPhase(RenderingController renderingController) {
        Logger2.log(logTag, "removeAndDestroyAdPhaseController (%s)", renderingController);
        // A null controller skips queue removal. destroyAdPhase also accepts null and clears any
        // current or previous reference to the destroyed phase.
        Utils.ifNotNull(renderingController, this::removeFromQueue);
        destroyAdPhase(renderingController);
    }

    public void destroyAdPhase(RenderingController renderingController) {
        Logger2.log(logTag, "destroyAdPhaseController (%s)", renderingController);
        Utils.ifNotNull(renderingController, RenderingController::destroy);
        if (currentPhase == renderingController) {
            currentPhase = null;
        }
        if (previousPhase == renderingController) {
            previousPhase = null;
        }
    }

    public void showAdPhase() {
        if (!isUpdating.compareAndSet(false, true)) {
            return;
        }
        listener.onReplay();
        // The old phase is recorded before the head is examined, so animateAppear can later
        // animate it out.
        previousPhase = currentPhase;
        final RenderingController phase = peekAdPhase();
        if (phase == null) {
            // An empty queue with no earlier phase is an error. When a phase was shown before, a
            // null error makes handleError simply close the ad.
            final Error error = previousPhase == null ? new Error("No ad phase to show") : null;
            handleError(previousPhase, error);
        } else {
            // Only a phase other than the one already shown is dequeued, wired to a
            // ControllerListener, made current and animated with playAppear.
            if (previousPhase != phase) {
                removeFromQueue(phase);
                phase.setConfiguration(new ControllerListener(listener));
                currentPhase = phase;
                final AdElementListener adview = phase.getState();
                animator.playAppear(adview, AnimationEventType.Appear);
            }
            // The listener is told about the phase even when it is unchanged, and the placeholder
            // is hidden because the phase takes its place.
            listener.onControllerAttached(phase);
            hideView();
        }
        isUpdating.set(false);
    }

    public final void appearCurrentAdPhase() {
        Utils.ifNotNull(currentPhase, this::switchToAdPhase);
    }

    public final void stopAdPhases(RenderingController renderingController) {
        // The phase becomes interactive if the tracker accepts show, and then non-interactive if
        // it also accepts hide.
        if (stateTracker.show()) {
            renderingController.setInteractive(true);
        }
        if (stateTracker.hide()) {
            renderingController.setInteractive(false);
        }
    }

    public final void removeAdPhase(RenderingController phase) {
        removeAndDestroyPhase(phase);
    }

    public final void animateAppear(RenderingController nextPhaseController, RenderingController controller) {
        // The earlier phase, if any, animates out and is destroyed when that animation ends. The
        // new phase animates in, and once it is prepared finishAdPhase runs on it.
        Utils.ifNotNull(controller, this::hideAdPhaseAnimated);
        UiAction onPrepared = () -> onAdPhaseShown(nextPhaseController);

        animator.animateContainer(nextPhaseController.getState(), AnimationEventType.Appear, false, null, onPrepared);
    }

    public final void onAdPhaseShown(RenderingController renderingController) {
        finishAdPhase(renderingController);
    }

    public final void hideAdPhaseAnimated(RenderingController renderingController) {
        UiAction onFinished = () -> removeAdPhase(renderingController);
        // Muted before the disappear animation so that no sound plays while it fades out.
        renderingController.setMuted(true);
        animator.animateContainer(renderingController.getState(), AnimationEventType.Disappear, false, null, onFinished);
    }


    public void showView() {
        final PlaceholderView view = adView;
        // Needs a placeholder, which exists only after createAdPhaseView, so under FullLoad this
        // does nothing.
        if (view == null || !isViewShown.compareAndSet(false, true)) {
            return;
        }
        listener.onViewReady(view);
        view.show();
    }

    public void hideView() {
        final PlaceholderView view = adView;
        if (view == null || !isViewShown.compareAndSet(true, false)) {
            return;
        }
        // The same as hideViewAndDetach except for the listener callback: onViewDetached here,
        // onViewHidden there.
        view.reset();
        listener.onViewDetached(view);
    }

    public final void hideCurrentAdPhase() {
        // The listener's onClose runs after the current phase's disappear animation, or at once
        // when no phase is current.
        final UiAction onFinished = listener::onClose;

        final RenderingController current = currentPhase;
        if (current != null) {
            current.setMuted(true);
            animator.animateContainer(current.getState(), AnimationEventType.Disappear, false, null, onFinished);
        } else {
            onFinished.run();
        }
    }

    public void hideViewAndDetach() {
        final PlaceholderView view = adView;
        if (view == null || !isViewShown.compareAndSet(true, false)) {
            return;
        }
        view.reset();
        listener.onViewHidden(view);
    }

    public void handleError(RenderingController phase, Error error) {
        // A null error is not reported, and the ad still closes.
        Utils.ifNotNull(error, (it) -> notifyPhaseError(phase, it));
        hideCurrentAdPhase();
    }

    public final void notifyPhaseError(RenderingController controller, Error error) {
        listener.onControllerError(controller, error);
    }

    public final void finishAdPhase(RenderingController renderingController) {
        // The phase is paused before its interactive state is updated from the tracker.
        renderingController.pause();
        stopAdPhases(renderingController);
    }

    public final void switchToAdPhase(RenderingController phase) {
        animateAppear(phase, previousPhase);
    }

    public final void onViewabilityChanged(boolean isViewability, RenderingController controller) {
        // A visible ad animates the current phase in and reports attached, but only if the tracker
        // accepts the viewability transition. An ad that is not visible calls click on the tracker
        // instead.
        if (isViewability && stateTracker.viewabilityShow()) {
            appearCurrentAdPhase();
            listener.onViewAttached(this);
        }
        if (!isViewability) {
            stateTracker.click();
        }
    }

    public boolean addAdPhase(RenderingController controller) {
        return adPhaseQueue.add(controller);
    }

    public boolean removeFromQueue(RenderingController controller) {
        return adPhaseQueue.remove(controller);
    }

    public void clearQueue() {
        adPhaseQueue.clear();
    }

    /**
     * The provider function returns the cache manager, which is cleared for this controller's tag.
     */
    public final void clearMediaCache(Function0 mediaFileCacheManagerFunction0) {
        ((MediaFileCacheManager) mediaFileCacheManagerFunction0.invoke()).clear(logTag);
    }

    public final void createAdPhaseView(AdPhaseParams adPhaseParams) {
        // At most one placeholder is built. A second call leaves the first view in place.
        if (adView != null) {
            return;
        }
        adView = new PlaceholderView(context, adPhaseParams, animator);
        // The listener is set before loadPhase, so the placeholder's callbacks reach this
        // controller.
        adView.setListener(new ViewListener());
        adView.loadPhase();
    }


    // ----- Listeners -----

    public class ControllerListener implements AdPhaseCallbacks {

        /**
         * Receives the callbacks of the phase that is on screen. Close, complete, pause and resume
         * are handled here, and the other callbacks are forwarded to the outer listener.
         */
        public final ControllerEventListener listener;

        public ControllerListener(ControllerEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClose() {
            callHideCurrentAdPhase(AdController.this);
        }

        @Override
        public void onResume() {
            detach();
        }

        @Override
        public void onPause() {
            attach();
        }

        @Override
        public void onComplete() {
            // The next queued phase is dequeued and animated in, replacing the current one. When
            // the queue is empty the ad closes instead.
            if (hasAdPhase()) {
                showAdPhase();
                callAppearCurrentAdPhase(AdController.this);
            } else {
                onClose();
            }
        }

        @Override
        public void onPlay() {
            listener.onPlay();
        }

        @Override
        public void onStop() {
            listener.onStop();
        }

        @Override
        public void onPrivacySheetRequested(PrivacySheetParams params) {
            listener.onPrivacySheetRequested(params);
        }

        @Override
        public void onSystemComponentRequested(SystemComponent component) {
            listener.onSystemComponentRequested(component);
        }

        @Override
        public void onBrokenCreative(BrokenCreativeEvent brokenCreativeEvent) {
            AdController.this.onBrokenCreative(brokenCreativeEvent);
        }
    }

    /**
     * A placeholder that has loaded goes down the same tryShow path as a set of fully loaded
     * phases.
     */
    public class ViewListener implements PlaceholderView.PlaceholderListener {

        public ViewListener() {
        }

        @Override
        public void onPlaceholderInteraction() {
            handlePlaceholderInteraction();
        }

        @Override
        public void onPlaceholderLoaded() {
            requestShow();
        }

        @Override
        public void onBrokenCreative(BrokenCreativeEvent brokenCreativeEvent) {
            AdController.this.onBrokenCreative(brokenCreativeEvent);
        }
    }

    /**
     * Collects the load results of queued phases, each of which gets its own instance.
     */
    public class AdPhaseLoadListener implements RenderingControllerListener {

        @Override
        public void onControllerReady(RenderingController controller) {
            Logger2.log(getLogTag(AdController.this), "onAdPhaseLoaded (%s)", controller);
            // Waits until every phase still queued is ready, then puts the first one on screen and
            // reports the ad as loaded.
            if (!areAllPhasesReady()) {
                return;
            }
            showAdPhase();
            tryShow();
        }

        @Override
        public void onControllerError(RenderingController controller, Error error) {
            Logger2.logError(getLogTag(AdController.this), "onAdPhaseFailToLoad (%s) - %s", controller, error);
            // The failed phase is dropped first, so later readiness checks ignore it.
            removeAndDestroyPhase(controller);
            // A failure while the tracker is ready and loading closes the ad with an error that
            // names the cache type. A failure while ready but not loading goes to checkAndPresent.
            // Otherwise the failure is reported as a load error.
            if (isStateReady()) {
                if (getStateTracker(AdController.this).isLoading()) {
                    handleError(controller, new Error("Fail to load after show (CacheType - " + getCacheType() + ") - " + error));
                } else {
                    checkAndPresent();
                }
            } else {
                tryNotifyError(error);
            }
        }
    }


}
