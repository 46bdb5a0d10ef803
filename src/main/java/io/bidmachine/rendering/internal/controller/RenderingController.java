/*
 * Operations for driving one rendering controller: install phase callbacks, attach views into a
 * nullable container and overlay with a boolean outcome, query readiness, show, mute, pause,
 * resume, dismiss, destroy, and read its AdElementListener state.
 */
package io.bidmachine.rendering.internal.controller;

import android.view.ViewGroup;

import io.bidmachine.rendering.internal.AdElementListener;

import org.jetbrains.annotations.Nullable;

public interface RenderingController {

    void setConfiguration(AdPhaseCallbacks callbacks);

    boolean attachViews(@Nullable ViewGroup container, @Nullable ViewGroup overlay);

    void setInteractive(boolean interactive);

    boolean isReady();

    void show();

    void setMuted(boolean muted);

    void pause();

    void resume();

    void destroy();

    AdElementListener getState();

    void dismiss();
}
