package com.ironsource.adqualitysdk.sdk.internal;

import com.smaato.sdk.video.vast.model.VideoClicks;

import java.util.ArrayList;

/**
 * Invocable that returns the click trackings of a VAST {@link VideoClicks}.
 *
 * <p>
 * Input:
 *   - {@code args[0]}: a {@link VideoClicks} instance
 * </p>
 */
public final class ClickTrackingParser implements Invocable {
    public final AdResponseSource source;

    public ClickTrackingParser(final AdResponseSource source) {
        this.source = source;
    }

    @Override
    public final Object invoke(final ArrayList args, CallContext ctx) {
        final VideoClicks trackEvents = (VideoClicks) args.get(0);
        return trackEvents.clickTrackings;
    }
}
