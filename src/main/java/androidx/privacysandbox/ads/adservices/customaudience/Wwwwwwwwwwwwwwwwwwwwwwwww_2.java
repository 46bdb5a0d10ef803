package androidx.privacysandbox.ads.adservices.customaudience;

import java.time.Instant;

public final class Wwwwwwwwwwwwwwwwwwwwwwwww_2 {

    /**
     * Sets the expiration time and returns the same builder for
     * chaining.
     */
    public static android.adservices.customaudience.FetchAndJoinCustomAudienceRequest.Builder
            Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            android.adservices.customaudience.FetchAndJoinCustomAudienceRequest.Builder builder,
            Instant instant) {
        return builder.setExpirationTime(instant);
    }
}
