/*
 * Returns a new JoinCustomAudienceRequest.Builder on each call, before any of its fields are set.
 */
package androidx.lifecycle2;

public final class Wwwwwwwwwwwwwww_2 {

    public static android.adservices.customaudience.JoinCustomAudienceRequest.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        return new android.adservices.customaudience.JoinCustomAudienceRequest.Builder();
    }
}
