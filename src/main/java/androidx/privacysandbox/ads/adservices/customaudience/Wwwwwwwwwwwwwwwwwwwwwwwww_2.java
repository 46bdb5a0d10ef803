package androidx.privacysandbox.ads.adservices.customaudience;

import j$.time.Instant;
import j$.time.TimeConversions;

public final class Wwwwwwwwwwwwwwwwwwwwwwwww_2 {

    /**
     * Converts the backport instant to the platform time type and returns the same builder for
     * chaining.
     */
    public static android.adservices.customaudience.FetchAndJoinCustomAudienceRequest.Builder
            Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            android.adservices.customaudience.FetchAndJoinCustomAudienceRequest.Builder builder,
            Instant instant) {
        return builder.setExpirationTime(TimeConversions.convert(instant));
    }
}
