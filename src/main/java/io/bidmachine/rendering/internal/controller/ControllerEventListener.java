/*
 * Callback contract for events coming out of rendering controllers and their placeholder views: ad
 * phase load, load error, show and dismiss; view attach, detach and readiness; controller
 * attachment and errors; requests for a privacy sheet, a system component or a broken creative
 * report; and close, resume, pause, play, stop, replay and complete signals. The interface itself
 * fixes no order between these calls.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.view.PlaceholderView;
import io.bidmachine.rendering.model.BrokenCreativeEvent;
import io.bidmachine.rendering.model.Error;
import io.bidmachine.rendering.model.PrivacySheetParams;
import io.bidmachine.util.SystemComponent;

import org.jetbrains.annotations.NotNull;

public interface ControllerEventListener {

    void onLoaded(AdPhase adPhase);

    void onLoadError(AdPhase adPhase, Error error);

    void onShown(AdPhase adPhase);

    void onDismissed(AdPhase adPhase);

    void onViewAttached(PlaceholderView view);

    void onViewDetached(PlaceholderView view);

    void onViewReady(PlaceholderView view);

    void onControllerAttached(RenderingController controller);

    void onControllerError(RenderingController controller, Error error);

    void onPrivacySheetRequested(@NotNull PrivacySheetParams params);

    void onSystemComponentRequested(@NotNull SystemComponent component);

    void onBrokenCreative(@NotNull BrokenCreativeEvent event);

    void onClose();

    void onResume();

    void onPause();

    void onPlay();

    void onStop();

    void onReplay();

    void onComplete();

}
