package io.bidmachine.rendering.internal.detector.brokencreative;

import io.bidmachine.rendering.model.BrokenCreativeEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by components that need to react when a rendered creative is judged broken.
 */
public interface BrokenCreativeListener {

    /**
     * Notifies the listener that broken creative has been detected.
     *
     * @param event a {@code BrokenCreativeEvent} that gathers all important details about broken creative.
     */
    void onBrokenCreative(@NotNull BrokenCreativeEvent event);

}
