/*
 * Returns a new LeaveCustomAudienceRequest.Builder on each call, before any of its fields are set.
 */
package androidx.lifecycle2;

public final class Wwwwwwwwwwwwwwww_2 {

    public static android.adservices.customaudience.LeaveCustomAudienceRequest.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        return new android.adservices.customaudience.LeaveCustomAudienceRequest.Builder();
    }
}
