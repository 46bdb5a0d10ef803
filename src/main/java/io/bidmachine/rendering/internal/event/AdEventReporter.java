/*
 * Declares the callbacks for reporting ad lifecycle and tracking events: readiness, impression,
 * playback start, progress, toggles, checkpoints and finish, plus click areas, URLs, timings,
 * dismissal, closing, errors, visibility and system components. Fifteen of the methods take the ad
 * id of the element the event belongs to. reportReady, reportFinish, reportPrivacySheet,
 * reportError, reportSystemComponent, reportHide and reportShow take none. reportEvent is the
 * general path, carrying an event type, session id, arguments, a custom payload and a configurator
 * function.
 */
package io.bidmachine.rendering.internal.event;

import io.bidmachine.iab.utils.ClickAreaFactory;
import io.bidmachine.rendering.model.EventType;
import io.bidmachine.rendering.model.PrivacySheetParams;
import io.bidmachine.util.SystemComponent;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface AdEventReporter {

    void reportReady();

    void reportReadyFor(String adId);

    void reportImpression(String adId);

    void reportStart(String adId, Integer totalDuration);

    void reportProgress(
        String adId,
        long progressDuration,
        long playbackDuration,
        float playbackVolume
    );

    void reportToggle(String adId, boolean isEnabled);

    void reportCheckpoint(String adId, Integer progressPercent);

    void reportFinish();

    void reportEvent(
        String adId,
        EventType eventType,
        String sessionId,
        List eventArgs,
        String customPayload,
        Function1 configurator
    );

    void reportClickArea(String adId, ClickAreaFactory areaCoordinates);

    void reportPrivacySheet(PrivacySheetParams params);

    void onLoadUrl(String adId, String url);

    void reportUrl(String adId, String url);

    void reportSkipOffset(String adId, Integer skipOffset);

    void reportDelay(String adId, long delay);

    void reportTimeout(String adId, Integer timeout);

    void reportDismiss(String adId);

    void reportClose(String adId, String sessionId);

    void reportError(String sessionId);

    void reportSystemComponent(SystemComponent systemComponent);

    void reportHide();

    void reportShow();
}
