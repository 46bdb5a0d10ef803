/*
 * Returns a new platform LeaveCustomAudienceRequest.Builder on every call, with no fields set, for
 * the caller to fill in.
 */
package androidx.privacysandbox.ads.adservices.customaudience;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static android.adservices.customaudience.LeaveCustomAudienceRequest.Builder
            Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        return new android.adservices.customaudience.LeaveCustomAudienceRequest.Builder();
    }
}
