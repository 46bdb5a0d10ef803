/*
 * Extends the session tracker so every tracked event also goes to a TrackingEventDispatcher.
 * onTrackEvent hands the event to the superclass first, then records the same arguments.
 */
package io.bidmachine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.tracking.EventData;
import io.bidmachine.tracking.EventTracker;
import io.bidmachine.tracking.SessionTrackerImpl;
import io.bidmachine.tracking.TrackEventInfo;
import io.bidmachine.tracking.TrackingObject;
import io.bidmachine.utils.BMError;

class SessionEventTracker extends SessionTrackerImpl {

    @NonNull
    public final TrackingEventDispatcher eventRecorder = new TrackingEventDispatcher();

    public SessionEventTracker(@NonNull EventTracker eventTracker) {
        super(eventTracker);
    }

    @Override
    public void onTrackEvent(@Nullable TrackingObject object, @Nullable TrackEventType type, @Nullable TrackEventInfo eventInfo, @Nullable AdsType adsType, @Nullable BMError error, @NonNull EventData eventData) {
        super.onTrackEvent(object, type, eventInfo, adsType, error, eventData);
        // Runs after the superclass call, so recording is skipped if that call throws.
        eventRecorder.recordEvent(object, type, eventInfo, adsType, error, eventData);
    }

}
