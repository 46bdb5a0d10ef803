/*
 * Returns a new, empty platform TrustedBiddingData.Builder on every call, leaving all fields to
 * the caller.
 */
package androidx.privacysandbox.ads.adservices.customaudience;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static android.adservices.customaudience.TrustedBiddingData.Builder
            Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        return new android.adservices.customaudience.TrustedBiddingData.Builder();
    }
}
