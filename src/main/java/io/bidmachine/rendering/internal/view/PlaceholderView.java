/*
 * Hosts one ad phase as a placeholder in a FrameLayout, built from the given phase params or, when
 * those are null, the default phase params. loadPhase starts the controller loading. Its
 * ControllerListener destroys the controller on failure or, once the controller attaches to this
 * view, installs PhaseCallbacks and reports the load. PhaseCallbacks pass progress changes to the
 * ProgressOverlayView child and turn close, completion and broken-creative events into
 * PlaceholderListener calls, each posted to the UI thread.
 */
package io.bidmachine.rendering.internal.view;

import android.content.Context;
import android.widget.FrameLayout;

import io.bidmachine.rendering.internal.AdPhaseDefaults;
import io.bidmachine.rendering.internal.ComponentEnvironment;
import io.bidmachine.rendering.internal.Logger2;
import io.bidmachine.rendering.internal.animation.AnimationController;
import io.bidmachine.rendering.internal.controller.AdPhaseCallbacks;
import io.bidmachine.rendering.internal.controller.AdPhaseController;
import io.bidmachine.rendering.internal.controller.RenderingController;
import io.bidmachine.rendering.internal.controller.RenderingControllerListener;
import io.bidmachine.rendering.internal.state.ComponentStateHolder;
import io.bidmachine.rendering.model.AdPhaseParams;
import io.bidmachine.rendering.model.BrokenCreativeEvent;
import io.bidmachine.rendering.model.PrivacySheetParams;
import io.bidmachine.rendering.utils.UiUtils;
import io.bidmachine.util.SystemComponent;
import io.bidmachine.util.Tag;
import io.bidmachine.util.ViewUtils;

import org.jetbrains.annotations.Nullable;

public final class PlaceholderView extends FrameLayout {

    public final Tag tag = new Tag("PlaceholderView");
    public final RenderingController adPhase;
    public final ProgressOverlayView contentView;

    /**
     * The outside listener is cleared by destroy. Each notification reads it when its posted task
     * runs, so a task that runs after destroy reaches no one.
     */
    @Nullable public PlaceholderView.PlaceholderListener listener;


    public PlaceholderView(Context context, AdPhaseParams params, AnimationController animationController) {
        super(context);

        // ---- AdPhaseController ----
        params = params != null ? params : AdPhaseDefaults.getDefaultAdPhaseParams();
        Tag adPhaseTag = new Tag("PlaceholderViewAdPhaseController");
        // This local ControllerListener shadows the listener field. It receives the controller's
        // load results, while the field holds the outside PlaceholderListener.
        ControllerListener listener = new ControllerListener();
        ComponentStateHolder adPhaseStateHolder = new ComponentStateHolder(
                adPhaseTag.toString(),
                ComponentEnvironment.INSTANCE.getStateProvider()
        );
        adPhase = new AdPhaseController(
                context,
                params,
                tag,
                adPhaseTag,
                adPhaseStateHolder,
                listener,
                animationController
        );

        contentView = new ProgressOverlayView(context);
        addView(contentView, ViewUtils.createLayoutParams());
        // Progress starts hidden and is shown only when the phase asks for it through
        // onShowProgress.
        contentView.hideProgress();
    }

    public final void show() {
        adPhase.show(true);
    }

    public final void pause() {
        adPhase.pause();
    }

    public final void reset() {
        adPhase.resetState(true);
        adPhase.resetState(false);
    }

    public final void loadPhase() {
        Logger2.logDebug(tag, "load");
        adPhase.load();
    }

    public final void destroy() {
        // The listener is cleared first, so notifications that run during or after teardown find
        // no one; view removal is posted to the UI thread.
        listener = null;
        adPhase.destroy();
        UiUtils.runOnUiThread(this::clearViews);
    }

    public final void close() {
        // Closing only notifies the listener; the controller is not destroyed here.
        notifyClosed();
    }

    @Nullable
    public final PlaceholderView.PlaceholderListener getListener() {
        return listener;
    }

    public final void setListener(@Nullable PlaceholderView.PlaceholderListener listener) {
        this.listener = listener;
    }

    public final void notifyLoaded() {
        Logger2.logDebug(tag, "notifyPlaceholderLoaded");
        // The listener is read when the task runs on the UI thread, not when it is posted.
        UiUtils.runOnUiThread(() -> {
            if (listener != null) {
                listener.onPlaceholderLoaded();
            }
        });
    }

    public final void notifyClosed() {
        Logger2.logDebug(tag, "notifyPlaceholderClosed");
        UiUtils.runOnUiThread(() -> {
            if (listener != null) {
                listener.onPlaceholderClosed();
            }
        });
    }

    public final void notifyBrokenCreative(BrokenCreativeEvent event) {
        Logger2.logDebug(tag, "notifyBrokenCreativeEvent");
        UiUtils.runOnUiThread(() -> {
            if (listener != null) {
                listener.onPlaceholderBrokenCreative(event);
            }
        });
    }

    private void clearViews() {
        removeAllViews();
    }

    public interface PlaceholderListener {
        void onPlaceholderLoaded();
        void onPlaceholderBrokenCreative(BrokenCreativeEvent event);
        void onPlaceholderClosed();
    }

    public final class ControllerListener implements RenderingControllerListener {

        @Override
        public void onAdPhaseFailToLoad(RenderingController controller, io.bidmachine.rendering.model.Error error) {
            Logger2.logError(tag, "onAdPhaseFailToLoad (%s) - %s", controller, error);
            // On failure the controller is destroyed and the placeholder listener gets no
            // callback.
            controller.destroy();
        }

        @Override
        public void onAdPhaseLoaded(RenderingController controller) {
            Logger2.logDebug(tag, "onAdPhaseLoaded (%s)", controller);
            // If attaching fails, no callbacks are installed and no load is reported.
            if (controller.attachTo(PlaceholderView.this, PlaceholderView.this)) {
                controller.setCallbacks(new PhaseCallbacks());
                notifyLoaded();
            }
        }
    }

    /**
     * Phase events that need no handling here are left empty; onClose and onCompleted both end in
     * close.
     */
    public final class PhaseCallbacks implements AdPhaseCallbacks {

        @Override
        public void onShowProgress() {
            contentView.showProgress();
        }

        @Override
        public void onHideProgress() {
            contentView.hideProgress();
        }

        @Override
        public void onInteraction() {
        }

        @Override
        public void onActivated() {
        }

        @Override
        public void showPrivacySheet(PrivacySheetParams params) {
        }

        @Override
        public void onClose() {
            close();
        }

        @Override
        public void openSystemComponent(SystemComponent component) {
        }

        @Override
        public void onBrokenCreativeEvent(BrokenCreativeEvent event) {
            notifyBrokenCreative(event);
        }

        @Override
        public void onCompleted() {
            close();
        }
    }
}
